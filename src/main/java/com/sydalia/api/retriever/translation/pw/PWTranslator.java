/*
 * Rewrites one parsed query into physical terms for a product. FROM tables are replaced by
 * snapshot tables, picked by the identifiers the query uses. Logical column names become physical
 * names through the product's dictionary. Dimension tables and filter conditions are added when a
 * mapped column needs them, and date columns in SELECT, ORDER BY and GROUP BY may be replaced by a
 * date grouping expression. processSingleQuery runs the stages in a fixed order on the same
 * SingleQueryInfo, and each stage mutates the column, condition and FROM objects in place.
 */
package com.sydalia.api.retriever.translation.pw;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.ColumnInfo;
import com.sydalia.api.retriever.query.ConditionGroupInfo;
import com.sydalia.api.retriever.query.ConditionInfo;
import com.sydalia.api.retriever.query.FromInfo;
import com.sydalia.api.retriever.query.InfoObject;
import com.sydalia.api.retriever.query.OrderByColumnInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.api.retriever.translation.ATranslator;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionary;
import com.sydalia.api.retriever.translation.dictionary.pw.PWDictionariesCache;
import com.sydalia.api.retriever.translation.dictionary.pw.PWDictionary;
import com.sydalia.api.retriever.translation.dictionary.pw.PWDictionaryItem;
import com.sydalia.api.retriever.translation.dictionary.pw.PWDictionaryKey;
import com.sydalia.api.retriever.translation.snapshot.SnapshotDictionariesCache;
import com.sydalia.api.retriever.translation.snapshot.SnapshotDictionary;
import com.sydalia.api.retriever.translation.snapshot.SnapshotItem;
import com.sydalia.api.retriever.utils.Utils;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Iterator;

public class PWTranslator extends ATranslator 
{
	/**
	 * Snapshot dictionaries, looked up by product id; this cache belongs to this translator
	 * instance, while the column dictionary cache comes from PWDictionariesCache.getInstance().
	 */
	private SnapshotDictionariesCache	m_snapshotDictionariesCache = new SnapshotDictionariesCache();

	public PWTranslator() throws FocalPointException 
	{
	}
		
	private SnapshotDictionary getSnapshotDictionary(String productId) throws FocalPointException
	{
		return m_snapshotDictionariesCache.getSnapshotDictionary(productId);
	}
	
	/**
	 * Installs the PW dictionary cache, so that every getDbDictionary lookup in this class is cast
	 * to PWDictionary or returns PWDictionaryItem entries.
	 */
	@Override
	protected void initDbDictionariesCache() 
	{
		setDictionariesCache(PWDictionariesCache.getInstance());		
	}

	@Override
	public void processSingleQuery(QueryInfo query, SingleQueryInfo singleQuery) throws FocalPointException 
	{
		// Read once and passed to the FROM and SELECT stages; the condition, ORDER BY and GROUP BY
		// stages read it again from the query.
		char summaryLevel = query.getSummaryLevelStr();
		
		// FROM runs first, so snapshot table names are set before the clauses that may add
		// dimension tables. ON runs before WHERE and HAVING. Any Exception from a stage, including
		// a FocalPointException with its own code, is rethrown as code 9020052 with the original
		// as cause.
		try
		{		
			processFrom(singleQuery, summaryLevel, query.getProductId());
			processOnClause(query, singleQuery);
			processWhereOrHaving(query, singleQuery, true);
			processWhereOrHaving(query, singleQuery, false);
			processSelect(query, singleQuery, summaryLevel);
			processOrderBy(query, singleQuery);
			processGroupBy(query, singleQuery);
		}
		catch(Exception e)
		{
			throw new FocalPointException(9020052, e.toString(), e);
		}
	}
	
	private void processOnClause(QueryInfo query, SingleQueryInfo singleQuery) throws FocalPointException
	{
		// ON items are mapped with the same routine as WHERE items, but with a null temporary
		// query, so nothing is staged for a later merge.
		for (InfoObject obj : singleQuery.getOnClauseItems())
		{
			ConditionInfo cond = (ConditionInfo) obj;
			processWhereOrHavingItem(query, cond, singleQuery, null);
			FromInfo leftFromInfo = singleQuery.getFromItem(cond.getJoinLeftSource());
			FromInfo rightFromInfo = singleQuery.getFromItem(cond.getJoinRightSource());

			// Join text is built only when both join sources resolve to FROM items; otherwise the
			// condition keeps only its physical operand names.
			if ((rightFromInfo != null) && (leftFromInfo != null))
			{
				String leftTable = leftFromInfo.getSourceName() + " " + leftFromInfo.getQueryName();
				String rightTable = rightFromInfo.getSourceName() + " " + rightFromInfo.getQueryName();
				// The operands have just been given physical names, and they are joined to the
				// operation with no spaces. For example, "a.x", "=" and "b.y" give "a.x=b.y".
				String condStr = cond.getLeftOperand().getFullPhysicalName() + cond.getOperation() + cond.getRightOperand().getFullPhysicalName();
				// The outer-join text is attached to the right-hand FROM item.
				rightFromInfo.appendToOuterStr(cond.getJoinLeftSource(), cond.getJoinRightSource(), condStr, leftTable, rightTable);
			}
		}
	}
	
	private void processFrom(SingleQueryInfo singleQuery, char summaryLevel, String productId) throws FocalPointException
	{
		FromInfo fromInfo;		
		SnapshotItem tableSnapshotInfo;
		Iterator<?> singleQueriesIterator = singleQuery.singleQueryIteratorFactory(" FROM ");
		while (singleQueriesIterator.hasNext())
		{
			fromInfo = (FromInfo)singleQueriesIterator.next();
			// Subquery sources are skipped; only plain tables are swapped for a snapshot. If no
			// snapshot is found, the logical name stays in place.
			if (!fromInfo.isQuery())
			{
				tableSnapshotInfo = findSnapshot(fromInfo.getSourceName(), singleQuery, summaryLevel, productId);
				if (tableSnapshotInfo != null)
				{
					// The FROM item takes both the snapshot's table name and its summary level.
					fromInfo.setSourceName(tableSnapshotInfo.getSnapshot(), tableSnapshotInfo.getSummaryLevel());
				}
			}
		}
	}
	
	/**
	 * Picks the snapshot of a logical table that best covers the identifiers the whole single
	 * query references. The identifier weights of the table's columns are folded into one bit mask
	 * and passed to findOptimalSnapshot with the scope "all" and the requested summary level. It
	 * may return null, and every caller handles that. ORDER BY columns do not take part in the
	 * mask.
	 */
	private SnapshotItem findSnapshot(String logicalTableName, SingleQueryInfo singleQuery, char summaryLevel, String productId) throws FocalPointException
	{
		SnapshotDictionary snapshotDict = getSnapshotDictionary(productId);
		// Bit mask of identifiers in use. For example, if twoPower yields two to the given power,
		// weights 0 and 3 give 1 | 8 = 9.
		int identifiersWeight = 0;
		SnapshotItem rc = null;
		
		// calculate identifiers weight
		Iterator<?> outerIter = singleQuery.singleQueryIteratorFactory("SELECT ");
		while (outerIter.hasNext())
		{
			ColumnInfo column = (ColumnInfo) outerIter.next();
			// Only columns marked as used count toward the mask.
			if (column.getIsUsed())
				identifiersWeight |= Utils.twoPower( snapshotDict.findIdentifierWeight(logicalTableName, column.getLogName()) );
		}
		
		outerIter = singleQuery.singleQueryIteratorFactory(" WHERE ");
		while (outerIter.hasNext())
		{
			Object where = outerIter.next();
			if (where instanceof ConditionInfo) {
				ConditionInfo whereItem = (ConditionInfo)where;
				// Single conditions whose left operand has no logical name add nothing. Members of
				// a condition group are added without that check.
				if (whereItem.getLeftOperand().getLogName() != null)
					identifiersWeight |= Utils.twoPower( snapshotDict.findIdentifierWeight(logicalTableName, whereItem.getLeftOperand().getLogName()) );
			} else {
				ConditionGroupInfo whereGroup = (ConditionGroupInfo)where;
				// The true argument is passed to getConditionsIterator in every group loop in this
				// class.
				Iterator<?> innerIter = whereGroup.getConditionsIterator(true);
				while (innerIter.hasNext()) {
					ConditionInfo whereItem = (ConditionInfo) innerIter.next();
					identifiersWeight |= Utils.twoPower( snapshotDict.findIdentifierWeight(logicalTableName, whereItem.getLeftOperand().getLogName()) );
				}
			}
		}			
		
		outerIter = singleQuery.singleQueryIteratorFactory(" GROUP BY ");
		while (outerIter.hasNext())
		{
			ColumnInfo column = (ColumnInfo) outerIter.next();
			if (column.getIsUsed())
				identifiersWeight |= Utils.twoPower( snapshotDict.findIdentifierWeight(logicalTableName, column.getLogName()) );
		}			
		
		outerIter = singleQuery.singleQueryIteratorFactory(" HAVING ");
		while (outerIter.hasNext())
		{
			Object having = outerIter.next();
			if (having instanceof ConditionInfo)
			{
				ConditionInfo havingItem = (ConditionInfo)having;
				if (havingItem.getLeftOperand().getLogName() != null)
					identifiersWeight |= Utils.twoPower( snapshotDict.findIdentifierWeight(logicalTableName, havingItem.getLeftOperand().getLogName()) );
			}
			else
			{
				ConditionGroupInfo havingGroup = (ConditionGroupInfo)having;
				Iterator<?> innerIter = havingGroup.getConditionsIterator(true);
				while (innerIter.hasNext())
				{
					ConditionInfo havingItem = (ConditionInfo) innerIter.next();
					identifiersWeight |= Utils.twoPower( snapshotDict.findIdentifierWeight(logicalTableName, havingItem.getLeftOperand().getLogName()) );
				}
			}
		}

		// The mask is computed anew on every call. Callers invoke this method once per condition
		// or column, so the same query is scanned many times.
		rc = snapshotDict.findOptimalSnapshot(logicalTableName, "all", summaryLevel, identifiersWeight);		
		return rc;
	}
	
	private void processWhereOrHaving(QueryInfo query, SingleQueryInfo singleQuery, boolean isWhere) throws FocalPointException
	{
		ConditionInfo whereItem;
		ConditionGroupInfo whereGroup;
		Iterator<?> singleQueriesIterator;
		Iterator<?> whereConditionsIterator;

		// Dimension tables and filter conditions found while walking the conditions are collected
		// here. They are merged into the query only after the loop, by appendWhere.
		SingleQueryInfo tempSingleQuery = new SingleQueryInfo();

		// Called once for WHERE and once for HAVING. Each call has its own temporary query and its
		// own merge.
		if (isWhere)
			singleQueriesIterator = singleQuery.singleQueryIteratorFactory(" WHERE ");
		else
			singleQueriesIterator = singleQuery.singleQueryIteratorFactory(" HAVING ");

		while (singleQueriesIterator.hasNext())
		{
			// An entry is either a single ConditionInfo or a ConditionGroupInfo. Any other type
			// would fail the cast to the group.
			Object conditionObject = singleQueriesIterator.next();
			
			if (conditionObject instanceof ConditionInfo)
			{
				whereItem = (ConditionInfo)conditionObject;
				processWhereOrHavingItem(query, whereItem, singleQuery, tempSingleQuery);
			}
			else
			{
				whereGroup = (ConditionGroupInfo)conditionObject;
				whereConditionsIterator = whereGroup.getConditionsIterator(true);
				while (whereConditionsIterator.hasNext())
				{
					ConditionInfo conditionItem = (ConditionInfo)whereConditionsIterator.next();
					processWhereOrHavingItem(query, conditionItem, singleQuery, tempSingleQuery);
				}
			}
		}
		
		PWTranslationUtils.appendWhere(singleQuery, tempSingleQuery);
	}
		
	/**
	 * Gives both operands of one condition their physical form. The left operand is mapped through
	 * the dictionary and may pull in a dimension table. The right operand is mapped the same way
	 * if it is a column; otherwise adjustRightOperand rewrites it, using the left item and the
	 * snapshot's reverse flag.
	 */
	private void processWhereOrHavingItem(QueryInfo query, ConditionInfo condition, SingleQueryInfo singleQuery, SingleQueryInfo tempSingleQuery) throws FocalPointException
	{
		// first check the left value and set the physical name as needed
		PWDictionary pwDictionary = (PWDictionary) getDbDictionary(query.getProductId());
		PWDictionaryKey leftPwDictKey = new PWDictionaryKey(condition.getLeftOperand().getLogName(), condition.getLeftOperand().getSource());
		PWDictionaryItem pwLeftDictItem = (PWDictionaryItem)pwDictionary.findDictionaryItem(leftPwDictKey);
		
		// With no dictionary entry, the logical name is used as the physical name unchanged.
		if (pwLeftDictItem == null)
		{
			condition.getLeftOperand().setPhyName(condition.getLeftOperand().getLogName());
		}
		else
		{
			condition.getLeftOperand().setPhyName(pwLeftDictItem.getPhysicalName(query.getParams()));
			
			boolean addDim = pwLeftDictItem.getDimNeeded();
			if (addDim)
			{
				String dimTable = pwLeftDictItem.getDimTable();
				boolean dimFound = PWTranslationUtils.tableAppearsInFrom(singleQuery, dimTable);
				// A dimension table is added at most once. If it already appears in FROM, neither
				// the table nor its filter is added again.
				if (!dimFound)
				{
					PWTranslationUtils.addDimTable(singleQuery, tempSingleQuery, dimTable, pwLeftDictItem);
					if (pwLeftDictItem.getExecuteFilter())
						PWTranslationUtils.addFilterCondition(query, tempSingleQuery, dimTable, pwLeftDictItem);
				}
			}
		}
		
		// right operand
		String source = condition.getRightOperand().getSource();		
		// A right operand without a source is treated as a value. The snapshot lookup then uses
		// the left operand's table.
		if (source == null)
			source = condition.getLeftOperand().getSource();
		
		SnapshotItem sanp = findSnapshot(source, singleQuery, query.getSummaryLevelStr(),query.getProductId());
		boolean reverse = false;
		// Defaults to not reversed when no snapshot matches.
		if (sanp != null) reverse = sanp.getReverse();
		
		if (condition.getRightOperand().getSource() != null)
		{
			// set the physical name for the right value
			PWDictionaryKey rightPwDictKey = new PWDictionaryKey(condition.getRightOperand().getLogName(), condition.getRightOperand().getSource());
			PWDictionaryItem pwRightDictItem = (PWDictionaryItem)getDbDictionary(query.getProductId()).findDictionaryItem(rightPwDictKey);
			
			if (pwRightDictItem != null)
				condition.getRightOperand().setPhyName(pwRightDictItem.getPhysicalName(query.getParams()));
			else
			{
				// A right-hand column missing from the dictionary is handled like a value.
				// pwLeftDictItem may be null here when the left operand was not in the dictionary
				// either.
				PWTranslationUtils.adjustRightOperand(query, singleQuery, pwLeftDictItem, condition, reverse);
			}
		}
		else
		{
			PWTranslationUtils.adjustRightOperand(query, singleQuery, pwLeftDictItem, condition, reverse);
		}
	}
	
	private void processSelect(QueryInfo query, SingleQueryInfo singleQuery, char summaryLevel) throws FocalPointException
	{
		Iterator<?> iter = singleQuery.singleQueryIteratorFactory("SELECT ");
		while (iter.hasNext())
		{
			ColumnInfo column = (ColumnInfo)iter.next();

			// Unused columns are skipped entirely and keep whatever physical name they had.
			if (column.getIsUsed())
			{
				PWDictionaryKey pwDictKey = new PWDictionaryKey(column.getLogName(), column.getSource());
				IDbDictionary idbDictionary = getDbDictionary(query.getProductId());
				PWDictionaryItem pwDictItem = (PWDictionaryItem)idbDictionary.findDictionaryItem(pwDictKey); 
				// An existing physical name is kept when the dictionary has no entry. A dictionary
				// entry always overwrites it.
				if ((pwDictItem == null) && (column.getPhyName() == null))
				{
					column.setPhyName(column.getLogName()); 
				}
				else if (pwDictItem != null)
				{
					// Unlike the other stages, SELECT passes the dictionary itself to
					// getPhysicalName.
					column.setPhyName(pwDictItem.getPhysicalName(query.getParams(), idbDictionary));
					
					if (pwDictItem.getDimNeeded())
					{
						boolean found = false;
						String dimTable = pwDictItem.getDimTable();
						found = PWTranslationUtils.tableAppearsInFrom(singleQuery, dimTable);
						
						if (!found)
						{
							// SELECT adds dimension tables and filters directly to the query, with
							// no temporary staging.
							PWTranslationUtils.addDimTable(singleQuery, singleQuery, dimTable, pwDictItem);
							if (pwDictItem.getExecuteFilter())
								PWTranslationUtils.addFilterCondition(query, singleQuery, dimTable, pwDictItem);
						}
					}
					
					SnapshotItem sanp = findSnapshot(column.getSource(), singleQuery, summaryLevel, query.getProductId());
					boolean reverse = false;
					if (sanp != null) reverse = sanp.getReverse();
					String dateExp = PWTranslationUtils.buildDateGroupExpression(query, column.getLogName(), column.getPhyName(), column.getSource(), singleQuery, true, reverse);
					// A non-null date expression replaces the physical name just set, and builds
					// on it.
					if (dateExp != null) column.setPhyName(dateExp);
				}
			}
		}
	}
	
	/**
	 * ORDER BY columns are mapped with no used check, and their snapshot lookup uses a mask that
	 * ignores ORDER BY columns.
	 */
	private void processOrderBy(QueryInfo query, SingleQueryInfo singleQuery) throws FocalPointException
	{
		PWDictionary pwDictionary = (PWDictionary) getDbDictionary(query.getProductId());
		Iterator<?> singleQueriesIterator = singleQuery.singleQueryIteratorFactory(" ORDER BY ");
		while (singleQueriesIterator.hasNext())
		{
			// Each item must be an OrderByColumnInfo, or the cast throws inside the try and
			// becomes a 9020068 error.
			ColumnInfo orderBy = (OrderByColumnInfo)singleQueriesIterator.next();
			try
			{
				// check phyName
				PWDictionaryKey orderByPwDictKey = new PWDictionaryKey(orderBy.getLogName(), orderBy.getSource());
				PWDictionaryItem pwDictItem = (PWDictionaryItem)pwDictionary.findDictionaryItem(orderByPwDictKey); 
				if ((pwDictItem == null) && (orderBy.getPhyName() == null))
				{
					orderBy.setPhyName(orderBy.getLogName());
				}
				else if (pwDictItem != null)
				{
					orderBy.setPhyName(pwDictItem.getPhysicalName(query.getParams()));
				}
				
				SnapshotItem sanp = findSnapshot(orderBy.getSource(), singleQuery, query.getSummaryLevelStr(), query.getProductId());
				boolean reverse = false;
				if (sanp != null) reverse = sanp.getReverse();
				String dateExp = PWTranslationUtils.buildDateGroupExpression(query, orderBy.getLogName(), orderBy.getPhyName(), orderBy.getSource(), singleQuery, true, reverse);
				if (dateExp != null) orderBy.setPhyName(dateExp);
				
			}
			catch(Exception e)
			{
				// The item's dump and the query id are logged with the original exception. The
				// thrown FocalPointException carries only the formatted message, not the cause.
				// processSingleQuery then wraps it again as 9020052.
				String errorCode = "9020068";
				Logger.severe(errorCode, new Object[]{orderBy.dump(0), "Query ID: " + query.getId()}, new Object[]{e});
				throw new FocalPointException(9020068,
						Logger.getLogMSG(errorCode, new Object[]{orderBy.dump(0), "Query ID: " + query.getId()}));
			}
		}
	}
	
	/**
	 * Same mapping as ORDER BY, but only for used columns. It never adds dimension tables, even
	 * when the dictionary entry needs one.
	 */
	private void processGroupBy(QueryInfo query, SingleQueryInfo singleQuery) throws FocalPointException
	{
		Iterator<?> singleQueriesIterator = singleQuery.singleQueryIteratorFactory(" GROUP BY ");
		while (singleQueriesIterator.hasNext())
		{
			ColumnInfo groupBy = (ColumnInfo)singleQueriesIterator.next();
			
			if (groupBy.getIsUsed())
			{
				try
				{
					// check phyName
					PWDictionary pwDictionary = (PWDictionary) getDbDictionary(query.getProductId());
					PWDictionaryKey groupByPwKey = new PWDictionaryKey(groupBy.getLogName(), groupBy.getSource());
					PWDictionaryItem pwDictItem = (PWDictionaryItem) pwDictionary.findDictionaryItem(groupByPwKey); 
					if ((pwDictItem == null) && (groupBy.getPhyName() == null))
					{
						groupBy.setPhyName(groupBy.getLogName()); 
					}
					else if (pwDictItem != null)
					{
						groupBy.setPhyName(pwDictItem.getPhysicalName(query.getParams()));
					}
					
					SnapshotItem sanp = findSnapshot(groupBy.getSource(), singleQuery, query.getSummaryLevelStr(), query.getProductId());
					boolean reverse = false;
					if (sanp != null) reverse = sanp.getReverse();
					String dateExp = PWTranslationUtils.buildDateGroupExpression(query, groupBy.getLogName(), groupBy.getPhyName(), groupBy.getSource(), singleQuery, true, reverse);
					if (dateExp != null) groupBy.setPhyName(dateExp);
					
				}
				catch(Exception e)
				{
					// Same handling as ORDER BY: the failure is logged with the original
					// exception, and the new exception carries only the message text.
					String errorCode = "9020068";
					Logger.severe(errorCode, new Object[]{groupBy.dump(0), "Query ID: " + query.getId()}, new Object[]{e});
					throw new FocalPointException(9020068,
							Logger.getLogMSG(errorCode, new Object[]{groupBy.dump(0), "Query ID: " + query.getId()}));
				}
			}
		}
	}
}
