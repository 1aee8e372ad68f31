package com.sydalia.sap.focalpoint.retriever.translation;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.ColumnInfo;
import com.sydalia.api.retriever.query.ConditionInfo;
import com.sydalia.api.retriever.query.FromInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.api.retriever.translation.ATranslator;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Iterator;

/**
 * SAPTranslator extends the ATranslator class providing specific
 * SAP products translation support. 
 */     
public class SAPTranslator extends ATranslator
{
	public SAPTranslator() throws FocalPointException 
	{
		Logger.fine("Start " + getClass().getName() + " method ");
		Logger.fine("End " + getClass().getName() + " method "); 
	}
	
	protected void initDbDictionariesCache()
	{
		// Every translator shares the single SAPDictionariesCache instance.
		setDictionariesCache(SAPDictionariesCache.getInstance());
	}

	/**
	 * Translates the single query using the query's product id.
	 * 
	 * @param query 
	 * @param singleQuery 
	 * @throws FocalPointException
	 */
	@Override
	public void processSingleQuery(QueryInfo query, SingleQueryInfo singleQuery) throws FocalPointException
	{
		// Dictionaries are selected per product id, so each product version translates against its
		// own file.
		processSingleQuery(singleQuery, query.getProductId());
	}
	
	/**
	 * processSingleQuery:     Translates the FROM, WHERE, SELECT and ORDER BY
	 *                         clauses in the single query class.
	 *                                               
	 * @param   singleQuery    A reference to the single query class consisting
	 *                         all the info regarding the SQL statement
	 * @param   productId	   The product id.
	 */
	private void processSingleQuery(SingleQueryInfo singleQuery, String productId) throws FocalPointException 
	{
		try 
		{
			final String fName = "processSingleQuery";
			Logger.fine("Start " + getClass().getName() + " method " + fName);
			// FROM comes first because it is the only clause that goes through the dictionary; the
			// others only copy logical names into physical names.
			processFrom(singleQuery, productId);
			processWhere(singleQuery);
			processSelect(singleQuery);
			processOrderBy(singleQuery); 
			Logger.fine("End " + getClass().getName() + " method " + fName); 
		} 
		catch (Exception e) 
		{
			// Every failure, including a missing dictionary item, is wrapped under code 25152
			// along with the original exception's text.
			throw new FocalPointException(25152, e.toString(), e);
		}
	}

	/***************************************************************************
	 *  Translates the FROM clauses in the single query 
	 *  
	 *  @param singleQuery single query info
	 *  @throws FocalPointException 
	 */
	private void processFrom(SingleQueryInfo singleQuery, String productId) throws FocalPointException 
	{
		final String fName = "processFrom";
		Logger.fine("Start " + getClass().getName() + " method " + fName);
		Iterator fromClausesIterator = singleQuery.singleQueryIteratorFactory(" FROM ");
		while (fromClausesIterator.hasNext()) 
		{
			FromInfo fromInfo = (FromInfo) fromClausesIterator.next();
			// The dictionary is fetched once per FROM entry, even though the product id does not
			// change inside the loop.
			SAPDictionary sapDictionary = (SAPDictionary)getDbDictionary(productId);
			SAPDictionaryKey sapDictKey = new SAPDictionaryKey(fromInfo.getSourceName());
			// Returns null when no logical name matches, which makes the next line throw. An
			// unknown table therefore fails the whole query.
			SAPDictionaryItem SAPDictItem = (SAPDictionaryItem)sapDictionary.findDictionaryItem(sapDictKey);
			// Always uses the current physical name, never the name for releases before 4.5.
			fromInfo.setSourceName(SAPDictItem.getPhysicalName(), 0);
		}
		Logger.fine("End " + getClass().getName() + " method " + fName);
	}
	
	/***************************************************************************
	 *  PrecessWhere:          Translates the conditions found in the where clause.
	 *                                              
	 * @param   SingleQuery    A reference to the single query class consisting
	 *                         all the info regarding the SQL statement
	 */
	private void processWhere(SingleQueryInfo SingleQuery) 
	{
		final String fName = "processWhere";
		Logger.fine("Start " + getClass().getName() + " method " + fName);
		Iterator Iter = SingleQuery.singleQueryIteratorFactory(" WHERE ");
		while ( Iter.hasNext() )
		{
			ConditionInfo Where = ( ConditionInfo ) Iter.next();
			// Both operands are required. A condition with a null operand throws, and the whole
			// query fails.
			Where.getLeftOperand().setPhyName(Where.getLeftOperand().getLogName());
			Where.getRightOperand().setPhyName(Where.getRightOperand().getLogName());
		}
		Logger.fine("End " + getClass().getName() + " method " + fName);
	}
	
	/***************************************************************************
	 *  Sets the physical name of each selected column to its logical name.
	 *                                                  
	 * @param   singleQuery       A reference to the single query class consisting 
	 *                            all the info regarding the SQL statement
	 */
	private void processSelect(SingleQueryInfo singleQuery) 
	{
		final String fName = "processSelect";
		Logger.fine("Start " + getClass().getName() + " method " + fName);
		// Unlike the other clause tags, this one has no leading space. The tag must match the one
		// used by singleQueryIteratorFactory exactly.
		Iterator selectedColumnsIterator = singleQuery.singleQueryIteratorFactory("SELECT "); 
		while (selectedColumnsIterator.hasNext()) 
		{
			ColumnInfo selectedColumnInfo = (ColumnInfo) selectedColumnsIterator.next();
			selectedColumnInfo.setPhyName(selectedColumnInfo.getLogName());
		}
		Logger.fine("End " + getClass().getName() + " method " + fName);
	}

	/***************************************************************************
	 *   Sets the physical name of each ORDER BY column to its logical name.
	 *                                                  
	 * @param   singleQuery          A reference to the single query class 
	 *                               consisting all the info regarding the SQL statement
	 */
	private void processOrderBy(SingleQueryInfo singleQuery) 
	{
		final String fName = "processOrderBy";
		Logger.fine("Start " + getClass().getName() + " method " + fName);
		Iterator sortedColumnsIterator = singleQuery.singleQueryIteratorFactory(" ORDER BY ");
		while (sortedColumnsIterator.hasNext()) 
		{
			ColumnInfo sortedColumn = (ColumnInfo) sortedColumnsIterator.next();
			sortedColumn.setPhyName(sortedColumn.getLogName()) ;
		}
		Logger.fine("End " + getClass().getName() + " method " + fName);
	}
}
