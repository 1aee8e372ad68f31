/*
 * Models an UPDATE statement: the target table wrapped in a FROM list created at construction, the
 * SET clause, an optional WHERE built from a condition, and optional RETURNING values. Scanning
 * opens an indent at this node and walks hints, target, SET, WHERE and RETURNING in that order;
 * SET is scanned without a null check, so SetUpdateSet must be called first. getSelectedValues
 * presents the columns assigned in SET as a select list, built once and cached.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataDmlAsSQ;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.Iterator;

/**
 * Update statement.
 * 
 */
public class Update extends StatementWithOptionalHint implements InterfaceHierarchialUnit,InterfaceClause
{

	/**
	 * <b>Attribute Descriptions:</b> 
	 * <br>Definitions of the additional parameters that are used in the rest of the document.
	 * <b>Update Grammer:</b>
	 * <pre>
	 * UPDATE [/*+ comment *&#47;]
	 * 			{ table| view | (subquery [WITH READ ONLY | WITH CHECK OPTION [CONSTRAINT constraint]])
	 * 				[[PARTITION partition] [sample clause]] | [partition extension clause]
	 * 			| table_collection_clause} [alias]
	 * 
	 *	SET {
	 * 		{column = { expr | (subquery) } | (column [, column]...) = (subquery)} [, {column = { expr | (subquery) } | (column [, column]...) = (subquery)}]... | VALUE(table_alias) = {expr | (subquery)}
	 * 		}
	 * 	[WHERE condition]
	 * 	[RETURNING {expr | * } [, {expr |*}]... {BULK COLLECT INTO collection [, collection]... | into variable [, variable]...} ]
	 * 	;
	 * </pre>
	 */

	private Froms m_froms;
	private UpdateSet m_updateSet;
	private Where m_where = null;
	private ReturnValues m_returnValues = null;
	/**
	 * Filled on the first getSelectedValues call and reused on later calls.
	 */
	private SelectedValues m_columnsInSet;
	private static final int KEY_WORD_LENGTH = 6;
    
    public Update()
    {
      super();
	m_froms = new Froms();
    }

	/**
	 * Links the target back to the FROM list before adding it.
	 */
	public void setTable(FromSimple table) 
	{
		table.setFather(m_froms);
		m_froms.addFromEntry(table);
	}

	public void SetUpdateSet(UpdateSet updateSet) 
	{
		m_updateSet = updateSet;
	}

	public void setCondition(Expression condition) {

		// The Where node is created on the first call; later calls replace the condition on that
		// same node.
		if (m_where == null)
			m_where = new Where();

		m_where.setCondtion(condition);
		// The Where node takes the condition's format info.
		m_where.setFormatInfo(condition.getFormatInfo());
	}

	public void setReturnValues(ReturnValues returnvalues) {
		m_returnValues = returnvalues;
	}








    protected final Class  getMyLogicDataType() 
    {
       return LogicDataDmlAsSQ.class;
    }


	public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException  

	{
		// Indentation opens at this node before hints and the target are scanned.
		scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentIn());

		Hints hints = getHints();
		if (hints != null)
			hints.performScan(indent, scan);

		m_froms.performScan(indent, scan);

		m_updateSet.performScan(indent, scan);

		if (m_where != null)
			m_where.performScan(indent, scan);

		if (m_returnValues != null)
			m_returnValues.performScan(indent, scan);

	}
	
	public Froms getFroms() 
	{
		return m_froms;
	}
	
	public SelectedValues getSelectedValues()
	{
		// Returns the cached list when one was built earlier.
		if (m_columnsInSet!=null)
			return m_columnsInSet;
		
		m_columnsInSet= new SelectedValues();
		
		try{
			// Each nested column of the SET clause becomes one selected value carrying the
			// column's own logic data.
			for (final Iterator it = m_updateSet.getAllNestedColumns().iterator(); it.hasNext();) {
				final Column c = (Column) it.next();
			
				SelectedValueExpression sv = new SelectedValueExpression();
				sv.setExpression(c);
				sv.setLogicData(c.getLogicData());
				
				m_columnsInSet.addSelected(sv);
			}
		}
		catch(ParserException e){
			// On failure the error is logged at fine severity and the list built so far stays
			// cached, so later calls return it without retrying.
			String errorMessageText = "Received unexcpected error while getAllNestedColumns probably fail to create new logicData item: " + e;
			TunerLoggerManager.getInstance().log(0L,
												TunerLoggerManager.LOG_SEVERITY_FINE,
												errorMessageText ,e);   
		}
		
		
		return m_columnsInSet;
	}
	
    public Expression getWhereExpression(){
        if (m_where == null){
            return null;
        }
        return m_where.getWhereExpression();
    }
    
	public int getLocationSequence()
	{
		return getLocationLogic().getSequence();
	}

	public LogicData getLocationLogic()
	{
		return getLogicData();
	}

	public boolean isRepresentMainView()
	{
		return false;
	}

	public FromSubQuery getFather()
	{
		return null;
	}

	/**
	 * Fixed value, the same for every UPDATE.
	 */
	public int getFirstKeywordLength()
	{
		return KEY_WORD_LENGTH;
	}
}
