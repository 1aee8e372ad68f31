/*
 * Represents an inline view as a columnable result and records which of its columns are referenced
 * at the view's location. The constructor stores the view's FROM sequence and two flags, and sets
 * the column sources from the subquery's selected columns. It then scans the location's select
 * list and WHERE expression. Each referenced column is matched by name, and by qualifier when it
 * has one, against the subquery's select list. A match is resolved through the first column nested
 * in the matched expression; otherwise the outer column's own logic is used. Every column is
 * registered through the inherited handleLogicDataColumn.
 */
package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectedValue;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.logic.data.SelectedValueColumnData;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBoolean;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionComplex;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionConstant;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueExpression;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueTableAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValues;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

import java.util.Iterator;

public final class ResultInLineView extends ResultColumnable {

	private final int m_originalFromSequence;
	private final boolean m_isExpand;
	private final boolean m_useRegularPred;
	
	/**
	 * The logic must be a LogicDataFromSimple and the subquery's logic a LogicDataSubQuery, or the
	 * casts throw ClassCastException. inlineViewAlias must be non-null because its value becomes
	 * the result name.
	 */
	public ResultInLineView(LogicData logic, FromSubQuery fromSQ, SubQuery sq, 
			ExpressionConstant inlineViewAlias, boolean isExpand, boolean useRegularPred) throws ParserException
	{
		super(logic, inlineViewAlias, inlineViewAlias.getValue());
		LogicDataFromSimple logicDataFromSimple = (LogicDataFromSimple) logic;
		m_originalFromSequence = logicDataFromSimple.getFromSequence();
		m_isExpand = isExpand;
		m_useRegularPred = useRegularPred;
		LogicDataSubQuery logicDataSubQuery = (LogicDataSubQuery) sq.getLogicData();
		setFromColumnsList(logicDataSubQuery.getSelectedColumns().
					getColumnsSources());
		createResultsForSQColumns(fromSQ, logic);
	}
	
	/**
	 * The select list is scanned before the WHERE expression. Only a boolean WHERE is walked, so
	 * any other predicate shape adds no columns.
	 */
	private void createResultsForSQColumns(FromSubQuery fromSQ, LogicData sequenceHolder) throws ParserException 
	{
		ModelList inlineViewColumns =  fromSQ.getSubQuery().getSelectedValues().getValues();
		String inLineAlias = fromSQ.getAlias();
			
		SelectedValues sv = sequenceHolder.getLocation().getSelectedValues();
		
		Iterator relatedColumns = sv.getValues().iterator();
		matchAndHandleColumns(relatedColumns, inlineViewColumns, inLineAlias);
		
		Expression relatedPredicate = sequenceHolder.getLocation().getWhereExpression();
		if (relatedPredicate instanceof ExpressionBoolean)
		{
			extricateColumns((ExpressionBoolean) relatedPredicate, inlineViewColumns, inLineAlias);
		}
	}
	
	/**
	 * Recurses through nested complex expressions to reach every argument whose class is exactly
	 * Column; arguments of other kinds are ignored.
	 */
	private void extricateColumns (ExpressionComplex exp, ModelList inlineViewColumns, String inLineAlias)
		throws ParserException
	{
		Iterator args = exp.getArgumentList().iterator();
		while (args.hasNext())
		{
			Object relatedPredicate = args.next();
			if (relatedPredicate instanceof ExpressionComplex)
			{
				extricateColumns((ExpressionComplex) relatedPredicate, inlineViewColumns, inLineAlias);
			}
			else if (relatedPredicate.getClass() == Column.class)
			{
				matchAndHandleColumn((Column) relatedPredicate, inlineViewColumns, inLineAlias);
			}
		}
	}

	/**
	 * Select items are dispatched by exact class. For an expression item, a plain column is
	 * matched directly; otherwise each nested column is matched. For * and table.*, the expanded
	 * columns come from the item's logic, and the item itself is the offset holder. Other item
	 * kinds are skipped.
	 */
	private void matchAndHandleColumns(Iterator relatedColumns, ModelList inlineViewColumns, String inLineAlias) throws ParserException{
		while (relatedColumns.hasNext()) {
			Object obj = relatedColumns.next();
			if(obj.getClass().equals(SelectedValueExpression.class)){
				SelectedValueExpression sve = (SelectedValueExpression)obj;
				Expression expression = sve.getExpression();
				if(expression.getClass() == Column.class){
					matchAndHandleColumn((Column)expression, inlineViewColumns, inLineAlias);
				} else {
					Iterator columns = expression.getAllNestedColumns().iterator();
					while (columns.hasNext()) {
						matchAndHandleColumn((Column)columns.next(), inlineViewColumns, inLineAlias);
					}
				}
			}
			else if(obj.getClass().equals(SelectedValueAll.class))
			{
				SelectedValueAll sva = (SelectedValueAll) obj;
				LogicDataSelectedValue logic = (LogicDataSelectedValue) sva.getLogicData();
				Iterator columns = logic.getColumns().iterator();
				while (columns.hasNext()) {
					SelectedValueColumnData svc = (SelectedValueColumnData)columns.next() ;
					LogicDataColumn lc = svc.getColumnLogic();
					matchAndHandleColumn(lc, sva);
				}
			}
			else if(obj.getClass().equals(SelectedValueTableAll.class))
			{
				SelectedValueTableAll svta = (SelectedValueTableAll) obj;
				LogicDataSelectedValue logic = (LogicDataSelectedValue) svta.getLogicData();
				Iterator columns = logic.getColumns().iterator();
				while (columns.hasNext()) {
					SelectedValueColumnData svc = (SelectedValueColumnData)columns.next() ;
					LogicDataColumn lc = svc.getColumnLogic();
					matchAndHandleColumn(lc, svta);
				}
			}
		}
	}
		
	/**
	 * The qualifier's table name, if there is one, is later compared with the view alias. With no
	 * match, the outer column's own logic is recorded with the last flag false. With a match, the
	 * first column nested in the view's expression supplies the logic with the flag true, while
	 * the outer column stays the offset holder.
	 */
	private void matchAndHandleColumn(Column column, ModelList inlineViewColumns, String inLineAlias) throws ParserException{
		String name = column.getName();
		Table tableAlias = column.getPrefixTable();
		String tableName = null;
		if (tableAlias != null) {
			tableName = column.getPrefixTable().getTableName();
		}
		SelectedValueExpression selected = findMatch(inlineViewColumns, name, tableName, inLineAlias);
		if(selected == null){
			handleLogicDataColumn((LogicDataColumn)column.getLogicData(), name, column, false, false);
		} else {
			Column curr = (Column)selected.getExpression().getAllNestedColumns().getFirst();
			// A null first nested column ends the match without recording anything.
			if (curr == null) {
				return;
			}
			handleLogicDataColumn((LogicDataColumn) curr.getLogicData(), name, column, false, true);
		}
	}
	
	/**
	 * Used for * and table.* expansions: the column's real name is recorded directly, and there is
	 * no lookup in the view.
	 */
	private void matchAndHandleColumn(LogicDataColumn logicColumn, ParserObject offsetHolder){
		String name = logicColumn.getColumnRealName();
		handleLogicDataColumn(logicColumn, name, offsetHolder, false, false);
	}
	
	/**
	 * Returns the first expression item whose alias, or for an unaliased plain column whose name,
	 * equals the name ignoring case. An unqualified reference matches on the name alone, while a
	 * qualified one also needs the qualifier to equal the view alias. For example, v.ID matches ID
	 * in view v but not in view w. Returns null when nothing matches.
	 */
	private static SelectedValueExpression findMatch(ModelList list, String name, String tableName, String inLineAlias){
		Iterator columns = list.iterator();
		while (columns.hasNext()) {
			Object obj = columns.next();
			if(!obj.getClass().equals(SelectedValueExpression.class)){
				continue;
			}
			SelectedValueExpression selected =(SelectedValueExpression)obj;
			String currName = selected.getAlias();
			if(currName == null){
				Expression exp = selected.getExpression();
				if(exp.getClass() != Column.class){
					continue;
				}
					
				currName = ((Column)selected.getExpression()).getName();
			}
			if(currName.equalsIgnoreCase(name)){
				if (tableName == null) {
					return  selected;
				} else {
					if (inLineAlias != null) {
						if (inLineAlias.equalsIgnoreCase(tableName)) {
							return selected;
						}
					}
				}
			}
		}
		return  null;
	}
	

	/**
	 * Fixed at 0 for inline views, so toString never takes its root view offset branch.
	 */
	public int getOriginalPosition(){
		return 0;
	}
	
	public boolean hasAlias(){
		return (getName() == null) ? false : true;
	}
	
	public boolean isExpand(){
		return m_isExpand;
	}
	
	public int getOriginalFromSequence(){
		return m_originalFromSequence;
	}
	
	public boolean useRegularPred(){
		return m_useRegularPred;
	}
	
	@Override
	public String toString(){
		String result = "InLineView: ";
		if (hasAlias()) {
			result += "Name (" + getName();
		} else {
			result += "Name ( EMPTY "; 
		}
		result += ") sequence(" +getSequence() + ") offset(" + getOffset();
		
		// The original FROM offset is printed only when it is positive.
		if (getOriginalFromSequence() > 0) {
			result += ") Original From Offset(" + getOriginalFromSequence();
		}
		else if (getOriginalPosition() < 0) {
			result += ") Original Root View Offset(" + -getOriginalPosition();
		}
		result += ") ";
		
		result += "\n    Columns list:\n";
		Iterator resolved = getColumns().iterator();
		int index = 0;
		while (resolved.hasNext()) {
			ResultColumn column =(ResultColumn) resolved.next();
			result += "    " + (++index) + ") " + column.toString() + '\n';
		}
	
		return result;
	}

}
