/*
 * Runs database queries through a `QueriesBuilder` and returns the "row" elements of the reply.
 * Predefined queries go through `prepareQueriesBuilderForQuery` and are sent either to the focal
 * point or through a `ClientRequestor`. Free SQL goes straight to the focal point. All three paths
 * check the reply in `parseQueryReponse`.
 */
package com.sydalia.ifweb.upgrade.updates.agent;

import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class E2EDBUtils
{
    static public List<Element> executePredefinedQuery(String queryName, String predefinedQueriesFileName, String connectionPoolStr,  Hashtable<String,String> params, InterfaceUpdateClassUtilities utilities) throws Exception
    {
        QueriesBuilder qb = prepareQueriesBuilderForQuery(queryName,predefinedQueriesFileName, connectionPoolStr, params, utilities);
        Document doc = qb.sendRequestToFocal( );
        
        return parseQueryReponse(doc, utilities);
    }

    static public List<Element> executeQueryViaClientRequestor(String queryName, String predefinedQueriesFileName, String clientRequestor, Hashtable<String,String> params, InterfaceUpdateClassUtilities utilities) throws Exception
    {
        // This path always uses the fixed pool "pw" and ignores any pool the caller might want.
        // The requestor path is "/product_n_code/" followed by the given name.
        String connectionsPoolStr = "pw";
        
        // prepare Q-builder
        QueriesBuilder qb = prepareQueriesBuilderForQuery(queryName,predefinedQueriesFileName, connectionsPoolStr, params, utilities);
        
        // send request
        ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", "/product_n_code/" + clientRequestor);
        Document doc = qb.sendRequest(requestor).getXml();
        
        // parse response and return
        return parseQueryReponse(doc, utilities);
    }
    
    
    static public List<Element> executeFreeQuery(String query, String connectionPoolStr, InterfaceUpdateClassUtilities utilities) throws Exception
    {
    	QueriesBuilder qb = new QueriesBuilder(connectionPoolStr, true);
        // The request id "1" is fixed, so each builder carries exactly one query.
        qb.addFreeQuery("1",  query, new MetaDataBuilder());
        Document doc = qb.sendRequestToFocal( );
        return parseQueryReponse(doc, utilities);
    }
    
    /**
     * Throws if the document is null or carries an error at any level, and returns null rather
     * than an empty list when the reply has no "rowset". Callers must check for null before they
     * iterate.
     */
    static private List<Element> parseQueryReponse(Document responseDoc, InterfaceUpdateClassUtilities utilities) throws Exception
    {
        if (responseDoc==null)
        {
        	throw new Exception("Null document has been returned by PW");
        }
        
        try
		{
			XmlAnswer.checkNoErrorAllLevels(responseDoc.getRootElement());
		}
		catch (XMLAnswerException ex)
		{
			// `utilities` may be null. In that case the error is rethrown without logging the
			// response.
			if (utilities!=null)
				utilities.logMessage("Invalid reponse from query: " + new XMLOutputter().outputString(responseDoc));

			throw ex;
		}
        
        if (responseDoc.getRootElement().getChild("rowset")==null)
        {
            return null;
        }
        return responseDoc.getRootElement().getChild("rowset").getChildren("row");
    }

    // -----------------------------------------------------------------------------
    static private QueriesBuilder prepareQueriesBuilderForQuery(String queryName, String predefinedQueriesFileName, String connectionPoolStr, Hashtable<String, String> params, InterfaceUpdateClassUtilities utilities) throws Exception
    //-----------------------------------------------------------------------------
    {
        String paramsLogString = "";
        if ((params != null) && (params.size() != 0))
        {
            paramsLogString = "' with params '" + params.toString();
        }
        
        // prepare Q-builder
        QueriesBuilder qb= new QueriesBuilder(connectionPoolStr,true);
        // Each predefined request also uses id "1". `params` may be null or empty and is passed
        // through unchanged.
        qb.addPreDefinedRequest("1", queryName, predefinedQueriesFileName, null ,params, null);
    
        return qb;
    
    }
}
