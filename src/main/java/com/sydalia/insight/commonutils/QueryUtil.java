/*
 * Builds retriever requests, either predefined queries named in a file or free SQL text, and runs
 * them directly against the focal DB or through PW. Each call returns the XML response Document,
 * or streams rowsets to a callback. Most public entry points are overloads that fill in defaults
 * ("IS" pool, single connection, checks on error, direct run) and delegate to a full variant. The
 * Document-returning predefined paths all end in sendRequestToDB, which logs, authenticates the
 * "pw" pool, runs the request, and asks the Controller to run checks on failure. The remaining
 * helpers read rows, error codes, messages and affected-row counts from a response, format it as
 * text, and report the DB type.
 */
package com.sydalia.insight.commonutils;

import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.retriever.HoleFillingData;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.retriever.RetrieverRowsetsStreamHandler;
import com.sydalia.shared.retriever.RetrieverRowsetsStreamInterface;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class QueryUtil {
	// Fallback DB type, used when DBType does not report one
	public static String dbType;
	
	/**
	 * All members are static, and the private constructor keeps the class from being instantiated.
	 */
	private QueryUtil() {
	}
	
	
	public static Document execPredefinedQuery(String queryName, String predefFileName) throws InsightException {
		// Defaults are the "IS" pool, no parameters or bind variables, a single connection, checks
		// on error, and a direct run on the focal DB.
		return execPredefinedQuery(queryName, predefFileName, "IS", null, null, true, true, true);
	}
	
	
	public static Document execPredefinedQueryOverTime(String queryName, String predefFileName, HoleFillingData holeFill, Hashtable params) throws InsightException {
		// Same defaults as execPredefinedQuery without bind variables; holeFill is handed to the
		// MetaDataBuilder built by the full variant.
		return execPredefinedQueryOverTime(queryName, predefFileName, "IS", holeFill, params, null, true, true, true);
	}
	
	
	public static Document execPredefinedQuery(String queryName, String predefFileName, String connPool, boolean singleConn)
	throws InsightException {
		return execPredefinedQuery(queryName, predefFileName, connPool, null, null, singleConn, true, true);
	}

	
	public static Document execPredefinedQuery(String queryName, String predefFileName, String connPool, Hashtable parameters,
	boolean singleConn) throws InsightException {
		return execPredefinedQuery(queryName, predefFileName, connPool, parameters, null, singleConn, true, true);
	}
	
	public static Document execPredefinedQuery(String queryName, String predefFileName, String connPool, Hashtable parameters,
	boolean singleConn, List bindVars) throws InsightException {
		return execPredefinedQuery(queryName, predefFileName, connPool, parameters, bindVars, singleConn, true, true);
	}

	public static Document execPredefinedQuery(String queryName, String predefFileName, String connPool, Hashtable parameters, List bindVars,
	boolean singleConn, boolean updateControllerOnErr, boolean workDBDirect) throws InsightException {
		// The query name doubles as request id and section, and no MetaDataBuilder is passed, so
		// fetch size and time out are left to QueriesBuilder.
		QueriesBuilder queryBuilder = new QueriesBuilder(connPool, singleConn);
		queryBuilder.addPreDefinedRequest(queryName, //id
				queryName, //section
				null, //no description
				null, //no execute after
				predefFileName,
				null,
				parameters,
				bindVars);
		
		return sendRequestToDB(queryBuilder, queryName, predefFileName,
		                connPool, updateControllerOnErr, workDBDirect);
	}
	
	public static Document execPredefinedQueryOverTime(String queryName, String predefFileName, String connPool,
			HoleFillingData holeFill, Hashtable parameters, List bindVars,
	boolean singleConn, boolean updateControllerOnErr, boolean workDBDirect) throws InsightException {
		QueriesBuilder queryBuilder = new QueriesBuilder(connPool, singleConn);
		// The builder below gets 10000 rows to fetch, 0 rows to skip and a 1200000 ms time out
		// (1200000 / 60000 = 20 minutes), plus the hole-filling data.
		int fetchRows = 10000;
		MetaDataBuilder metaData = new MetaDataBuilder(fetchRows, 0, 1200000, holeFill); // 20 minute time out


		// Apply meta data builder
		queryBuilder.addPreDefinedRequest(queryName, //id
				queryName, //section
				null, //no description
				null, //no execute after
				predefFileName,
				metaData,
				parameters,
				bindVars);
		
		return sendRequestToDB(queryBuilder, queryName, predefFileName,
		                connPool, updateControllerOnErr, workDBDirect);
	}
	
	/**
	 * Executes the same predefined query once per parameter set; each request gets its index as id
	 * @param queryName The query to execute
	 * @param predefFileName The file in which the query is
	 * @param connPool The connection pool that the queries will be run on
	 * @param parameters The list of parameters that will replace values in the query
	 * @param bindVars The bindings in case needed
	 * @param singleConn Passed to the queries builder
	 * @param updateControllerOnErr If to run checks on DB error
	 * @param workDBDirect If to run queries on the DB directly or to send them using PW
	 * @return The response document
	 * @throws InsightException
	 */
	public static Document execPredefinedQueryWithMultipleParams(String queryName, String predefFileName, String connPool,
				List<Hashtable> parameters, List bindVars,
		boolean singleConn, boolean updateControllerOnErr, boolean workDBDirect) throws InsightException {
			
		// Request ids are the list positions "0", "1", ..., so each rowset in the response can be
		// picked out with getQueryRows(doc, "i"); an empty list adds no request but the builder is
		// still sent.
		QueriesBuilder queryBuilder = new QueriesBuilder(connPool, singleConn);
		Hashtable paramList = null;

		//Build xml request
		for (int i = 0; i < parameters.size(); i++) {
			paramList = parameters.get(i);
			queryBuilder.addPreDefinedRequest(String.valueOf(i), queryName,
				null, null, predefFileName, null, paramList, bindVars);
		}
		
		//send request
		Document dbResponse = sendRequestToDB(queryBuilder, queryName,
			predefFileName, connPool, updateControllerOnErr, workDBDirect);
		
		return dbResponse;
	}
	
	public static Document execMultiplePredefinedQueries(List<String> queryName, String predefFileName, String connPool,
				List<Hashtable<String,String>> parameters, List bindVars,
		boolean singleConn, boolean updateControllerOnErr, boolean workDBDirect) throws InsightException {
			
		// Query names and parameter sets are paired by index, so queryName needs at least as many
		// entries as parameters or get(i) throws IndexOutOfBoundsException; the empty query name
		// passed below only shows up in the error message.
		QueriesBuilder queryBuilder = new QueriesBuilder(connPool, singleConn);
		Hashtable paramList = null;

		//Build xml request
		for (int i = 0; i < parameters.size(); i++) {
			paramList = (Hashtable)parameters.get(i);
			queryBuilder.addPreDefinedRequest(String.valueOf(i), queryName.get(i),
				null, null, predefFileName, null, paramList, bindVars);
		}
		
		//send request
		Document dbResponse = sendRequestToDB(queryBuilder, "",
			predefFileName, connPool, updateControllerOnErr, workDBDirect);
		
		return dbResponse;
	}
	
	/**
	 * Shared send path: logs the request, authenticates, runs it either directly or through PW,
	 * logs the response, and returns it even when it holds an error code, so callers must inspect
	 * the document themselves.
	 */
	private static Document sendRequestToDB(QueriesBuilder queryBuilder, String queryName, String predefFileName,
		String connPool, boolean updateControllerOnErr, boolean workDBDirect) throws InsightException {
		Document dbResponse = null;
		
		try {
			// Logged before authentication, so the request text appears in the debug log even when
			// authentication fails.
			PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG, queryBuilder.toDocument(), true);

			// Runs on every call whatever connPool is, and before the request, so an
			// authentication failure surfaces as the InsightException rethrown below.
			authenticatePool();

			//send request to DB
			if ( workDBDirect ) {
				dbResponse = queryBuilder.runRequestInFocal();
			} else {
				// The PW time out comes from the "pw-comm-milli-timeout" setting, defaulting to
				// 1200000 ms.
				ClientData cd = queryBuilder.sendRequestToPW( Env.get("pw-comm-milli-timeout", 1200000) ); //20 min
				dbResponse = cd.getReturnedXml();
			}

			PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG, dbResponse, true);

			// A nonzero error code in the response only triggers checks; it does not throw.
			if(doesRowsetsHasError(dbResponse) && updateControllerOnErr) {
				Controller.getInstance().requestToRunChecks();
			}

			return dbResponse;

		} catch (RetrieverException rex) {
			if(updateControllerOnErr) {
				Controller.getInstance().requestToRunChecks();
			}

			// Retriever failures are wrapped with message 3010047 carrying the query name, file
			// and pool.
			throw new InsightException (new PsiLogMsg("3010047", queryName, predefFileName, connPool), rex);
		} catch (InsightException iex) {
			if(updateControllerOnErr) {
				Controller.getInstance().requestToRunChecks();
			}

			throw iex;
		} catch (Exception e) {
			// Any other exception is wrapped the same way but does not request controller checks.
			throw new InsightException (new PsiLogMsg("3010047", queryName, predefFileName, connPool), e);
		}
	}

	public static void execPredefinedQueryStream(String queryName, String predefFileName, String connPool,
			Hashtable parameters, List bindVars, boolean singleConn, boolean updateControllerOnErr, RetrieverRowsetsStreamInterface streamImpl) throws InsightException {

		// Built with the two extra flags (true, false), the same ones execSingleFreeQueryStream
		// uses; rows reach streamImpl through the handler and nothing is returned.
		QueriesBuilder queryBuilder = new QueriesBuilder(connPool, singleConn, true, false);
		queryBuilder.addPreDefinedRequest(queryName, //id
				queryName, //section
				null, //no description
				null, //no execute after
				predefFileName,
				null,
				parameters,
				bindVars);

		try {
			PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG, queryBuilder.toDocument(), true);
			// Authentication happens only for the "IS" and "pw-upgraded" pools; a null connPool
			// makes equals throw, and that NullPointerException is wrapped by the generic handler.
			if ( connPool.equals("IS") || connPool.equals("pw-upgraded")) {
				authenticatePool();
			}	
			
			RetrieverRowsetsStreamHandler streamHandler = new RetrieverRowsetsStreamHandler(streamImpl);
			
			queryBuilder.runRequestInFocalAndReturnStream(streamHandler);

		} catch (RetrieverException rex) {
			// Retriever and Insight errors here both request controller checks before being
			// rethrown.
			Controller.getInstance().requestToRunChecks();
			throw new InsightException (StringUtils.replaceParam("3010047", queryName, predefFileName, connPool),
				rex);
		} catch (InsightException iex) {
			Controller.getInstance().requestToRunChecks();
			throw iex;
		} catch (Exception e) {
			throw new InsightException (new PsiLogMsg("3010047", queryName, predefFileName, connPool),
				e);
		}

		return;
		
	}

	
	public static Document execSingleFreeQuery(String queryId, String queryStr) throws InsightException {
		// Passes no bind variables, -1 as rows to fetch, a 10000 time out, 0 skipped rows, the
		// "IS" pool, a single connection and a direct run.
		return execSingleFreeQuery(queryId, queryStr, null, -1, 10000, 0, "IS", true, true);
	}
	
	
	public static Document execSingleFreeQuery(String queryId, String queryStr,
		int rowsToFetch, int timeOut, int skipRows, String connPool, boolean singlConn, boolean workDBDirect) throws InsightException {
		return execSingleFreeQuery(queryId, queryStr, null,
			rowsToFetch, timeOut, skipRows, connPool, singlConn, workDBDirect);
	}

	
	@SuppressWarnings("unchecked")
	public static Document execSingleFreeQuery(String queryId, String queryStr, List bindVarList,
		int rowsToFetch, int timeOut, int skipRows, String connPool, boolean singlConn, boolean workDBDirect)
		throws InsightException {
		Document dbResponse = null;

		MetaDataBuilder metaData = new MetaDataBuilder(rowsToFetch, skipRows, timeOut);
		QueriesBuilder queryBuilder;
		// When FileQueriesBuilder is enabled it replaces the plain QueriesBuilder; both receive
		// the same free query below.
		if (FileQueriesBuilder.isEnabled()){
			queryBuilder = new FileQueriesBuilder(connPool, singlConn);
		} else {
			queryBuilder = new QueriesBuilder(connPool, singlConn);
		}
		queryBuilder.addFreeQuery(queryId, queryStr, metaData, bindVarList);
		try {
			// Only the "IS" pool authenticates and honours workDBDirect; every other pool goes
			// through sendRequestToFocal without authentication.
			if ( connPool.equals("IS") ) {
				authenticatePool();
				if ( workDBDirect ) {
					dbResponse = queryBuilder.runRequestInFocal();
				} else {
					ClientData cd = queryBuilder.sendRequestToPW( Env.get("pw-comm-milli-timeout", 1200000) ); //20 min
					dbResponse = cd.getReturnedXml();
				}
			} else {
				dbResponse = queryBuilder.sendRequestToFocal();
			}
			
			// Unlike sendRequestToDB, an error code in the response always requests checks, since
			// this path has no flag for it.
			if(doesRowsetsHasError(dbResponse)) {
				Controller.getInstance().requestToRunChecks();
			}
			
			return dbResponse;

		} catch (RetrieverException rex) {
			Controller.getInstance().requestToRunChecks();
			// Free-query failures use message 3010048 with the query id and pool, not the query
			// text.
			throw new InsightException (StringUtils.replaceParam("3010048", new String[]{queryId, connPool}), rex);
		} catch (InsightException iex) {
			Controller.getInstance().requestToRunChecks();
			throw iex;
		} catch (Exception e) {
			throw new InsightException (StringUtils.replaceParam("3010048", new String[]{queryId, connPool}), e);
		}
	}

	public static void execSingleFreeQueryStream(String queryId, String queryStr,
		int rowsToFetch, int timeOut, int skipRows, String connPool, boolean singleConn, RetrieverRowsetsStreamInterface streamImpl)
	throws InsightException 
	{
		execSingleFreeQueryStream(queryId, queryStr, null, rowsToFetch, timeOut, skipRows, connPool, singleConn, streamImpl);
	}
	
	@SuppressWarnings("unchecked")
	public static void execSingleFreeQueryStream(String queryId, String queryStr, List bindVarList,
		int rowsToFetch, int timeOut, int skipRows, String connPool, boolean singleConn, RetrieverRowsetsStreamInterface streamImpl)
		throws InsightException {
		
		QueriesBuilder queryBuilder;
		
		queryBuilder = new QueriesBuilder(connPool, singleConn, true, false);

		MetaDataBuilder metaData = new MetaDataBuilder(rowsToFetch, skipRows, timeOut);
		
		try {
			// addFreeQuery sits inside the try, so failures while building the request are wrapped
			// as well.
			queryBuilder.addFreeQuery(queryId, queryStr, metaData, bindVarList);
			if ( connPool.equals("IS")) {
				authenticatePool();
			}	
			
			RetrieverRowsetsStreamHandler streamHandler = new RetrieverRowsetsStreamHandler(streamImpl);
			
			queryBuilder.runRequestInFocalAndReturnStream(streamHandler);

		} catch (RetrieverException rex) {
			Controller.getInstance().requestToRunChecks();
			throw new InsightException (StringUtils.replaceParam("3010048", new String[]{queryId, connPool}), rex);
		} catch (InsightException iex) {
			Controller.getInstance().requestToRunChecks();
			throw iex;
		} catch (Exception e) {
			throw new InsightException (StringUtils.replaceParam("3010048", new String[]{queryId, connPool}), e);
		}

		return;
		
	}
	
	/**
	 * 
	 * @param dbResponse
	 * @param rowsetId
	 * @return A list of rows in rowset area in dbReponse
	 */
	public static List getQueryRows(Document dbResponse, String rowsetId) {
		
		// With a rowsetId the first rowset whose id attribute matches is used; a rowset lacking
		// that attribute makes equals throw NullPointerException. With a null id the first rowset
		// child of the root is used.
		Element rowset = null;
		List children;
		if ( rowsetId != null ) {
			Iterator it = dbResponse.getRootElement().getChildren("rowset").iterator();
			while ( it.hasNext() ) {
				Element e = (Element)it.next();
				if ( e.getAttributeValue("id").equals(rowsetId) ) {
					rowset = e;
					break;
				}
			}
		} else {
			rowset = dbResponse.getRootElement().getChild("rowset");
		}
		
		// A missing rowset yields a new empty list. Otherwise the list comes from JDOM's
		// getChildren and is live, so changing it changes the document.
		if(rowset != null)
			children = rowset.getChildren("row");
		else
			children = new ArrayList();
		
		return children;
	}


	/**
	 * 
	 * @param dbResponse
	 * @return The error code of the DB operation or zero if no error occurred
	 */
	public static int getQueryErrorCode(Document dbResponse) {
		// Reads error/code under the root; a missing error or code element gives 0, while
		// non-numeric code text throws NumberFormatException.
		Element rowsets = dbResponse.getRootElement();
		Element error = rowsets.getChild("error");
		if ( error != null ) {
			Element code = error.getChild("code");
			if ( code == null ) {
				return 0;
			}
			return Integer.parseInt( code.getText() );
		} else {
			return 0;
		}
	}
	
	/**
	 * 
	 * @param dbResponse
	 * @return The error message of the DB operation or empty string if no error occurred
	 */
	public static String getQueryErrorMsg(Document dbResponse) {
		Element rowsets = dbResponse.getRootElement();
		Element error = rowsets.getChild("error");
		if ( error != null ) {
			// Returns the retriever's own description; getQueryDbErrorMsg returns the external one
			// instead.
			Element desc = error.getChild("description");
			if ( desc == null ) {
				return "";
			}
			return desc.getText();
		} else {
			return "";
		}
		
	}
	
	
	/**
	 * 
	 * @param dbResponse
	 * @return The error code of the DB operation or zero if no error occurred
	 */
	public static int getQueryDbErrorCode(Document dbResponse) {
		Element rowsets = dbResponse.getRootElement();
		Element error = rowsets.getChild("error");
		if ( error != null ) {
			// Same lookup as getQueryErrorCode but reads external-code, the code reported by the
			// DB itself.
			Element code = error.getChild("external-code");
			if ( code == null ) {
				return 0;
			}
			return Integer.parseInt( code.getText() );
		} else {
			return 0;
		}
	}
	
	/**
	 * 
	 * @param dbResponse
	 * @return The error message of the DB operation or empty string if no error occurred
	 */
	public static String getQueryDbErrorMsg(Document dbResponse) {
		Element rowsets = dbResponse.getRootElement();
		Element error = rowsets.getChild("error");
		if ( error != null ) {
			// Reads external-description, with the same empty-string fallbacks as
			// getQueryErrorMsg.
			Element desc = error.getChild("external-description");
			if ( desc == null ) {
				return "";
			}
			return desc.getText();
		} else {
			return "";
		}
		
	}
	
	/**
	 * 
	 * @param dbResponse
	 * @return The number of rows affected by an operation of DB or zero if the field doesn't exist
	 */
	public static int rowCount(Document dbResponse) {
		// Any missing element along rowset/rowset-info/affected-rows, or text that is not a
		// number, lands in the catch and returns 0.
		try {
			return Integer.parseInt(
				dbResponse.getRootElement()
				.getChild("rowset")
				.getChild("rowset-info")
				.getChildText("affected-rows")
			);
		} catch(Exception e) {
			return 0;
		}
	}
	
	/**
	 * 
	 * @param dbResponse
	 * @return True if an error occurred while executing the queries in FOCAL.
	 * False otherwise.
	 */
	public static boolean doesRowsetsHasError(Document dbResponse) {
		// Looks for a rowsets child first and falls back to the root itself, so both nested and
		// flat responses are handled.
		Element rowsetsElement = dbResponse.getRootElement().getChild("rowsets");
		if(rowsetsElement == null) {
			rowsetsElement = dbResponse.getRootElement();
		}

		if(rowsetsElement == null) {
			return false;
		}

		Element errorElement = rowsetsElement.getChild("error");
		if(errorElement == null) {
			return false;
		}

		Element codeElement = errorElement.getChild("code");
		if(codeElement == null) {
			return false;
		}

		String code = codeElement.getText();
		// The text is compared as a string, so "0" means no error while any other text, even " 0"
		// with a space, counts as an error.
		return !code.equals("0");
	}
	
	/**
	 * This method returns the DB type reported by DBType, or the dbType field
	 * when DBType reports none.
	 * @return DB Type as described above.
	 */
	public static String getDBType() throws InsightException{
		// The value reported by DBType takes precedence; the static field is consulted only when
		// that value is null.
		String tmpDBtype = DBType.getPWDBType();
		if (tmpDBtype != null){
			return tmpDBtype;
		} else {
			return dbType;
		}
	}
	
	/**
	 * This method gets a query response document and returns a formatted string
	 * holding the results.
	 * @param queryResponse Document holding the query response
	 * @return Formatted string
	 */
	public static String formatQueryResponse(Document queryResponse) 
	throws Exception {
		String formattedStr = "";
		String CR = StringUtils.newLine();
		
		Element rowsets = queryResponse.getRootElement();
		Element error = rowsets.getChild("error");
		// Both the root error and the first rowset's error must exist with a code child, or a
		// NullPointerException is thrown. A nonzero top-level code returns the external
		// description, and a nonzero rowset code returns the retriever description.
		if ( !error.getChildText("code").equals("0") ) {
			return error.getChildText("external-description");
		}
		error = rowsets.getChild("rowset").getChild("error");
		if ( !error.getChildText("code").equals("0") ) {
			return error.getChildText("description");
		}
		
		List rows = rowsets.getChild("rowset").getChildren("row");
		if ( rows.size() == 0 ) {
			return "No Data Found";
		}
		// Column names of the first row form the header, each aligned to width 25. With two rows
		// the text is header, CR, then CR plus row 1 values and CR plus row 2 values, then a final
		// CR, leaving a blank line under the header.
		boolean first = true;
		for(int i=0; i < rows.size(); i++) {
			Element row = (Element)rows.get(i);
			List columns = row.getChildren();
			if (first) {
				for ( int j = 0; j < columns.size(); j++ ) {
					String msg = ((Element)columns.get(j)).getName();
					formattedStr += StringUtils.align(msg, 25);
					// first is cleared only inside the column loop, so if the first row has no
					// columns the header is attempted again on the next row.
					first = false;
				}
				formattedStr += CR;
			}
			formattedStr += CR;
			for ( int j = 0; j < columns.size(); j++ ) {
				String msg = ((Element)columns.get(j)).getText();
				// Values are trimmed before alignment, while column names are used as is.
				formattedStr += StringUtils.align(msg.trim(), 25);
			}
		}
		
		formattedStr += CR;
		return  formattedStr;
	}
	
	/**
	 * Authenticates the "pw" connection pool; throws an InsightException
	 * if the authentication fails.
	 */
	public static void authenticatePool() 
	throws InsightException {
		try {
			// Always authenticates the "pw" pool. A false result and a ConnectionPoolException
			// both become an InsightException with message 3010039.
			if(!ConnectionManager.getInstance().authenticatePool("pw")) {
				throw new InsightException(new PsiLogMsg("3010039"));
			}
		} catch(ConnectionPoolException e) {
			throw new InsightException(new PsiLogMsg("3010039"), e);
		}
	}
	
	
	public static void truncteTable(String tableName) 
		throws InsightException {
		try {
			// Uses the free-query defaults ("IS" pool, direct run). tableName goes into the SQL
			// text as is, so it must already be a valid table name.
			Document pwResponse = QueryUtil.execSingleFreeQuery( 
							"truncate " + tableName,
							"TRUNCATE TABLE " + tableName  );
			// Throws if any level of the response carries an error; that exception, like any
			// other, is wrapped with message 3010211 and the table name.
			XmlAnswer.checkNoErrorAllLevels(pwResponse.getRootElement());
			
		} catch ( Exception e ) {
			throw new InsightException(new PsiLogMsg("3010211",tableName), e);
		}
		// Reached only when no exception occurred, so the debug line is written only for a
		// successful truncate.
		PsiLog.logDebug( PsiConstants.PSI_SQL_DBG, "Table " + tableName + " truncated.");
	}
	
}
