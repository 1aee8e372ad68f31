/*
 * Models a query block with an optional WITH list, hints, INTO, WHERE, GROUP BY, HAVING,
 * hierarchical and ORDER BY parts, each held as a child node set by the parser. scanExpressionData
 * walks these children in clause order, emitting the WITH list first and then bracketing the block
 * between an indent-in keyed to this node and an indent-out keyed to its end marker. The select
 * list and FROM list are scanned without null checks, so both must be set before scanning. The
 * is-represent queries cast the logic data to LogicDataSubQuery, the type named in
 * getMyLogicDataType.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

/**   
 *  A model object representing the subquery clause:<br>
 *      [Subquery_Factoring]  Subquery
 *  
 */

public class SubQuery extends Expression implements InterfaceClause, InterfaceHierarchialUnit
{


/*
[ WITH  { subquery_factoring_clause | subav_factoring_clause }
         [, { subquery_factoring_clause | subav_factoring_clause }]...
]
 */
	
	
   private FromSubQuery m_father = null;
   /**
    * Created on the first addWithSubQuery call; it stays null for a query with no WITH entries,
    * and getWithSubQueries then returns null.
    */
   private ModelList m_withSubQueries = null;

   private SelectedValues m_selectedValues;
   private Hints m_hints = null;
   private IntoValues m_intoValues = null;
   private Froms m_froms = null;
   private Where m_whereClause; // null means no such clause
   private GroupBys m_groupByClause = null; // null means no such clause
   private Having m_havingClause = null; // null means no such clause
   private OrderBys m_orderBy = null; // null means no such clause
   private SubQueryHierarchical m_hierarchical = null;  // null means no such clause
   /**
    * Fixed value returned by getFirstKeywordLength for every instance.
    */
   private final static int keyWordLength = 6;
   
   
   /**
	 * @return Returns the selectedValues.
	 */
	public SelectedValues getSelectedValues() {
		return m_selectedValues;
	}

	public final void setOrderBy(OrderBys orderBy) 
	{
		m_orderBy = orderBy;
	}

	/**
	 * @param selected The selectedValues to set.
	 */
	public final void setSelectedValues(SelectedValues selected) {
		m_selectedValues = selected;
	}

	public final void setIntoValues(IntoValues intoValues) {
		m_intoValues = intoValues;
	}

	
	public final Hints getHints() 
	{
		return m_hints;
	}

	public final void setConstraint(String name)
   {
   }
   
   
   public final void setWithReadOnly(boolean with)
   {
   	
   }
   
   public final void setWithCheckOption(boolean with)
   {
   
   }

   public final FromSubQuery getFather() 
   {
   	return m_father;
   }

   public final void setFather(FromSubQuery from)
   {
   	m_father = from;
   }

	/**
	 * @return Returns the froms.
	 */
	public Froms getFroms() {
		return m_froms;
	}

	public final void setFroms(Froms froms) {
		m_froms = froms;
	}

	public final void setHierarchical(SubQueryHierarchical hierarchical) {
		m_hierarchical = hierarchical;
	}
  
   public final void setHints(Hints hints) 
   {
   	m_hints = hints;
   }
   
   
   
   
	
	public final void addWithSubQuery(SubQueryWith with)
	{
		if (m_withSubQueries == null)
			m_withSubQueries = new ModelList();

		m_withSubQueries.addLast(with);
	}   
    
   public final void setGrouping(GroupBys groupBy)
   {
      m_groupByClause = groupBy;
   }
   
   public final void setHaving(Having having)
   {
      m_havingClause = having;
   }
   
   public final void setWhere(Where where)
   {
      m_whereClause = where;
   }
   
   /**
    * Returns null when no WHERE clause was set, otherwise the condition held by the Where node.
    */
   public Expression getWhereExpression(){
        if (m_whereClause == null){
            return null;
        }
        return m_whereClause.getWhereExpression();
   }
   
   
   /**
    * Span in source offsets, e.g. offset 10 and end offset 42 give 32.
    */
   public int getLength()
   {
   	return getEndOffset()-getOffset();
   }
   

   
	protected final Class  getMyLogicDataType() 
   {
      return LogicDataSubQuery.class;
   }
   
   /**
    * @param scan
    * @throws ParserException
    */
   protected void scanExpressionData(int indent, ModelScan scan) throws ParserException
 
   {
       // WITH entries come before the block's own formatting and are separated by a comma and a
       // newline at the current indent.
       if (m_withSubQueries != null)
       m_withSubQueries.performScan(indent, ',' + StringManipulation.getNewLine(indent), scan);

	  
		// Both actions are keyed to this node's USN so they apply where the block starts; the
		// matching indent-out is added last against the end marker.
		scan.addFormat(getUSN(), FormatActionContainer.getFormatBeforeSubQuery());
		scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentIn());
	   
   	
   	if (m_hints != null) 
   		m_hints.performScan(indent,scan);
   	
      // Select items are scanned one indent level deeper than the other clauses.
      m_selectedValues.performScan(indent+1, scan);

      if (m_intoValues != null) 
        m_intoValues.performScan(indent, scan);
      
      m_froms.performScan(indent, scan);
      
      
      if (m_whereClause != null)
         m_whereClause.performScan(indent, scan);
      
      if (m_groupByClause != null)
         m_groupByClause.performScan(indent, scan);
      
      if (m_havingClause != null)
         m_havingClause.performScan(indent, scan);

      if (m_hierarchical != null)
          m_hierarchical.performScan(indent, scan);
      
      if (m_orderBy != null)
          m_orderBy.performScan(indent, scan);

      // Closes the indentation opened above; keying it to the end marker places the outdent after
      // the last clause.
      scan.addFormat(getEndInfo().getUSN(), FormatActionContainer.getFormatIndentOut());
   }


   /**
    * @see com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceClause#getLocationSequence()
    */
   public int getLocationSequence()
   {
      // The sequence comes from this node's own logic data through getLocationLogic.
      return getLocationLogic().getSequence();
   }


   public LogicData getLocationLogic()
   {
   	return getLogicData();
   }


   /**
    * Assumes the logic data is a LogicDataSubQuery, as do the two methods below.
    */
   public boolean isRepresentMainView()
   {
      return ((LogicDataSubQuery)getLogicData()).isRepresentMainView();
   }

   public boolean isRepresentView(){
       return ((LogicDataSubQuery)getLogicData()).isRepresentView();
   }

   public boolean isRepresentWith()
   {
      return ((LogicDataSubQuery)getLogicData()).isRepresentingWith();
   }

   /**
    * @see com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceClause#getFirstKeywordLength()
    */
   public int getFirstKeywordLength()
   {
      return keyWordLength;
   }


	public ModelList getWithSubQueries() {
		return m_withSubQueries;
	}
}
