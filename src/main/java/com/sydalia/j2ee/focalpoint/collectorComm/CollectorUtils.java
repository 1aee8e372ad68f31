/*
 * Talks to collectors through the client requestor: it lists collector hosts with a predefined
 * query, sends notification or content requests to one host's collector, fetches JVM statuses, and
 * reads instance config files from a server. Each collector call builds a request document and
 * sends it to /server_n_code/<host>/JC under the notify code. It then parses the reply stream with
 * SAX and checks an optional error child, where code "0" means success. The notify variants log
 * failures, and those that return a document hand back an error response instead of throwing; the
 * statuses fetch and the host listing throw instead.
 */
package com.sydalia.j2ee.focalpoint.collectorComm;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.utils.RequestParser;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class CollectorUtils
{
    private static final String GET_HOSTS_LIST_PDQ = "GetHosts";

    private static final String HOST_NAME_FIELD = "HOST_NAME";

    private static final String COLLECTOR_NOTIFY_CODE = "je-collector-notify";

    public static final String COLLECTOR_LISTENER_CODE = "JC";

    /**
     * Runs PDQ to gets the list of the collectors installed currently in the system.
     * 
     * @return List of strings containing the names of the collectors.
     * 
     * @throws PssInternalException 
     */
    public static List<String> getCollectorsList()
            throws PssInternalException {
        // Runs PDQ
        QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
        // Registers the GetHosts predefined query from in_je_predefined_queries.xml, which
        // runRequestInFocal then executes.
        queryBuilder.addPreDefinedRequest(GET_HOSTS_LIST_PDQ, GET_HOSTS_LIST_PDQ,
                "in_je_predefined_queries.xml", null, null, null);
        Document doc = queryBuilder.runRequestInFocal();
        // A nonzero error code on the root aborts with an exception, so callers get either the
        // full list or nothing.
        if (RequestParser.getErrorCode(doc.getRootElement()) != 0)
        {
            FpLogger.getLogger().severe("-1", "Error in adaptive process", null);
            throw new PssInternalException("Unable to run predefined query "+GET_HOSTS_LIST_PDQ);
        }

        Element rowsets = doc.getRootElement();
        Element rowset = rowsets.getChild("rowset");
        // Each row of the first rowset adds its HOST_NAME text, in row order; a row without that
        // field adds a null entry.
        List<Element> rows = XmlUtility.getChildren(rowset, "row");
        List<String> collectorList = new LinkedList<String>();
        for (Element row : rows)
        {
       	 collectorList.add(row.getChildText(HOST_NAME_FIELD));
        }
        return collectorList;
    }
    
    /**
     * Sends request to collector.
     * 
     * @param requestID - id of the request to send
     * @param collectorHostName - name of the collector to send the request to
     */
    public static void sendRequestToCollector(String requestID, String collectorHostName)
    {
        // Nothing is returned: errors reported by the collector and transport or parse exceptions
        // both end only in a log entry.
        try
        {

            // The message is a bare request element whose id attribute is its only payload.
            Element root = new Element("request");
            root.setAttribute("id", requestID);
            Document notifyMsg = new Document(root);
            
            ClientData clientData = new ClientData(notifyMsg);
            ClientRequestor requestor = new ClientRequestor(COLLECTOR_NOTIFY_CODE, "/server_n_code/" + collectorHostName
                    + "/" + COLLECTOR_LISTENER_CODE);
            
            clientData = requestor.sendAndReceive(clientData);
            
            InputStream inputStream = clientData.getReturnedInputStream();
            Document response = new SAXBuilder().build(inputStream);
            Element error = response.getRootElement().getChild("error");
            // Any code other than "0" is logged, even when the description is empty; a reply with
            // no error child counts as success.
            if (error != null && !error.getChildText("code").equals("0"))
            {
                FpLogger.getLogger()
                        .severe("-1",
                        		"Problem notifying collector " + collectorHostName + " about " + requestID + " request. Error description : "
                                 + error.getChildText("description"), null);
            }
        }
        catch (Exception e)
        {
            FpLogger.getLogger()
                    .severe("-1",
                    		"Failed to notify collector " + collectorHostName + " about " + requestID + " request", null, e);
        }
    }
    /**
     * Like sendRequestToCollector, but adds one child per parameter and returns the collector's
     * reply document, or an error document on failure.
     */
    public static Document sendRequestToCollectorWithParams(String requestID, String collectorHostName, String[] paramNames ,
												   String[] paramsValues)
	{
		Document response;

	    try
	    {

		    Element root = new Element("request");
		    root.setAttribute("id", requestID);
		    // Names and values are paired by index, so paramsValues needs at least as many entries
		    // as paramNames; names {"a","b"} with values {"1","2"} give the children <a>1</a> and
		    // <b>2</b>.
		    for(int i=0; i< paramNames.length; i++)
		    {
		    	root.addContent(new Element(paramNames[i]).setText(paramsValues[i]));
		    }

		    Document notifyMsg = new Document(root);

		    ClientData clientData = new ClientData(notifyMsg);
		    ClientRequestor requestor = new ClientRequestor(COLLECTOR_NOTIFY_CODE, "/server_n_code/" + collectorHostName
		            + "/" + COLLECTOR_LISTENER_CODE);

		    clientData = requestor.sendAndReceive(clientData);

		    InputStream inputStream = clientData.getReturnedInputStream();
		    response = new SAXBuilder().build(inputStream);
		    Element error = response.getRootElement().getChild("error");
		    // Here an error is logged only when its code is not "0" and its description is
		    // non-empty. The reply is returned either way, so the caller must still inspect it.
		    if (error != null && !error.getChildText("code").equals("0") && !error.getChildText("description").equals(""))
		    {
		        FpLogger.getLogger()
		                .severe("-1",
		                		"Problem notifying collector " + collectorHostName + " about " + requestID + " request. Error description : "
		                                 + error.getChildText("description"), null);
		    }
		    
		    return response;
		}
		catch (Exception e)
		{
		    FpLogger.getLogger()
		            .severe("-1",
		            		"Failed to notify collector " + collectorHostName + " about " + requestID + " request", null, e);
		    
		    // Any exception yields an error response with code 132 and the same message as the
		    // log, so callers receive a document rather than an exception.
		    return RequestParser.buildErrorResponseForUI(132,"Failed to notify collector " +
		    collectorHostName + " about " + requestID + " request");
		}
	}
    /**
     * Sends a request element built by the caller as the root of a new document, and takes the
     * request id from its id attribute for logging only.
     */
    public static Document sendRequestToCollectorWithContent(String collectorHostName, Element requestRoot)
    {
        // Declared outside the try so the catch can name the request; it stays null if the failure
        // comes before the attribute is read.
        String requestID = null;
        Document response;
        try
        {
            requestID = requestRoot.getAttributeValue("id");
            // A JDOM element can belong to only one parent, so requestRoot must not already be
            // attached to another document or element.
            Document notifyMsg = new Document(requestRoot);
            
            ClientData clientData = new ClientData(notifyMsg);
            ClientRequestor requestor = new ClientRequestor(COLLECTOR_NOTIFY_CODE, "/server_n_code/" + collectorHostName
                    + "/" + COLLECTOR_LISTENER_CODE);
            
            clientData = requestor.sendAndReceive(clientData);
            
            InputStream inputStream = clientData.getReturnedInputStream();
            response = new SAXBuilder().build(inputStream);
            Element error = response.getRootElement().getChild("error");
            // This variant logs only when the code is neither "0" nor empty; the description is
            // not checked.
            if (error != null && !error.getChildText("code").equals("0") && !error.getChildText("code").equals(""))
            {
                FpLogger.getLogger()
                        .severe("-1",
                        		"Problem notifying collector " + collectorHostName + " about " + requestID + " request. Error description : "
                                 + error.getChildText("description"), null);
            }
            
            return response;
        }
        catch (Exception e)
        {
            FpLogger.getLogger()
                    .severe("-1",
                    		"Failed to notify collector " + collectorHostName + " about " + requestID + " request", null, e);
            return RequestParser.buildErrorResponseForUI(132,"Failed to notify collector " + collectorHostName + " about " +
            		requestID + " request");        
            }
    }
    
    /**
     * Issues a request to the passed collector requesting for JVM statuses
     * and returns the response.
     * @param collectorHostName the name of the Collector to send the request to
     * @return the "statuses" node of the response (contains the JVM statuses) 
     * @throws Exception
     */
    public static Element getJvmStatusesFromCollector(String collectorHostName)
            throws Exception
    {
        Element statusesNode = null;
        
        // The request carries the fixed id get-statuses and no other content.
        Element root = new Element("request");
        root.setAttribute("id", "get-statuses");
        Document notifyMsg = new Document(root);
        ClientData clientData = new ClientData(notifyMsg);
        ClientRequestor requestor = new ClientRequestor(COLLECTOR_NOTIFY_CODE,
                "/server_n_code/" + collectorHostName + "/"
                        + COLLECTOR_LISTENER_CODE);
        clientData = requestor.sendAndReceive(clientData);
        InputStream inputStream = clientData.getReturnedInputStream();
        Document response = new SAXBuilder().build(inputStream);
        Element error = response.getRootElement().getChild("error");
        // Unlike the notify methods, an error code other than "0" is raised as an exception that
        // carries the collector's description.
        if (error != null && !error.getChildText("code").equals("0"))
        {
            String errMsg = "Request for getting JVM statuses from collector " + collectorHostName + " returned error " +
            		"response with the following description: " + error.getChildText("description");
            
            throw new PssInternalException(errMsg);
        }
        Element responseRoot = response.getRootElement();
        if (responseRoot != null)
        {
            // Returns null when the reply has no statuses child; JvmStatusManager treats a null
            // result as nothing to update.
            statusesNode = responseRoot.getChild("statuses");
        }
        else
        {
            String errMsg = "Invalid JVM-s statuses response was received from collector " + collectorHostName + ": (empty root node)";
            
            throw new PssInternalException(errMsg);
        }
        return statusesNode;
    }
    
    /**
     * Reads a configuration file of the given instance from the given server.
     * 
     * @param serverName the server to read the file from
     * @param instanceName the instance whose config folder holds the file
     * @param fileName the file to read
     * @return the root element of the file, or null if it does not exist or could not be read
     */
    public static Element getCollectorFile(String serverName, String instanceName, String fileName)
    {
    	Element rootElm = null;
    	try 
    	{
    		FilesHandler filesHandler = new FilesHandler(serverName);
    		// For example, instance "inst1" and file "x.xml" give the path
    		// products/j2ee/config/inst1/x.xml on the named server.
    		String instrumentFilePath = "products/j2ee/config/" +  instanceName + "/" + fileName;
			// A missing file is not an error: rootElm stays null and nothing is logged.
			if (filesHandler.fileExists(instrumentFilePath))
			{
				String content = filesHandler.getFileContent(instrumentFilePath);
				XmlBuilder xmlBuilder = XmlBuilder.loadString(content);
				rootElm = xmlBuilder.getRoot();
			}
    	} 
    	catch (PssInternalException e) 
    	{
    		// Only PssInternalException is caught here; the failure is logged and null is
    		// returned, the same as for a missing file.
    		FpLogger.getLogger().severe("-1", "Failed get file from server:"+serverName +
    				"instance name:"+instanceName, null, e);			
    	}
    	return rootElm;
    }
}
