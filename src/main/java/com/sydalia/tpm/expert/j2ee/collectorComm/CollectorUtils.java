/*
 * Handles the expert side of talking to collectors. It lists collector hosts with their instance
 * types from the GetHosts query, and it sends request documents to a host. It also reads an
 * instance configuration file from a server. Each send wraps a request element in a Document and
 * posts it under the je-collector-notify code to the path "/server_n_code/<host>/JC". It then
 * parses the returned stream with a builder whose external entities are turned off and checks an
 * optional error element. The three send variants differ in what they put in the request, whether
 * they return the reply, and the log level used on failure.
 */
package com.sydalia.tpm.expert.j2ee.collectorComm;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.tpm.expert.shared.ServerNameAndType;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.RequestParser;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class CollectorUtils 
{
    /**
     * Query run without parameters; each row gives a host name and an instance type.
     */
    private static final String GET_HOSTS_LIST_PDQ = "GetHosts";
    private static final String HOST_NAME_FIELD = "HOST_NAME";
    private static final String INSTANCE_TYPE_FIELD = "INST_TYPE";
    

    public static final String JE_COLLECTOR_NOTIFY_CODE = "je-collector-notify";
    public static final String DN_COLLECTOR_NOTIFY_CODE = "ds-collector-notify";
    public static final String JE_COLLECTOR_LISTENER_CODE = "JC";
    public static final String DN_COLLECTOR_LISTENER_CODE = "DS";
    
    public static List<ServerNameAndType> getJEandDNCollectorsList() throws PssInternalException
    {
    	QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
    	queryBuilder.addPreDefinedRequest(GET_HOSTS_LIST_PDQ, GET_HOSTS_LIST_PDQ, 
				                          "tp_je_predefined_queries.xml", null, null, null);
    	Document doc = queryBuilder.runRequestInFocal();

		if (RequestParser.getErrorCode(doc.getRootElement()) != 0) {
			FpLogger.getLogger().severe("7020053", "Error getting collector list", null);
			throw new PssInternalException("Unable to run predefined query " + GET_HOSTS_LIST_PDQ);
		}
		
		Element rowsets = doc.getRootElement();
		Element rowset = rowsets.getChild("rowset");
		
		List<Element> rows = XmlUtility.getChildren(rowset, "row");
		List<ServerNameAndType> collectorList = new LinkedList<ServerNameAndType>();
		for (Element row : rows)
		{
			// One entry per row, kept in row order; a missing column gives a null field.
			collectorList.add(new ServerNameAndType(row.getChildText(HOST_NAME_FIELD), row.getChildText(INSTANCE_TYPE_FIELD)));
		}
    	
		return collectorList;
    }
    
    /**
     * Creates a SAX builder that does not resolve external entities.
     */
    private static SAXBuilder createSafeBuilder()
    {
    	// Each call builds a new builder, and every send method parses the collector's reply
    	// through it.
    	SAXBuilder builder = new SAXBuilder();
    	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	return builder;
    }
    
    /**
     * Sends the request and returns nothing; every failure, including an unreadable reply, is only
     * logged, so the caller cannot tell whether the collector was reached.
     */
    public static void sendRequestToCollector(String requestId, String collectorHostName) 
    {
    	try {
	    	// The message carries only the request id as an attribute; the collector is expected
	    	// to act on the id alone.
	    	Element root = new Element("request");
	    	root.setAttribute("id", requestId);
	    	Document notifyMsg = new Document(root);
	
			ClientData clientData = new ClientData(notifyMsg);
			ClientRequestor requestor = new ClientRequestor(JE_COLLECTOR_NOTIFY_CODE, 
					"/server_n_code/" + collectorHostName + "/" + JE_COLLECTOR_LISTENER_CODE);
			clientData = requestor.sendAndReceive(clientData);
			InputStream inputStream = clientData.getReturnedInputStream();
			
			Document response = createSafeBuilder().build(inputStream);
			Element error = response.getRootElement().getChild("error");
			// A reply with no error element, or with code "0", counts as success and is not
			// logged.
			if (error != null && !error.getChildText("code").equals("0"))
			{
				FpLogger.getLogger().severe("-1", "Problem notifying collector " + collectorHostName + " about " +
						requestId + " request. Error description : " + error.getChildText("description"), null);
			}
    	}
    	catch (Exception e) 
    	{
    		FpLogger.getLogger().severe("7020054", "Failed to notify collector " + collectorHostName + " about " +
    				requestId + " request", new String[] {collectorHostName, requestId}, e);
    	}
    	
    }
    
    
    /**
     * Names and values are paired by index, so paramsValues must be at least as long as
     * paramNames. For example names ["a","b"] and values ["1","2"] give <request
     * id=".."><a>1</a><b>2</b></request>.
     */
    public static Document sendRequestToCollectorWithParams(String requestId, String collectorHostName, String [] paramNames, String [] paramsValues)
    {
       	try {
	    	Element root = new Element("request");
        	root.setAttribute("id", requestId);
        	for (int i = 0; i < paramNames.length; i++) {
        		root.addContent(new Element(paramNames[i]).setText(paramsValues[i]));
        	}
	    	Document notifyMsg = new Document(root);
	
			ClientData clientData = new ClientData(notifyMsg);
			ClientRequestor requestor = new ClientRequestor(JE_COLLECTOR_NOTIFY_CODE,
        	"/server_n_code/" + collectorHostName + "/" + JE_COLLECTOR_LISTENER_CODE);
			clientData = requestor.sendAndReceive(clientData);
			InputStream inputStream = clientData.getReturnedInputStream();
			
			Document response = createSafeBuilder().build(inputStream);
			Element error = response.getRootElement().getChild("error");
			// Logs only when the code is nonzero and a description is present, but the reply is
			// returned either way, so callers must inspect its error element themselves.
			if (error != null && !error.getChildText("code").equals("0") && !error.getChildText("description").equals("")) {
        		FpLogger.getLogger().severe("-1", "Problem notifying collector " + collectorHostName + " about " +
        				requestId + " request. Error description : " + error.getChildText("description"), null);
        	}
        	
        	return response;
	    } catch (Exception e) {
	    	FpLogger.getLogger().severe("7020054", "Failed to notify collector " + collectorHostName + " about " +
	    				requestId + " request", new String[] {collectorHostName, requestId}, e);
	    	// On any exception a UI error document with code 132 is returned instead of throwing,
	    	// so callers always get a Document.
	    	return RequestParser.buildErrorResponseForUI(132, "Failed to notify collector " + collectorHostName + " about " +
    				requestId + " request");
		}
    }
    
    /**
     * The caller builds the whole request root, and its id attribute is read only for logging. The
     * root must not already have a parent, since JDOM refuses to attach it to the new Document;
     * that exception is caught and becomes the error response below.
     */
    public static Document sendRequestToCollectorWithContent(String collectorHostName, Element requestRoot)
    {
    	// Declared outside the try so the catch can log it; it stays null if the failure happens
    	// before the attribute is read.
    	String requestId = null;
    	try {
    		requestId = requestRoot.getAttributeValue("id");
			Document notifyMsg = new Document(requestRoot);

			ClientData clientData = new ClientData(notifyMsg);
			ClientRequestor requestor = new ClientRequestor(JE_COLLECTOR_NOTIFY_CODE,
        	"/server_n_code/" + collectorHostName + "/" + JE_COLLECTOR_LISTENER_CODE);
			clientData = requestor.sendAndReceive(clientData);
			InputStream inputStream = clientData.getReturnedInputStream();
			
			Document response = createSafeBuilder().build(inputStream);
			Element error = response.getRootElement().getChild("error");
			// Skips logging for an empty code as well as for "0"; problems are logged at warning
			// level, not severe as in the other send methods.
			if (error != null && !error.getChildText("code").equals("0") && !error.getChildText("code").equals("")) {
        		FpLogger.getLogger().warning("-1", "Problem notifying collector " + collectorHostName + " about " +
        				requestId + " request. Error description : " + error.getChildText("description"), null);
        	}
        	
        	return response;
	    } catch (Exception e) {
	    	// Logged at warning level, not severe.
	    	FpLogger.getLogger().warning("7020054", "Failed to notify collector " + collectorHostName + " about " +
	    				requestId + " request", new String[] {collectorHostName, requestId}, e);
	    	return RequestParser.buildErrorResponseForUI(132, "Failed to notify collector " + collectorHostName + " about " +
    				requestId + " request");
		}
    }
    
	/**
	 * Gets a file from a server and builds an XML doc from it
	 * @param serverName The server name, used to decide which collector to bring the file from. 
	 * @param instanceName The instance whose config directory holds the file
	 * @param fileName The file name inside the instance config directory
	 * @return The root element of the file, or null if it doesn't exist or can't be read
	 */
	public static Element getCollectorFile(String serverName, String instanceName, String fileName){
		Element rootElm = null;
		try {
			FilesHandler filesHandler = new FilesHandler(serverName);
			// Path relative to the collector's file root, for example
			// "products/j2ee/config/inst1/x.xml" for instance "inst1" and file "x.xml".
			String instrumentFilePath = "products/j2ee/config/" + instanceName + "/" + fileName;
			// A missing file returns null without any log entry, the same result as a read
			// failure.
			if (true == filesHandler.fileExists(instrumentFilePath))
			{
				String content = filesHandler.getFileContent(instrumentFilePath);
				XmlBuilder xmlBuilder = XmlBuilder.loadString(content);
				rootElm = xmlBuilder.getRoot();
			}
			
		} catch (PssInternalException e) {
			FpLogger.getLogger().severe("-1", "Failed get file from server:"+ serverName + 
					"instance name:" +instanceName, null, e);
		} 
		
		return rootElm;
	}

}
