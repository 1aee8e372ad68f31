package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointConfig;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.sap.FocalPoint.TimeLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.retriever.HoleFillingData;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

public class PWExecuter {

	/**
	 * @return void
	 * @param QueryList
	 * 
	 * Make sure that the QueryInfo object is set correctly before running this method
	 */
	void executeQueries(Vector QueryList, ReqInfo request){
		
		ISLogger.writeLogStart();
			
		Enumeration enumeration = QueryList.elements();
		
		while (enumeration.hasMoreElements()){
			QueryInfo query = (QueryInfo)enumeration.nextElement();
			
			if( query.getIsError() ) {
				continue;
			}
		
		    // A build failure does not stop the loop. Steps 2 and 3 skip only queries whose
		    // getIsError is true.
		    try{
		    	//*** 1. build SQL for each Query and enter it into the QueryObj.
		    	buildSQLForQuery(query);
		    }
		    catch ( FocalPointException fpex ){
		    	QueryResponseBuilder.generateErroneousQueryResponse(query, fpex.getExternalErrorId());
		    }
		}
		
		//*** 2. execute all free queries.
		performPWConnection(QueryList, Constants.PW_DEFAULT_TIMEOUT, Constants.DEFAULT_SKIP_ROWS, Constants.PW_CONNECTION_POOL, false, request);
		
		//*** 3. check and set each query result accordingly.
		analyzeResultSet(QueryList);
       
		ISLogger.writeLogEnd();
	}
	
	
	/**
	 * @return void
	 * @param query the query whose final SQL string is built and stored
	 */
	private void buildSQLForQuery(QueryInfo query) throws FocalPointException{
	
		ISLogger.writeLogStart();
		
		Iterator itr = query.getSingleQueryGroup().getSingleQueryItemsIterator();
		
		String relation = query.getSingleQueryGroup().getRelation();
		int i = 0;
		StringBuffer finalsql = new StringBuffer();
		
		// Single queries are joined by the group relation with one space on each side, for example
		// "SELECT ... UNION SELECT ...".
		while ( itr.hasNext() ){
			SingleQueryInfo sqi = (SingleQueryInfo)itr.next();
			String sql = buildSQLForSingleQuery(sqi);
			finalsql.append(sql);
			
			if (itr.hasNext()){
				finalsql.append(" ");
				finalsql.append(relation);
				finalsql.append(" ");
			}
			i++;
		}
		
		// ORDER BY for the whole query group.
		Iterator orderby_iter = query.getSingleQueryGroup().getOrderByItemsIterator();
		boolean isFirstAppearence = true;
		
		if(orderby_iter.hasNext() ){
			
			//add every object in the list. the objects are always followed by a comma (just like the FROM objects).
			//	the "," after the last element is not mandatory so it will be deleted at the end.
			while( orderby_iter.hasNext() ){
				String AscOrDesc = new String();
				OrderByColumnInfo orderby = (OrderByColumnInfo)orderby_iter.next();
				if (orderby.getIsUsed() == false) continue;
			
				if ( isFirstAppearence == true ){
					isFirstAppearence = false;
					finalsql.append(" ORDER BY ");
				}
			
				AscOrDesc = orderby.getOrderString();
				if(orderby.getFullPhysicalName() != null){
					finalsql.append(orderby.getFullPhysicalName());
					finalsql.append(" ");
					if (AscOrDesc != null) {
						finalsql.append( AscOrDesc );

						// The hint is NULLS LAST only on this branch. Every other case, including
						// a null order string, gets NULLS FIRST.
						if(AscOrDesc == "DESC"){
                        	finalsql.append(" {pss dbms_specific(Oracle, 8.1.7.4, NULLS LAST)} ");
                        }
                        else{
                           	finalsql.append(" {pss dbms_specific(Oracle, 8.1.7.4, NULLS FIRST)} ");
						}
						                   	
					}else{
						finalsql.append(" {pss dbms_specific(Oracle, 8.1.7.4, NULLS FIRST)} ");
					}
				}
				
				if ( orderby_iter.hasNext() == true ){
					finalsql.append(",");
					finalsql.append("\n");
				}
			}
		}
			
		//remove the last "," or ",\n"
		if (finalsql.toString().endsWith(",\n"))
			finalsql = finalsql.deleteCharAt(finalsql.length() - 2);

		if (finalsql.toString().endsWith(","))
			finalsql = finalsql.deleteCharAt(finalsql.length() - 1);
		
		// performPWConnection sends this string as it stands, so this method must run before the
		// query is sent.
		query.setstrDataSourceFinalString(finalsql.toString());
		
		ISLogger.writeLogEnd();
	}
	
	/**
	 *@return StringBuffer
	 *@param squery
	 *
	 *This method builds the SQL for a group of "simple" SQL commands joined by the group's relation,
	 *followed by the group's ORDER BY part.
	 */
	private StringBuffer buildSQLFromSingleQueryGroup(SingleQueryGroup squery) throws FocalPointException{
		
		ISLogger.writeLogStart();
		
		Iterator itr = squery.getSingleQueryItemsIterator();
		
		String relation = squery.getRelation();
		int i = 0;
		StringBuffer finalsql = new StringBuffer();
		
		while ( itr.hasNext() ){
			SingleQueryInfo sqi = (SingleQueryInfo)itr.next();
			String sql = buildSQLForSingleQuery(sqi);
			finalsql.append(sql);
			
			if (itr.hasNext()){
				finalsql.append(" ");
				finalsql.append(relation);
				finalsql.append(" ");
			}
			i++;
		}
		
		Iterator orderby_iter = squery.getOrderByItemsIterator();
		boolean isFirstAppearence = true;
		if(orderby_iter.hasNext() ){
			
			//add every object in the list. the objects are always followed by a comma (just like the FROM objects).
			//	the "," after the last element is not mandatory so it will be deleted at the end.
			while( orderby_iter.hasNext() ){
				String AscOrDesc = new String();
				OrderByColumnInfo orderby = (OrderByColumnInfo)orderby_iter.next();
				if (orderby.getIsUsed() == false) continue;
				
				if ( isFirstAppearence == true ){
					finalsql.append(" ORDER BY ");
					isFirstAppearence = false;
				}
					
				AscOrDesc = orderby.getOrderString();
				
				if(orderby.getFullPhysicalName() != null){
					finalsql.append(orderby.getFullPhysicalName());
					finalsql.append(" ");
					if (AscOrDesc != null) finalsql.append(AscOrDesc);
				}
				if ( orderby_iter.hasNext() == true ){
					finalsql.append(",");
					finalsql.append("\n");
				}
			}
		}
			
		//remove the last "," or ",\n"
		if (finalsql.toString().endsWith(",\n"))
			finalsql = finalsql.deleteCharAt(finalsql.length() - 2);

		if (finalsql.toString().endsWith(","))
			finalsql = finalsql.deleteCharAt(finalsql.length() - 1);
		
		ISLogger.writeLogEnd();
		
		return finalsql;
	}
	
	/**
	 *@return String
	 *@param SingleQuery
	 *
	 *This method builds the SQL for a single query without a relation "UNION, INTERSECT...etc). E.g. SELECT c1, c2 FROM tables WHERE cond GROUP BY Avg( t2.c5 ), t1.c1, t3,c4 HAVING SUM ..."
	 *However, this method does not handle "drill through" behavior, i.e. the code below will not perform another
	 *trip to the PW or the FP.
	 */
	private String buildSQLForSingleQuery(SingleQueryInfo SingleQuery) throws FocalPointException{

		ISLogger.writeLogStart();
		
		boolean isUsed = false;
		Iterator  iter = null;
		
		ArrayList arr = SingleQuery.getSelectedItemsArray();

		//adding every selected item (column ...etc in the following form):		Table1Col1, ...
		StringBuffer sbf = new StringBuffer();
		sbf.append("SELECT ");
		
		// getType() must not be null. Non-empty text is written between SELECT and the first
		// column.
		if( SingleQuery.getType().length() > 0 ) {
			sbf.append(" ");
			sbf.append( SingleQuery.getType() );
			sbf.append(" ");
		}
		boolean bIsFirst = true;
		for( int index = 0; index < arr.size(); ++index ) {
			ColumnInfo column = (ColumnInfo)arr.get( index );
			if (column.getIsUsed() == false) continue;
			isUsed = true;
			if (bIsFirst == false){
				sbf.append(",");
				sbf.append("\n");
			}
            else{
            	bIsFirst = false;
            }
            
			sbf.append( " " );
			//add the physical source.field + Alias 
			sbf.append( column.getFullPhysicalName() );
			
			sbf.append( " " );
			if(column.padAlias()) {
				sbf.append("\"");
			}
			sbf.append( column.getAlias() );
			
			if(column.padAlias()) {
				sbf.append("\"");
			}
			
		}
		
		// A query with no used select column cannot be built and throws 25201.
		if (isUsed == false)
			throw com.sydalia.sap.FocalPoint.FocalPointException.createException(25201); 
		
		isUsed = false;

		StringBuffer pss_from = new StringBuffer();
		StringBuffer pss_where = new StringBuffer();
		
		iter = SingleQuery.singleQueryIteratorFactory( " WHERE " );
		handleCondition(SingleQuery, pss_from, pss_where, iter, " AND " );
		
		if ( pss_where.toString().endsWith( " AND " ) == true )
			pss_where = pss_where.delete(pss_where.toString().lastIndexOf(" AND "), pss_where.length());
			
		if (pss_where.toString().endsWith("\n") == true)
			pss_where = pss_where.delete(pss_where.toString().lastIndexOf("\n"), pss_where.length());
		
		sbf.append("\n");
		sbf.append(" FROM ");
			
		//This loops through all the items in "From", both tables and inline queries.
		iter = SingleQuery.singleQueryIteratorFactory( " FROM " );
		
		while( iter.hasNext() ) {
			FromInfo from = (FromInfo)iter.next();
			// This is set even for items that are skipped below, so 25202 is thrown only when the
			// FROM iterator is empty.
			isUsed = true;	//will be use for the exception below.
			if (from.getIgnoreBecausePRES() == true) {
			    	
					//tables joined by an outer join are written as a "pss outer" item.
					if (from.getOuterStr().length() == 0) continue;
					sbf.append("{");
					sbf.append("pss outer");
					sbf.append("(");
					sbf.append(from.getOuterStr());
					sbf.append(")}  ");
					// This branch ends with its own comma and skips the separator below, so a
					// trailing outer item leaves a bare "," that is removed after the loop.
					sbf.append(",");
					continue;
			}
				
			if ( !from.isQuery() ) {
			
				// normal table (not an inline query) 
				
				if(from.getSourceName().length() == 0){
					continue;
				}
				sbf.append( from.getSourceName() );
				sbf.append(" ");
				sbf.append( from.getQueryName() );
			} else {
				sbf.append("(");
				SingleQueryGroup sqg = from.getInLineQuery();
					
				sbf.append(buildSQLFromSingleQueryGroup(sqg));
			
								
					sbf.append(") "); //closes the inline query.
					sbf.append( from.getQueryName() );
			}
		
			if ( iter.hasNext() == true ) {
				sbf.append(",");
				sbf.append("\n");
			}
		}
	
		//remove the last "," or ",\n"
		if (sbf.toString().endsWith(","))
			sbf = sbf.deleteCharAt(sbf.length() - 1);
	
		if (sbf.toString().endsWith(",\n"))
			sbf = sbf.deleteCharAt(sbf.length() - 2);
		
		if (isUsed == false)
			throw com.sydalia.sap.FocalPoint.FocalPointException.createException(25202);
		
		//WHERE part.
		isUsed = false;
		bIsFirst = true;
		if (pss_where.toString().length() != 0){
			sbf.append("\n");
			sbf.append(" WHERE ");
			sbf.append(pss_where.toString());
		}
		
		//GROUP BY ... Part

		iter = SingleQuery.singleQueryIteratorFactory( " GROUP BY " );
		if (iter.hasNext() == true){
			sbf.append("\n");
			sbf.append(" GROUP BY ");
			bIsFirst = true;
			while( iter.hasNext() ) {
				ColumnInfo groupby = (ColumnInfo)iter.next();
				if (groupby.getIsUsed() == false) {
					continue;
				}
				isUsed = true;
				
				if (bIsFirst == false){
					sbf.append(",");
					sbf.append("\n");
				} else bIsFirst = false;
				
				sbf.append(" ");
				sbf.append(groupby.getFullPhysicalName());
			}
		}
		
		// The GROUP BY header is written before the items are checked. It is removed again when
		// every item is unused.
		if (sbf.toString().endsWith(" GROUP BY ")){
			sbf = sbf.delete(sbf.toString().lastIndexOf(" GROUP BY "), sbf.length());
		};
		//remove the last "," or ",\n"
		if (sbf.toString().endsWith(","))
			sbf = sbf.deleteCharAt(sbf.length() - 1);
	
		if (sbf.toString().endsWith(",\n"))
			sbf = sbf.deleteCharAt(sbf.length() - 2);
		
			
		//HAVING part

			StringBuffer pss_from2 = new StringBuffer();
			StringBuffer pss_having = new StringBuffer();
			
			iter = SingleQuery.singleQueryIteratorFactory( " HAVING " );
			
			handleCondition(SingleQuery, pss_from2, pss_having, iter, " AND " );
			
			if ( pss_having.toString().endsWith( " AND " ) == true ){
				pss_having = pss_having.delete(pss_having.toString().lastIndexOf(" AND "), pss_having.length());
			}
				
			if (pss_having.toString().endsWith("\n") == true){
				pss_having = pss_having.delete(pss_having.toString().lastIndexOf("\n"), pss_having.length());
			}
				
			
			if (pss_having.toString().length() != 0){
				sbf.append("\n");
				sbf.append(" HAVING ");
				sbf.append(pss_having.toString());
			}
		
			//ORDER BY part
			iter = SingleQuery.singleQueryIteratorFactory( " ORDER BY " );
			boolean isFirstAppearence = true;
			if(iter.hasNext() ){
				String AscOrDesc = new String();
				//add every object in the list. the objects are always followed by a comma (just like the FROM objects).
				//	the "," after the last element is not mandatory so it will be deleted at the end.
				while( iter.hasNext() ){
					OrderByColumnInfo orderby = (OrderByColumnInfo)iter.next();
					if (orderby.getIsUsed() == false) continue;
				
					if ( isFirstAppearence == true ){
						isFirstAppearence = false;
						sbf.append(" ORDER BY ");
					}
					AscOrDesc = orderby.getOrderString();
					// Here the comma is written only for items with a physical name. An unused
					// last item can still leave ",\n", which is removed after the loop.
					if ( orderby.getFullPhysicalName() != null ) {
						sbf.append( orderby.getFullPhysicalName() );
						sbf.append( " " );
						if( AscOrDesc != null ) {
							sbf.append( AscOrDesc );
						}
						if ( iter.hasNext() == true ){
							sbf.append(",");
							sbf.append("\n");
						}
					}
				}
			}
			
			//remove the last "," or ",\n"
			if (sbf.toString().endsWith(",\n"))
				sbf = sbf.deleteCharAt(sbf.length() - 2);

			if (sbf.toString().endsWith(","))
				sbf = sbf.deleteCharAt(sbf.length() - 1);
		ISLogger.writeLogEnd();
		
		return sbf.toString();
	}
	
	
	/**
	 * Sends all the valid queries to the PW (or runs them locally) and sets the results in the queries.
	 *
	 * @param queryArray Vector of QueryInfo objects
	 * @param timeOut
	 * @param skipRows
	 * @param connPool
	 * @param singlConn
	 * @param request
	 * @return void
	 */
	private void performPWConnection(Vector queryArray, int timeOut, int skipRows,
									 String connPool, boolean singlConn, ReqInfo request){
		
		ISLogger.writeLogStart();
		
		Document dbResponse = null;
		
		try {
			QueryInfo query;
			int i = 0;
			// One builder collects every query of the request, so all of them travel in a single
			// request.
			QueriesBuilder queryBuilder = new QueriesBuilder(connPool, singlConn, false, true);
			boolean toSendToPW = false;
			for(; queryArray.size() > i ; ++i){

				query = (QueryInfo) queryArray.elementAt(i);

				if( query.getIsError() ){
					continue ;
				}

				QueryFormatters FormatersInfo = query.getQueryFormatters();
				
				HoleFillingData HolesInfo = null;
				// This becomes true once any query is not in error. If none qualifies, nothing is
				// sent and dbResponse stays null.
				toSendToPW = true;   

				//Retrieve the filler (date type only):
				if(FormatersInfo.ExecuteHolesFillerFormatter()){
					HolesFillerInfo HoleFillInfo = FormatersInfo.getHolesFillerData(); 
					if(HoleFillInfo.getDataType() == Constants.TIMESTAMP){
						
						SingleQueryInfo topQuery = query.getTopSingleQuery();
						ColumnInfo topColumn = topQuery.getSelectColumnByName(HoleFillInfo.getColumnName());
						
						// Hole filling applies only when the formatter is enabled, the data type
						// is TIMESTAMP, and the named column is used in the top query.
						if((topColumn != null) && (topColumn.getIsUsed())) {

							HashMap<String, String> fillValues = new HashMap<String, String>();   
							
							//Retrieve column names from the single query list:
							Collection selectedFields = topQuery.getSelectedItems().values();
							Iterator itr = selectedFields.iterator();
							ColumnInfo columnInfo = null;
							while (itr.hasNext()){
							   columnInfo = (ColumnInfo)itr.next();         
							   if( (columnInfo.getIsUsed()) && 
								   !(columnInfo.getLogName().equals(HoleFillInfo.getColumnName())) ){
								 fillValues.put(columnInfo.getAlias(), "N/A");              
							   }
							}

							ArrayList columns = HoleFillInfo.getDuplicatedFields();
							String DefaultFillValue = "N/A";
							for( int j=0; j<columns.size(); ++j ) {
								String[] tmp = (String[])columns.get(j);
								   // Each duplicated field leaves the N/A map. "__DEFAULT__" is
								   // overwritten on every pass, so it ends up holding the fill
								   // value of the last entry.
								   fillValues.remove(tmp[HolesFillerInfo.COLUMN_NAME]);
								   fillValues.put("__DEFAULT__", tmp[HolesFillerInfo.COLUMN_FILL_VALUE]);
							}

							ISLogger.writeLogString(Level.FINE , new StringBuffer()
								  .append("Using PW Holes Filling Mechanism (for Date only):\n FROM  : ")
								  .append(HoleFillInfo.getMinValue()).append("\n")
								  .append(" TO    : ").append(HoleFillInfo.getMaxValue()).append("\n")
								  .append(" STEP  : ").append(HoleFillInfo.getDateSummeryLevel()).append("\n")
								  .append(" COLUMN: ").append(HoleFillInfo.getColumnName()).append("\n")
								  .append(" FILL-VALUE: ").append(fillValues.toString())
								  .toString()
							   );
							HolesInfo = new HoleFillingData(HoleFillInfo.getMinValue(),
								HoleFillInfo.getMaxValue(),
								HoleFillInfo.getDateSummeryLevel(),
								HoleFillInfo.getColumnName(),
								fillValues);
						}
						
					}
				}
			
				MetaDataBuilder metaData;
				if(HolesInfo != null){
					metaData= new MetaDataBuilder(query.getQueryFormatters().getTopN(), 
												 skipRows, timeOut, HolesInfo);
				}else{
					metaData= new MetaDataBuilder(query.getQueryFormatters().getTopN(), skipRows, timeOut);
				}
				
				String sqlStr = query.getstrDataSourceFinalString();
			   
				ISLogger.writeLogString(Level.FINE, new StringBuffer().append("The query (id= ")
			   		.append(query.getId()).append(") to be sent to the PW is:\n")
			   		.append(sqlStr).toString()
				);
				queryBuilder.addFreeQuery(query.getId(), sqlStr, metaData);
			}
			
			if( toSendToPW ) {
				int id = 0;
				ClientData cd = null;
				// Only the send or the local run is timed; reading the response is not.
				if( FocalPointConfig.getConfig().logPerformance() ) {
					id = TimeLogger.start();
				}
				
				if( FocalPointConfig.getConfig().getRemoteExecution() == true ) {
					cd = queryBuilder.sendRequestToPW();
					
				} else {
					dbResponse = queryBuilder.runRequestInFocal();
				}
				
				if( FocalPointConfig.getConfig().logPerformance() ) {
					TimeLogger.end( id, "Infra PW   : ", request.m_performanceStr );
				}
		
			   	 //receive the results 
				if(FocalPointConfig.getConfig().getRemoteExecution() == true) {
					dbResponse = cd.getReturnedXml();
				}

				//setting the DB Response to the entire QueriesList.
				setResponsesInQueries(queryArray, false, dbResponse);

			}
		
		}
	    catch (Exception e) {
	    	ISLogger.writeLogString(Level.SEVERE, new StringBuffer()
	    			.append("Exception when performing the PW request for request ")
	    			.append( request.getReqId() ).toString());
	    	
   			//Setting the error for every query
		    setResponsesInQueries(queryArray, true, null);
	    }
		
		//Write the xml result to log:
		ISLogger.writeLogXML( Level.FINE, dbResponse, "The xml result from the PW:\n", true );
		ISLogger.writeLogEnd();
	}
	

	/**
	 * This function sets the rowset of the XML response, matched by query id, in each QueryInfo.
	 *
	 * In case the exception param is true, this method generates an erroneous response for every query.
	 *
	 * @param queryArray Vector of QueryInfo objects
	 * @param fromException
	 * @param DBResponse
	 * @return void
	 */
	private void setResponsesInQueries(Vector queryArray, boolean fromException,
									   Document DBResponse){

		ISLogger.writeLogStart();
		int j = 0;
		// Queries already in error are overwritten with 25205 as well.
		if (fromException == true){
			//There was an exception caught when connecting InfraSight
			for(; queryArray.size() > j ; ++j){

				QueryInfo query = (QueryInfo) queryArray.get( j );

				QueryResponseBuilder.generateErroneousQueryResponse(query, 25205);
			}
		}
		else {
			//we are in the normal state
			Element elem = DBResponse.getRootElement();
			List childrens = elem.getChildren("rowset");
			
			//The basic loop is over the response rowsets, since
			//	the PWResponse might contain more children than the original queries.
			
			int list_ind = 0;
			for ( int i = 0; i < childrens.size(); i++){
				Element curr_elem = (Element)childrens.get(i);
				String id = curr_elem.getAttributeValue("id");
			
				for (j = 0; j < queryArray.size(); j++){
					QueryInfo query = (QueryInfo)queryArray.get(j);
					// Ids are compared ignoring case, and the first matching query takes the
					// rowset. Rowsets with no matching query are ignored, and a query with no
					// rowset keeps its earlier result set.
					if (query.getId().equalsIgnoreCase(id)){
						query.setResultSet(curr_elem);
						break;
					}

				}
			}
			
		}
		
		ISLogger.writeLogEnd();
	}
	


	private void handleCondition(SingleQueryInfo SingleQuery, StringBuffer pss_from, StringBuffer pss_where, Iterator iter, String complexRelation) throws FocalPointException	{
		
		while( iter.hasNext() ) {
			ConditionInfo condition = null;
			ConditionGroupInfo conditionGroup = null;
			String relation = null;
			
			Object obj;
			
			// Any element that is not a ConditionInfo must be a ConditionGroupInfo, or the cast
			// fails. A group is wrapped in parentheses and joined by its own relation.
			if ((obj = iter.next()) instanceof ConditionInfo ){
				
				condition = (ConditionInfo)obj;
				
				adjustToPRES(SingleQuery, condition,pss_from, pss_where);
				
			}else{
				conditionGroup = (ConditionGroupInfo)obj;
				pss_where.append("(");
				handleCondition(SingleQuery, pss_from, pss_where, conditionGroup.getConditionsIterator(false), conditionGroup.getGroupRelation());
				pss_where.append(")");
			}
			
			// The separator goes only between items, never after the last one. It comes out as "
			// AND  " followed by a newline.
			if ( iter.hasNext() == true ) {
				pss_where.append(" ");
				pss_where.append(complexRelation);
				pss_where.append(" ");
				pss_where.append("\n");
			}   		
		}
	}
		
	/***
	 * @return int
	 * @param num
	 * 
	 * The java.sql.Types cannot be handled by PW. 
	 * This function translates a java.sql.Types value into 1 (date), 2 (string) or 3 (numeric).
	 */
	private int getDataType(int num){
		int rc = 0;
		// Example with java.sql.Types values. NUMERIC(2) to DOUBLE(8) and TINYINT(-6) to
		// BIGINT(-5) are numeric, and DATE(91) to TIMESTAMP(93) are dates. BIT(-7), BOOLEAN and
		// every other code fall back to string.
		if ((num == java.sql.Types.CHAR) || (num == java.sql.Types.LONGVARCHAR) || (num == java.sql.Types.VARCHAR))
			rc = Constants.STRING;
		else if (((num >= java.sql.Types.NUMERIC) && (num <= java.sql.Types.DOUBLE)) ||
				((num <= java.sql.Types.BIGINT) && (num >= java.sql.Types.TINYINT)))
			rc = Constants.NUMERIC;
		else if ((num >= java.sql.Types.DATE) && (num <= java.sql.Types.TIMESTAMP))
			rc = Constants.TIMESTAMP;
		else rc = Constants.STRING; 
		
		return rc;
	}
	
	
	/**
	 * @param Vector QueryList
	 * 
	 * This method analyzes the results of the queries.
	 * The results will typically be : successful results or error results (some error code).
	 * reasons :
	 * 	1. the result does not contain any affected rows.
	 * 	2. the result does not contain any rows. 
	 * 	3. the result contains a column that is not in the select list.
	 * 
	 */
	private void analyzeResultSet(Vector QueryList){
		ISLogger.writeLogStart();
		
		int i = 0;
		
		// Every path must advance i before continuing, or the loop never ends.
		while( QueryList.size() > i){
			QueryInfo query = (QueryInfo)QueryList.get(i);

			if( query.getIsError() ){
				++i;
				continue;
			}
			
		   	Element result = query.getResultSet();
		   
		   	if ( !hasErrors(result) ) {
				if ( !hasAnyAffectedRows(result) ) {
					
					// The result must already hold an error/code element. A zero affected-row
					// count is reported as code 110 and not checked any further.
					result.getChild("error").getChild("code").setText("110");	//no rows were affected.

					++i;
					continue;
				}
		
			   	// Only the first row is checked. Each of its column names must be a key of the top
			   	// query's selected items.
			   	Element lowest_element = result.getChild("row");
		   			
			   	if (lowest_element == null) {
					QueryResponseBuilder.generateErroneousQueryResponse(query, 25208);	//DB empty
					++i;
					continue;
			   	}
		   	
				List columnslist = lowest_element.getChildren();
				
				SingleQueryInfo sqi = query.getTopSingleQuery();
				sqi.singleQueryIteratorFactory("SELECT ");
				HashMap selects = sqi.getSelectedItems();
			   
			   	for (int index=0; columnslist.size() > index; index++){
					Element currElem = (Element)columnslist.get(index);
					
					// A missing or non-numeric "type" attribute throws here, and nothing in this
					// method catches it.
					Integer currType = new Integer(currElem.getAttributeValue("type"));
					
		        	selects.containsKey(currElem.getName());
					
					ColumnInfo singlecol = (ColumnInfo)selects.get(currElem.getName());
					if (singlecol == null){
			            QueryResponseBuilder.generateErroneousQueryResponse(query, 25206);	//invalid attribute returned.
			            // This leaves only the column loop, so roundResult below still runs for
			            // this query.
			            break;	//this will break and goto the next query. 
			        }		
					
			        singlecol.setDataType(getDataType(currType));
					selects.put(currElem.getName(), singlecol);
			   	}
			   	
					 
				roundResult(query.getResultSet());
		   }
		   
		  ++i;
		}
		
		ISLogger.writeLogEnd();
	}	

	
	/**
	 * @return boolean
	 * @param result
	 * 
	 * This function checks if the result has an error code other than "0".
	 */
		public static boolean hasErrors(Element result){
		// The result must contain error/code. Any text other than "0" counts as an error.
		return !(result.getChild("error").getChild("code").getText().equalsIgnoreCase("0"));
	}

	/**
	 * @return boolean
	 * @param result
	 * 
	 * This function will check if the user had any affected rows in his statement.
	 */
	public static boolean hasAnyAffectedRows(Element result){
		// The result must contain rowset-info/affected-rows, and "0" means no rows were affected.
		return !(result.getChild("rowset-info").getChild("affected-rows").getText().equalsIgnoreCase("0"));
	} 	
	
	
	/**
	 * @return void
	 * @param sqi
	 * @param condition
	 * 
	 * This function appends the condition to temp_where. An outer join condition is written as a
	 * "pss join_condition" item and its tables are moved into the outer string of the From item.
	 */
	private void adjustToPRES( SingleQueryInfo sqi, ConditionInfo condition, StringBuffer temp_From, StringBuffer temp_where ) throws FocalPointException {	

		String operation = condition.getOperation();
		
		String leftCond = condition.getLeftOperand().getFullPhysicalName();
		String rightCond = condition.getRightOperand().getFullPhysicalName();
		
		String leftTablename = condition.getLeftOperand().getSource();
		String rightTablename = condition.getRightOperand().getSource();
		
		
		if (condition.isPRES()){

			// Both tables must be in the FROM collection. If either is missing, 25256 is thrown,
			// so the two lookups below never return null.
			markFromItems(sqi, leftTablename, rightTablename);
			
			FromInfo from = (FromInfo)sqi.getFromItems().get(leftTablename);
			
			//This will build the FROM part inside the "<table>,<table>" in the "FROM" statement.
			//This is the way PW handle outer join = meaning - write both tables in the 'From' statement
			StringBuffer sbf1 = new StringBuffer();
			StringBuffer sbf2 = new StringBuffer();
			if (from.isQuery()){
				sbf1 = buildSQLFromSingleQueryGroup(from.getInLineQuery());
				sbf1.insert(0, "\"( ");
				sbf1.append(")");
				sbf1.append(" ");
				
				sbf1.append(from.getQueryName() + "\"");
			}else{
				sbf1.append(from.getSourceName());
				sbf1.append(" ");
				sbf1.append(from.getQueryName());
			}
		
			// "from" now holds the right-hand table, and the outer string is appended to that item
			// in both branches.
			from = (FromInfo)sqi.getFromItems().get(rightTablename);
			
			//This will build the FROM part inside the "<table>,<table>" in the "FROM" statement.
			if (from.isQuery()){
				sbf2 = buildSQLFromSingleQueryGroup(from.getInLineQuery());
				sbf2.insert(0, "\"( ");
				sbf2.append(")");
				sbf2.append(" ");
			
				sbf2.append(from.getQueryName());
				sbf2.append( "\"" );
			}else{
				sbf2.append(from.getSourceName());
				sbf2.append(" ");
				sbf2.append(from.getQueryName());
			}
			
			//We will append to temp_where and to the "outer" value of "From"
			
			if (operation.equalsIgnoreCase("(+)=")){
				//Append to the "where" statement the "(+)" side join
				temp_where.append( "{pss join_condition(" + leftCond + "(+)=" +rightCond + ")}" );

				//and of course, to the "Temp from"
				from.appendToOuterStr(leftTablename, rightTablename, rightCond + "=" + leftCond, sbf2 + "," + sbf1);
				sqi.addItemToFrom(from);
				//CAUTION: I use the same physical name for col and table. the orientation is not 
				//	correct but it will not have any negative effect
				
			}else{
				//append (+) to the right operand
				temp_where = temp_where.append( "{pss join_condition(" + leftCond + "=" +rightCond + "(+))}" );
				
				from.appendToOuterStr(rightTablename, leftTablename, leftCond + "=" + rightCond, sbf1 + "," + sbf2);
				sqi.addItemToFrom(from);
				
		    } 
		
		} else{
			String leftoper_str = new String();
			String rightoper_str = new String();
			
			//A like operation is not communicated to PW in one block (i.e. like '%xyz').
			//Each comma separated value gets its own condition:
			//if "abc, mnp, ijk" was entered then the condition will be
			// view_name.column_name like 'abc' or view_name.column_name like 'mnp' or view_name.column_name like 'ijk'
			//("not like" conditions are joined with "and")
			boolean isLike = false;
			if ( ( condition.getLeftOperand().isSimple() == true )  && ( condition.getRightOperand().isSimple() == true ) ){
				if ( ( condition.getOperation().equalsIgnoreCase("like") == true ) || (condition.getOperation().equalsIgnoreCase("not like") == true ) ){
					isLike = true;
				}
			}		
				
			if (isLike){
				StringTokenizer st =  new StringTokenizer( rightCond, "," );
				boolean bMulti = ( st.countTokens() > 1 );
				if( bMulti ) { 
					temp_where.append( "(" );
				}
				while( st.hasMoreTokens() ) {
					temp_where.append( leftCond );
					temp_where.append( " " );
					temp_where.append( condition.getOperation() );
					temp_where.append( " " );
					temp_where.append( st.nextToken() );
					if( st.hasMoreTokens() ) {
						if (condition.getOperation().equalsIgnoreCase("not like")) {
							temp_where.append( " and " );
						} else {
							temp_where.append( " or " );
						}
					}
				} //while
				if( bMulti ) {
					temp_where.append( ")" );
				}
			}
			else{	//normal processing i.e. not a like or not like condition

				if(condition.getLeftOperand().isSimple() == false){
					SingleQueryGroup sqg = condition.getLeftOperand().getInLineQuery();
					
					//loop through all the sqi.
					Iterator itr = sqg.getSingleQueryItemsIterator();
                
					// Every single query of the inline group is concatenated directly, without the
					// group's relation or ORDER BY.
					while(itr.hasNext())
						leftoper_str += buildSQLForSingleQuery((SingleQueryInfo)itr.next());
					temp_where.append("(" + leftoper_str + ")");
				}
				else temp_where.append(leftCond);
		
				//append operation
				temp_where.append(" ");
				temp_where.append(condition.getOperation());
				temp_where.append(" ");
			
				//WARNING - "This syntax need to be tested out"
				if(condition.getRightOperand().isSimple() == false){
					SingleQueryGroup sqg = condition.getRightOperand().getInLineQuery();
					
					//loop through all the sqi.
					Iterator itr = sqg.getSingleQueryItemsIterator();
				
					while(itr.hasNext())
						rightoper_str += buildSQLForSingleQuery((SingleQueryInfo)itr.next());
					temp_where.append("(" + rightoper_str + ")");
				}else temp_where.append(rightCond);
			}
		
		}
	   
	}
	
	
	
	/**
	 * @return void
	 * @param sqi
	 * @param table1
	 * @param table2
	 * 
	 *Marks both tables of the From collection as "ignore because PRES".
	 *Throws an exception if one of them is not in the collection.
	 */
	private void markFromItems(SingleQueryInfo sqi, String table1, String table2) throws FocalPointException{
		HashMap hash = sqi.getFromItems();
		FromInfo from;
		
		if ( (from = (FromInfo)hash.get(table1)) != null ){
			from.setIgnoreBecausePRES(true);
			// table2 is looked up only after table1 was found, so a missing table1 is the one
			// reported even when both are missing.
			if ( (from = (FromInfo)hash.get(table2)) != null ){
				from.setIgnoreBecausePRES(true);
			}else{
				ISLogger.writeLogString(Level.WARNING , new StringBuffer()
					.append("Table:").append(table2)
					.append(" is not in the 'From' collection").toString() 
				);
				throw com.sydalia.sap.FocalPoint.FocalPointException.createException(25256);	//FP attributes out of context 
			}
		}
		else{
			ISLogger.writeLogString(Level.WARNING , new StringBuffer()
				.append("Table:").append(table1)
				.append(" is not in the 'From' collection").toString() 
			);
			throw com.sydalia.sap.FocalPoint.FocalPointException.createException(25256); 	//FP attributes out of context 
		}
	}
	
	private void roundResult(Element ResultSet) {
	    	
	   // Any exception ends the pass silently. Fields already changed keep their new text.
	   try {
		  if (FocalPointConfig.getConfig().getRoundResult() == false){
			return;
		  }
		  List rowsList = ResultSet.getChildren("row");
	 
		  for (int i = 0; i < rowsList.size(); i++) {
			  List fieldList = ((Element)rowsList.get(i)).getChildren();
					
			  for (int j = 0; j < fieldList.size(); j++) {
				   Element curr_elem = (Element)fieldList.get(j);
				   int curr_type = Integer.valueOf(curr_elem.getAttributeValue("type")).intValue();
			   
				   if(curr_elem.getName().equalsIgnoreCase("JOB_APP_TIME_PCT")){
                     curr_elem.getText();
				   }
		   
				   //numeric values keep at most two decimal digits
				   if (getDataType(curr_type) == Constants.NUMERIC) {
					   String val = curr_elem.getText();
					   int x = val.indexOf(".");
					   // Values are truncated toward zero, not rounded. For example, "12.3456" has
					   // ".3456" (length 5 > 3) and becomes "12.34", and "-1.999" becomes "-1.99".
					   // "12.34" is left as it is.
					   if(x >= 0){
						  if(val.substring(x).length() > 3){
							 val = new java.math.BigDecimal(val).setScale(2, java.math.RoundingMode.DOWN).toPlainString();
					   
							 curr_elem.setText(val);
						  }
					   }
				   }
			  }
		  }
	   }
	   catch (Exception e) {}
	}	
	
}
