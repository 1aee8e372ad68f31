package com.sydalia.api.retriever.execution;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.manager.ManagerInterface;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.ReqInfo;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the main manager in charge of driving the query execution
 * task.  It works as follows:
 * 
 * - From the request, get a list of ALL query objects.
 * - Group the QueryInfo objects by data source name.
 * - Get the query executer for each datasource.
 * - Invoke the query executer sending it the data it needs.
 * 
 *
 */
public class ExecutionManager implements ManagerInterface {
	
	/**
	 * Default class constructor
	 *
	 */
	public ExecutionManager() {
		super();
	}
	
	/**
	 * Perform the query execution
	 *
	 * @param request Request object in which behavior settings for the request
	 *        are contained, along with a list of query templates.
	 * @throws FocalPointException
	 */
	public void execute(ReqInfo request) throws FocalPointException {
		
		// get ALL query objects contained in this request.
		Iterator<?> queriesIterator = request.getAllQueriesIterator();
		
		// Map to hold queries grouped by data source name
		Map<String, List<QueryInfo>> groupedQueriesMap = new HashMap<String, List<QueryInfo>>();
		
		// Loop through the list of all query objects grouping the query objects
		// by their data source name. Each map entry contains key: data source name,
		// value: list of queries for that data source. 
		while ( queriesIterator.hasNext() ) {
			
			// get the next query object contained in the request
			QueryInfo query = (QueryInfo)queriesIterator.next();
			String  datasourceName = query.getDataSourceName();
			
			// there is no point in executing a query object that is known
			// apriori to cause an error
			if ( query.getIsError() ) {
				// Queries already flagged as errors are never grouped, so they never reach an
				// executer.
				continue;
			}
			
			// now group queries into one "group" based on their data source
			// name
			List<QueryInfo> datasourceGroupedQueriesList = groupedQueriesMap.get(datasourceName);
			// A list is created only when the first query for a datasource arrives, so every list
			// in the map has at least one element.
			if ( datasourceGroupedQueriesList == null ) {
				datasourceGroupedQueriesList = new ArrayList<QueryInfo>(); 
				groupedQueriesMap.put(datasourceName, datasourceGroupedQueriesList);
			}
			datasourceGroupedQueriesList.add(query);
		}

		// For each grouped set of query objects (grouped by data source name),
		// execute the list of queries.
		Iterator<Map.Entry<String, List<QueryInfo>>> it = groupedQueriesMap.entrySet().iterator();
		// HashMap iteration order is unspecified, so datasource groups may run in any order.
		while ( it.hasNext() ) {
			
			// get set of queries, grouped by data source name
			Map.Entry<String, List<QueryInfo>> entry = it.next();
			String datasourceName = entry.getKey();
			List<QueryInfo> groupedQueries = entry.getValue();
			
			if ( groupedQueries.size() > 0 ) { // if list has some saved queries
				try {
					// get executer for this data source name
					IExecuter executer = ExecutersCache.getInstance().getExecuter(request.getProductId(), datasourceName);
					if ( executer != null ) {
						
						// invoke the query executer with the grouped list of queries
						executer.executeQueries(groupedQueries, request);
					}
					else {
						Logger.severe("9020607", new Object[]{datasourceName}, null);  
					}
				}
				catch ( Exception e ) { 
					// A failure for one datasource is logged and the loop goes on with the
					// remaining groups. execute does not throw for these failures.
					Logger.severe("9020622", new Object[]{datasourceName}, new Object[]{e});  
				}
			}
		}
	}
}
