/*
 * Rewrites a parsed single query from logical names to physical ones, using a PWDictionary for
 * column and dimension-table mappings and a SnapshotDictionary for choosing physical tables.
 * processSingleQuery drives a fixed sequence: FROM sources are swapped for the best snapshot,
 * WHERE and HAVING conditions get physical operands and any needed dimension joins, then SELECT,
 * ORDER BY and GROUP BY columns get physical names and optional date expressions. findSnapshot
 * serves every step and scores a table by OR-ing the identifier weights of the columns the query
 * uses. Both dictionaries are built once in the constructor and reused for every query this
 * instance translates.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.Iterator;

public class PWTranslator 
{
    
    /**
     * Looked up by a column's logical name and source to get its physical name, dimension table
     * and filter settings.
     */
    private PWDictionary m_pwDict;
    /**
     * Maps a logical table plus the identifier mask of its used columns to a snapshot item, which
     * supplies the physical source, summary level and reverse flag.
     */
    private SnapshotDictionary m_snapshotDict;    
    
    public PWTranslator() throws FocalPointException 
    {
        super();
        ISLogger.writeLogStart();
        m_pwDict = new PWDictionary();
        if(m_snapshotDict == null)
        {
             m_snapshotDict = new SnapshotDictionary();
        }
        ISLogger.writeLogEnd();        
            
    }
    
    /**
     * Steps run in this fixed order against the same singleQuery, which each step changes in
     * place; Query only supplies parameters and the summary level. Any exception from a step, a
     * FocalPointException included, is wrapped in a new FocalPointException with code 25152, and
     * the closing log call is then skipped.
     */
    public void processSingleQuery(QueryInfo Query, SingleQueryInfo singleQuery, char summaryLevel) throws FocalPointException {
        try {
            ISLogger.writeLogStart();
            processFrom(singleQuery, summaryLevel);
            processWhereOrHaving(Query, singleQuery, true);
            processWhereOrHaving(Query, singleQuery, false);
            processSelect(Query, singleQuery, summaryLevel);
            processOrderBy(Query, singleQuery);
            processGroupBy(Query, singleQuery);
            ISLogger.writeLogEnd();
        } catch (Exception e) {
            throw new FocalPointException(25152, e.toString(), e);
        }
        
    }
  
    /**
     * For each FROM entry that is a table rather than an inner query, asks findSnapshot for the
     * best snapshot and, when one is found, replaces the source with its snapshot name and summary
     * level; entries with no snapshot keep their logical name.
     */
    private void processFrom(SingleQueryInfo singleQuery, char summaryLevel) {
        ISLogger.writeLogStart();
        String logicalTableName;
        
        //get the section located after 'from'
        Iterator Iter = singleQuery.singleQueryIteratorFactory(" FROM ");
        //run among all tables row
        while (Iter.hasNext())
        {
          FromInfo from = (FromInfo)Iter.next();
            //is query is set to true it means an inner query exists.
            if (!from.isQuery()) {
                logicalTableName = from.getSourceName();
                SnapshotItem tableInfo = findSnapshot(logicalTableName, singleQuery, summaryLevel);

                if (tableInfo != null)
                    from.setSourceName(tableInfo.getSnapshot(), tableInfo.getSummeryLevel());
            }
        }
        ISLogger.writeLogEnd();
    }
    
    // Searches all over entire query (SELECT, WHERE, GROUP BY, HAVING) for columns that belong to the logicalTableName
    private SnapshotItem findSnapshot(String logicalTableName, SingleQueryInfo singleQuery, char summaryLevel) {
        ISLogger.writeLogStart();
        // Bit mask of the identifiers the query touches on this table: each weight found for a
        // column is passed through Utils.twoPower and OR-ed in, so repeats add nothing; for
        // example, contributions 1 and 4 give 5, and a second 1 still leaves 5. The finished mask
        // goes with the summary level to findOptimalSnapshot, whose result, possibly null, is
        // returned.
        int identifiersWeight = 0;
        ColumnInfo column;
        SnapshotItem rc = null;
        
        //run among all select section columns
        Iterator outerIter = singleQuery.singleQueryIteratorFactory("SELECT ");
        while (outerIter.hasNext())
        {
            column = (ColumnInfo)outerIter.next();
            // Only columns flagged as used take part in the score, here and in GROUP BY.
            if(column.getIsUsed())
            {
                identifiersWeight |= Utils.twoPower(m_snapshotDict.findIdentifierWeight(logicalTableName, column.getLogName()));
            }            
        }
        //will run among all where section columns
        outerIter = singleQuery.singleQueryIteratorFactory(" WHERE ");
        while (outerIter.hasNext()) {
            Object where = outerIter.next();
            ConditionInfo whereItem;
            if (where instanceof ConditionInfo) {
                whereItem = (ConditionInfo) where;
                // Standalone conditions whose left operand has no logical name are skipped;
                // members of a condition group are scored without this check.
                if (whereItem.getLeftOperand().getLogName() != null)
                {
                	identifiersWeight |= Utils.twoPower(m_snapshotDict.findIdentifierWeight(logicalTableName,
                        whereItem.getLeftOperand().getLogName()));
                }	
                
              
             }
              else {
                // Anything that is not a single condition is cast as a condition group, so any
                // other type here would throw ClassCastException.
                ConditionGroupInfo whereGroup = (ConditionGroupInfo) where;
                Iterator innerIter = whereGroup.getConditionsIterator(true);
                while (innerIter.hasNext()) {
                    whereItem = (ConditionInfo) innerIter.next();
                    identifiersWeight |= Utils.twoPower(m_snapshotDict.findIdentifierWeight(logicalTableName, whereItem.getLeftOperand().getLogName()));
                }
            }
        }
        //run among all group by section columns
        outerIter = singleQuery.singleQueryIteratorFactory(" GROUP BY ");
        while (outerIter.hasNext())
        {
            column = (ColumnInfo)outerIter.next();
            if(column.getIsUsed())
            {
                identifiersWeight |= Utils.twoPower(m_snapshotDict.findIdentifierWeight(logicalTableName, column.getLogName()));
            }            
        }
        //run among all having section columns
        outerIter = singleQuery.singleQueryIteratorFactory(" HAVING ");
        while (outerIter.hasNext()) {
            Object having = outerIter.next();
            ConditionInfo havingItem;
            if (having instanceof ConditionInfo) {
                havingItem = (ConditionInfo) having;
                if (havingItem.getLeftOperand().getLogName() != null)
                {
                	identifiersWeight |= Utils.twoPower(m_snapshotDict.findIdentifierWeight(logicalTableName,
                        havingItem.getLeftOperand().getLogName()));
                }	

            }
            else {
                ConditionGroupInfo havingGroup = (ConditionGroupInfo) having;
                Iterator innerIter = havingGroup.getConditionsIterator(true);
                while (innerIter.hasNext()) {
                    havingItem = (ConditionInfo) innerIter.next();
                    identifiersWeight |= Utils.twoPower(m_snapshotDict.findIdentifierWeight(logicalTableName, havingItem.getLeftOperand().getLogName()));
                }
            }
        }
//		finds optimal snapshot according to summery level and used identifiers.
        rc = m_snapshotDict.findOptimalSnapshot(logicalTableName, "all", summaryLevel, identifiersWeight);
        ISLogger.writeLogEnd();
        return rc;
    }
    
    /**
     * Both sections are walked item by item through processWhereOrHavingItem. Dimension tables and
     * filters needed by the operands are gathered into tempSingleQuery rather than into the query
     * being walked, and appendWhere merges them into singleQuery once, after the whole section has
     * been processed.
     */
    private void processWhereOrHaving(QueryInfo Query, SingleQueryInfo singleQuery, boolean isWhere) throws FocalPointException {
        ISLogger.writeLogStart();
        SingleQueryInfo tempSingleQuery = new SingleQueryInfo();
        ConditionInfo conditionItem;
        Iterator OuterIter, InnerIter;
/*
Where Grammar
conditionObject:		(conditionItem | conditionGroup)
conditionItem:			(ACTUAL_DATA | ACTUAL_DATA_FUNC) value
conditionGroup:			((WHERE_LINES_DATA | HAVING_LINES_DATA)
*/        
        // get the iteretor of the proper section
        if (isWhere)
        {
        	OuterIter = singleQuery.singleQueryIteratorFactory(" WHERE ");
        }	
      	else
      	{
      		OuterIter = singleQuery.singleQueryIteratorFactory(" HAVING ");
      	}	

      	// iterate over section items
      	while (OuterIter.hasNext()) {
          Object conditionObject = OuterIter.next();
          // condition item
          if (conditionObject instanceof ConditionInfo) {
          		// Standalone conditions and the members of OR groups get identical treatment.
          		processWhereOrHavingItem(Query,  (ConditionInfo)conditionObject, singleQuery, tempSingleQuery);
          }
          else {
          	// condition group (with or)
              ConditionGroupInfo whereGroup = (ConditionGroupInfo) conditionObject;
              InnerIter = whereGroup.getConditionsIterator(true);
              while (InnerIter.hasNext()) {
                  conditionItem = (ConditionInfo) InnerIter.next();
                  processWhereOrHavingItem(Query,  conditionItem, singleQuery, tempSingleQuery);
              }
          }
        }
        // now put all additional joins at the where section of the original query
        PWTranslationUtils.appendWhere(singleQuery, tempSingleQuery);
        ISLogger.writeLogEnd();
    }
    
    /**
     * Left operand: a dictionary hit gives its physical name, built from the query parameters, and
     * may pull in a dimension table; a miss keeps the logical name. Right operand: a dictionary
     * hit with an explicit source gives its physical name, otherwise adjustRightOperand rewrites
     * it using the left dictionary item, which is null on a miss, and the snapshot's reverse flag.
     */
    private void processWhereOrHavingItem(QueryInfo Query, ConditionInfo condition, SingleQueryInfo singleQuery, SingleQueryInfo tempSingleQuery) throws FocalPointException {
   		PWDictionaryItem pwLeftDictItem = null;
   		// Find dictionary item for the left operand of current condition
		pwLeftDictItem = m_pwDict.findDictionaryItem(condition.getLeftOperand().getLogName(), condition.getLeftOperand().getSource());
		// if such item does not exists physical name is logical name,
		if(pwLeftDictItem == null)
		{
			condition.getLeftOperand().setPhyName(condition.getLeftOperand().getLogName());
		}	
		else
		// then assign physical name	
		{
			condition.getLeftOperand().setPhyName(pwLeftDictItem.getPhysicalName(Query.getParams()));
			//if dimension table exists add join table to temporary from and add translate commands
			boolean addDim = pwLeftDictItem.getDimNeeded();
			if(addDim)
           	{
	           	String dimTable = pwLeftDictItem.getDimTable();
	           	// check for dimension table already exists 
	           	boolean dimFound = PWTranslationUtils.tableAppearsInFrom(singleQuery, dimTable);
	           	// Presence is checked against singleQuery's FROM only, not against tables already
	           	// gathered in tempSingleQuery.
	           	if(!dimFound)
	        	{
	       			PWTranslationUtils.addDimTable(singleQuery, tempSingleQuery, dimTable, pwLeftDictItem);
	       			// filter condition should be add
 	           		if(pwLeftDictItem.getExecuteFilter())
 	        		{
     		            PWTranslationUtils.addFilterCondition(Query, tempSingleQuery, dimTable, pwLeftDictItem);
    	           	}	
 	        	}
        	}
		}

		//find snapshot for the right operand of current condition
	   	// find right operand source - if it does not have explicit source it should be the source of the left one
		String source = condition.getRightOperand().getSource();
	    // Without its own source the right operand is taken to belong to the left operand's table,
	    // so the snapshot lookup below still has a table to score.
	    if(source == null)
	    {
	        source = condition.getLeftOperand().getSource();
	    }
	    // The summary level here comes from Query itself, not from a caller argument; reverse
	    // stays false when no snapshot matches.
	    SnapshotItem sanp = findSnapshot(source, singleQuery, Query.getSummaryLevelStr());	    
    	boolean reverse = false;
    	if(sanp != null)
    	{	
    		reverse = sanp.getReverse();
    	}
	   	// Find dictionary item for the right operand of current condition
    	if(condition.getRightOperand().getSource() != null)
    	{
    		PWDictionaryItem pwRightDictItem = m_pwDict.findDictionaryItem(condition.getRightOperand().getLogName(), condition.getRightOperand().getSource());
        	if (pwRightDictItem != null)
        	{
        		// if right operand represent column
        		condition.getRightOperand().setPhyName(pwRightDictItem.getPhysicalName(Query.getParams()));
        	}
        	else
        	{    
        	    // else try to adjust right operand
        	    PWTranslationUtils.adjustRightOperand(Query, singleQuery, pwLeftDictItem, condition, reverse);
           	}
    	}
    	else
    	{    
    	    // else try to adjust right operand
    	    PWTranslationUtils.adjustRightOperand(Query, singleQuery, pwLeftDictItem, condition, reverse);
       	}
    }
    
    /**
     * Only used SELECT columns are translated. A column with no dictionary item keeps any physical
     * name already set, or takes its logical name; a dictionary hit sets the physical name, adds
     * its dimension table and filter when missing from FROM, and then may have the name replaced
     * by a date-group expression. Unlike ORDER BY and GROUP BY, columns without a dictionary item
     * never get the date-expression step.
     */
    private void processSelect(QueryInfo Query, SingleQueryInfo singleQuery, char summaryLevel) {
        ISLogger.writeLogStart();
        PWDictionaryItem pwDictItem;
        
        //find the section located after select statement 
        Iterator iter = singleQuery.singleQueryIteratorFactory("SELECT ");
        while (iter.hasNext())
        {
            ColumnInfo column= (ColumnInfo)iter.next();
            if(column.getIsUsed())
            {
            	pwDictItem = m_pwDict.findDictionaryItem(column.getLogName(), column.getSource());
                // if dictionary item does not exist and no physical name is set yet
                if ( (pwDictItem == null && column.getPhyName() == null))
                {
                 	// then set the logcal name as physical one
                	column.setPhyName(column.getLogName());
                }
                else 
                	if(pwDictItem != null)
                    {
    	                // set the physical name according to the dictionary  object
    	            	column.setPhyName(pwDictItem.getPhysicalName(Query.getParams()));
    	            	if(pwDictItem.getDimNeeded())
    	            	{
    	                    	// check for dimension table already exists
    	                    	boolean found = false;
    	                    	String dimTable = pwDictItem.getDimTable();
    	                    	found = PWTranslationUtils.tableAppearsInFrom(singleQuery, dimTable);
    	                    	// if not such table, added it
    	                    	if(!found)
    	                    	{
    	                    		// The same query is passed where processWhereOrHaving passes
    	                    		// its temporary one, so the dimension table lands in
    	                    		// singleQuery directly.
    	                    		PWTranslationUtils.addDimTable(singleQuery, singleQuery, dimTable, pwDictItem );
    	                    		// filter condition should be add
    	                     		if(pwDictItem.getExecuteFilter())
    	                     		{
    	                     			PWTranslationUtils.addFilterCondition(Query, singleQuery, dimTable, pwDictItem);
    	                     		}
    	                    		
    	                    	}	
    	            	}	
                        // Uses the summaryLevel argument, while the WHERE, HAVING, ORDER BY and
                        // GROUP BY steps take the level from Query.
                        SnapshotItem sanp = findSnapshot(column.getSource(), singleQuery, summaryLevel);
                        boolean reverse = false;
                    	if(sanp != null)
                    	{
                    		reverse = sanp.getReverse();
                    	}
                        String dateExp = PWTranslationUtils.buildDateGroupExpression(Query, column.getLogName(), column.getPhyName(), column.getSource(), singleQuery, true, reverse);
                        // A null result means no date expression applies, so the dictionary
                        // physical name stays.
                        if(dateExp != null)
                    	{
                             column.setPhyName(dateExp);
                    	}
                }
            }
        }
        ISLogger.writeLogEnd();
    }

    /**
     * Every ORDER BY entry is translated, with no used-flag check; each entry must be an
     * OrderByColumnInfo, and the cast sits outside the try block. Physical names follow the same
     * rules as SELECT, but the date-group expression is tried for every entry, with or without a
     * dictionary item.
     */
    private void processOrderBy(QueryInfo Query, SingleQueryInfo singleQuery) throws FocalPointException
    {
        ISLogger.writeLogStart();
    	PWDictionaryItem pwDictItem;
    	//find the section located after order by statement 
    	Iterator iter = singleQuery.singleQueryIteratorFactory(" ORDER BY ");
        while (iter.hasNext()) 
        {
        	ColumnInfo orderBy = (OrderByColumnInfo)iter.next();
    		try
    		{
    		    pwDictItem = m_pwDict.findDictionaryItem(orderBy.getLogName(), orderBy.getSource());
    		    // If dictionary item does not exists then physical name is set to be logical
                if ( (pwDictItem == null && orderBy.getPhyName() == null))
                {
                    orderBy.setPhyName(orderBy.getLogName());
                } 
                else if (pwDictItem != null) 
                {
    		        orderBy.setPhyName(pwDictItem.getPhysicalName(Query.getParams()));
    		    }	
                SnapshotItem sanp = findSnapshot(orderBy.getSource(), singleQuery, Query.getSummaryLevelStr());
                boolean reverse = false;
            	if(sanp != null)
            	{
            		reverse = sanp.getReverse();
            	}
                String dateExp = PWTranslationUtils.buildDateGroupExpression(Query, orderBy.getLogName(), orderBy.getPhyName(), orderBy.getSource(), singleQuery, true, reverse);
                if(dateExp != null)
            	{
                     orderBy.setPhyName(dateExp);
            	}
    		}
    		catch (Exception e)
    		{
    		    // A failure on one entry is logged at SEVERE with that entry's dump and rethrown
    		    // as code 25168 carrying only the message text, which stops the loop at that
    		    // entry.
    		    ISLogger.writeLogString(Level.SEVERE, new StringBuffer().append(ISLogger.getLogString(25168L)).append("\n").append(orderBy.dump(0)).toString());
    		    throw new FocalPointException(25168, ISLogger.getLogString(25168L));
    		}    		
        }
        ISLogger.writeLogEnd();
    }    
    /**
     * Same rules as ORDER BY, except that only used GROUP BY entries are translated and the error
     * log carries the group-by item's dump.
     */
    private void processGroupBy(QueryInfo Query, SingleQueryInfo singleQuery) throws FocalPointException
    {
        ISLogger.writeLogStart();
        PWDictionaryItem pwDictItem;
        //find the section located after group by statement 
        Iterator iter = singleQuery.singleQueryIteratorFactory(" GROUP BY ");
        while (iter.hasNext())
        {
            ColumnInfo groupBy = (ColumnInfo)iter.next();
            if(groupBy.getIsUsed())
            {
            	try
            	{
                    pwDictItem = m_pwDict.findDictionaryItem(groupBy.getLogName(), groupBy.getSource());
                    if ( (pwDictItem == null && groupBy.getPhyName() == null))
                    {
                        groupBy.setPhyName(groupBy.getLogName());
                    }
                    else if (pwDictItem != null) 
                    {
                        groupBy.setPhyName(pwDictItem.getPhysicalName(Query.getParams()));
            	    }	                    
                    SnapshotItem sanp = findSnapshot(groupBy.getSource(), singleQuery, Query.getSummaryLevelStr());
                    boolean reverse = false;
                	if(sanp != null)
                	{
                		reverse = sanp.getReverse();
                	}
                    String dateExp = PWTranslationUtils.buildDateGroupExpression(Query, groupBy.getLogName(), groupBy.getPhyName(), groupBy.getSource(), singleQuery, true, reverse);
                    if(dateExp != null)
                	{
                         groupBy.setPhyName(dateExp);
                	}
            	}
            	catch (Exception e)
            	{
            	    ISLogger.writeLogString(Level.SEVERE, new StringBuffer().append(ISLogger.getLogString(25168L)).append("\n").append(groupBy.dump(0)).toString());
            	    throw new FocalPointException(25168, ISLogger.getLogString(25168L));
            	}            	
            }
        }
        ISLogger.writeLogEnd();
    }    
}
