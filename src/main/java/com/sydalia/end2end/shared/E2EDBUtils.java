/*
 * Runs database queries through the shared query-retrieval library and returns the row elements of
 * the XML answer. Each public method builds a QueriesBuilder holding one request under ID "1",
 * either a predefined query read from a file or a free query text. It then sends the request and
 * hands the returned document to parseQueryReponse. That method rejects a null or error answer and
 * returns the row children of the rowset, or null when there is no rowset. The logger argument may
 * be null throughout.
 */
package com.sydalia.end2end.shared;

import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class E2EDBUtils {
	/**
	 * Sends the predefined query directly with sendRequestToFocal, using the given connection
	 * pool.
	 */
	public static List<Element> executePredefinedQuery(String queryName, String predefinedQueriesFileName, 
			String connectionPoolStr, Hashtable<String, String> params, AppLogger logger) throws Exception {
		QueriesBuilder qb = prepareQueriesBuilderForQuery(queryName, predefinedQueriesFileName, connectionPoolStr, 
				params, logger);
		
		Document doc = qb.sendRequestToFocal();
		return parseQueryReponse(doc, logger);
	}
	
	/**
	 * Uses the fixed pool name "pw" and sends through a ClientRequestor whose path is
	 * "/product_n_code/" followed by the clientRequestor argument.
	 */
	public static List<Element> executeQueryViaClientRequestor(String queryName, String predefinedQueriesFileName, 
				String clientRequestor, Hashtable<String, String> params, AppLogger logger) throws Exception {
		QueriesBuilder qb = prepareQueriesBuilderForQuery(queryName, predefinedQueriesFileName, 
				E2EConstants.CONNECTION_POOL_PW, params, logger);	
		ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", "/product_n_code/" + clientRequestor);
		Document doc = qb.sendRequest(requestor).getXml();
		return parseQueryReponse(doc, logger);
	}
	
	/**
	 * Wraps the query text as a free query with empty metadata under request ID "1".
	 */
	public static List<Element> executeFreeQuery(String query, String connectionPoolStr, AppLogger logger) throws Exception {
		if(logger != null) {
			logger.fine("running query '" + query + "' using connection pool '" + connectionPoolStr + "'");
		}
		QueriesBuilder qb = new QueriesBuilder(connectionPoolStr, true);
		qb.addFreeQuery("1", query, new MetaDataBuilder());
		Document doc = qb.sendRequestToFocal();
		return parseQueryReponse(doc, logger);
	}
	
	/**
	 * Returns null, not an empty list, when the answer has no rowset, so callers must handle both
	 * null and an empty list.
	 */
	private static List<Element> parseQueryReponse(Document responseDoc, AppLogger logger) throws Exception {
		//check reponse
		if(responseDoc == null) {
			throw new Exception("Null document has been returned by PW");
		}
		
		try {
			// On an error at any level, the whole document is logged as severe before the
			// exception is rethrown unchanged.
			XmlAnswer.checkNoErrorAllLevels(responseDoc.getRootElement());
		} catch (XMLAnswerException ex) {
			if(logger != null) {
				logger.severe("9550106", "Invalid reponse from query", XmlUtility.getDocumentAsString(responseDoc));
			}
			throw ex;
		}
		
		if(responseDoc.getRootElement().getChild("rowset") == null) {
			return null;
		}

		// The level check avoids serializing the whole document when fine output is disabled.
		if(logger != null && logger.isDebugLevelFine()) {
			logger.fine("request returned: '" + XmlUtility.getDocumentAsString(responseDoc) + "'");
		}
		
		//rows of the returned rowset
		List<Element> listRaws = responseDoc.getRootElement().getChild("rowset").getChildren("row");
		
		return listRaws;
	}

	private static QueriesBuilder prepareQueriesBuilderForQuery(String queryName, String predefinedQueriesFileName, 
			String connectionPoolStr, Hashtable<String, String> params, AppLogger logger) throws Exception {
		String paramsLogString = "";
		// Parameters appear in the log only when present. With {id=5} the text reads running query
		// 'q' with params '{id=5}' from file ...
		if(params != null && params.size() != 0) {
			paramsLogString = "' with params '" + params.toString();
		}
		
		if(logger != null) {
			logger.fine("running query '" + queryName + paramsLogString + "' from file '" + predefinedQueriesFileName + 
					"' using connection pool '" + connectionPoolStr + "'");
		}
		
		QueriesBuilder qb = new QueriesBuilder(connectionPoolStr, true);
		qb.addPreDefinedRequest("1", queryName, predefinedQueriesFileName, null, params, null);
		return qb;
	}
}
