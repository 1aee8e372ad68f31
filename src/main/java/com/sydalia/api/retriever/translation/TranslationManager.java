package com.sydalia.api.retriever.translation;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.QueryResponseBuilder;
import com.sydalia.api.retriever.manager.ManagerInterface;
import com.sydalia.api.retriever.query.OrderByColumnInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.ReqInfo;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Iterator;

/**
 * Translation manager
 * 
 * Responsible for managing translations of logical to physical names for
 * every query in a request.
 */
public class TranslationManager implements ManagerInterface {
	
	/**
	 * c'tor
	 */
	public TranslationManager() throws
	FocalPointException {	
	
	}
	
	/**
	 * Executes the translation process for each query.
	 * The translator which is being used according to the queries'
	 * data source and product id.
	 * 
	 * @see ManagerInterface
	 */
	@Override
	public void execute(ReqInfo request) {
		// Each query is handled independently, and one that fails is marked as an error without
		// stopping the others.
		Iterator<?> queryIterator = request.getAllQueriesIterator();
		QueryInfo query = null;
		while (queryIterator.hasNext()) {
			query = (QueryInfo) queryIterator.next();
			// Queries already flagged by an earlier manager are skipped and never translated.
			if (!query.getIsError()) {
				try {		
					// retrieve the appropriate (i.e., dictionary of the same product)
					// translator from the translators cache
					String datasourceName = query.getDataSourceName();
					String productId = query.getProductId();					
					ITranslator translator =
						TranslatorsCache.getInstance().getTranslator(productId, datasourceName);				

					/*
					 * No matching translator exists in the cache
					 */
					if (translator == null) {
						Logger.severe("9020617",
										new Object[]{datasourceName}, null);				
		
						// Thrown only so that the catch below marks this query as an error; it
						// does not leave execute.
						throw new FocalPointException(9020617);				
					}
					
					/*
					 * Perform the translation for every single query (column)
					 */
					Iterator<?> singleQueryIterator =
										query.getAllSingleQueries();
					// If processSingleQuery fails on one column, the rest of that query is
					// abandoned.
					while (singleQueryIterator.hasNext()) {
						SingleQueryInfo singleQuery =
							(SingleQueryInfo)singleQueryIterator.next();
						
						/*
						 * Translate objects names in the single query
						 * ('#SELECT' fields)
						 */
						translator.processSingleQuery(query, singleQuery);						
					} // for each select object in the query
					
					//Set physical name for OrderByColumn
					Iterator<?> orderByIterator = query.getSingleQueryGroup().getOrderByItemsIterator();
					OrderByColumnInfo orderByColumnInfo = null;
					while (orderByIterator.hasNext()) {
						orderByColumnInfo = (OrderByColumnInfo)orderByIterator.next();
						// Order-by columns get no dictionary lookup; the logical name is copied as
						// the physical name.
						orderByColumnInfo.setPhyName(orderByColumnInfo.getLogName());
					}
				} catch (Exception e) {// an error that occurred only during
										// this query's processing is not fatal
					query.setIsError(true);
					Logger.severe(
								"9020609",
								new Object[]{
										query.getDesc(),
										"Request: " + request.getReqId()
								}, new Object[]{e});
					// Builds the error response for this query so that the request still returns
					// one entry per query.
					QueryResponseBuilder.generateErroneousQueryResponse(query);					
				}
			} // if the query has no errors up to now
		} // for each query
	}
}
