package com.sydalia.shared.unloader;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is the main class (the entry) of Precise's Unloader Data Access
 * module (the upgrade client). It serves the Unloader module clients by
 * allowing
 * them to easily build JDBC queries and send them, with the needed parameters,
 * to
 * the Unloader module server. It is the main shared class between the
 * Unloader module
 * clients and the Unloader module server.
 * 
 */

public class QueriesBuilder {
    // message code used when sending requests
    public static final String UPGRADE_MESSAGE_CODE = "oracle-upgrade";
    // raws csv data
    public static final String STREAM_OUTPUT = "stream-output";
    // Raw data with sizes and types defined for each column
    public static final String TYPES = "types";
    // The Unloader root element
    protected Element root = null;
    // The Unloader Jdom document
    protected Document doc = null;

    /**
     * The module's logger.
     */
    protected static final Logger logger = LogService.loadLogger(
	    "com.sydalia.shared.unloader", null, "IN", "INBA", null, null,
	    false, null, null);

    /**
     * Public constructor, accepts a name of a connection pool and creates a
     * new Unloader module queries document according to the supplied argument.
     * 
     * There is no support for Type and StreamOutput.
     * 
     * @param poolName
     *            The name of the connection pool to use.
     */
    public QueriesBuilder(String poolName) {
	// Only this constructor is shown, so the root always starts with single-connection true and
	// stream-output and types both false.
	this.initRoot(poolName, true, false, false);
    }

    /**
     * Add a predefined query to the Unloader module queries document.
     * 
     * @param id
     *            The ID of the request.
     * @param queryName
     *            The name of the query.
     * @param fileName
     *            The name of the file containing the query.
     * @param metaData
     *            The query's metaData.
     * @param parameters
     *            The query's parameters
     * @param variables
     *            The query's bind variables.
     */
    public void addPreDefinedRequest(String id, String queryName,
	    String fileName, MetaDataBuilder metaData,
	    HashMap<String, String> parameters, List<BindVariable> variables) {
	// Null section and version mean neither attribute is written, since the full overload skips
	// both on a null section.
	this.addPreDefinedRequest(id, queryName, null, null, fileName,
		metaData, parameters, variables);
    }

    /**
     * Add a pre-defined query to the Unloader module queries document.
     * 
     * @param id
     *            The ID of the request.
     * @param queryName
     *            The name of the query.
     * @param sectionName
     *            The name of the section the query is under.
     * @param versionName
     *            The version of the query
     * @param fileName
     *            The name of the file containing the query.
     * @param metaData
     *            The query's metaData.
     * @param parameters
     *            The query's parameters
     * @param variables
     *            The query's bind variables.
     */
    public void addPreDefinedRequest(String id, String queryName,
	    String sectionName, String versionName, String fileName,
	    MetaDataBuilder metaData, HashMap<String, String> parameters,
	    List<BindVariable> variables) {

	// Create the predefined-request elements attributes
	Element preDefined = new Element("predefined-request").setAttribute(
		"id", id);
	// JDOM rejects a null attribute value, so queryName and fileName must be non-null or the
	// request fails here before it reaches the root.
	preDefined.setAttribute("name", queryName);
	preDefined.setAttribute("file-name", fileName);

	// The version attribute is written only when a section is given; a version passed with a null
	// section is dropped without notice.
	if (sectionName != null) {
	    preDefined.setAttribute("section", sectionName);
	    if (versionName != null)
		preDefined.setAttribute("version", versionName);
	}

	// Add the metaData
	addMetaData(preDefined, metaData);

	// Add the parameters
	addPredefinedParameters(preDefined, parameters);

	// Add the bind variable
	addBindVariables(preDefined, variables);

	// Append the predefined-request element to the root element
	root.addContent(preDefined);
    }

    /**
     * Adds the query's parameters.
     * 
     * @param request
     *            The predefined-request xml element this parameter will be
     *            added to.
     * @param parameters
     *            The parameters to add.
     */
    private void addPredefinedParameters(Element request,
	    HashMap<String, String> parameters) {
	// Null and empty maps both add no parameter elements.
	if (parameters == null)
	    return;
	if (!parameters.isEmpty()) {
	    String value = null;
	    Element param = null;
	    // HashMap iteration order is unspecified, so the parameter elements may come out in any
	    // order; a null value would be rejected by setAttribute.
	    Iterator<String> iter = parameters.keySet().iterator();
	    while (iter.hasNext()) {
		String key = iter.next();
		value = parameters.get(key);
		param = new Element("parameter");
		param.setAttribute("name", key);
		param.setAttribute("value", value);
		request.addContent(param);
	    }
	}
    }

    /**
     * Adds bind variables to the predefined-request xml element.
     * 
     * @param request
     *            The predefined-request xml element this parameter will be
     *            added to.
     * @param variables
     *            The bind variables to add.
     */
    private void addBindVariables(Element request, List<?> variables) {
	// Null or empty lists add nothing; every element must be a BindVariable, or the cast throws
	// ClassCastException.
	if (null == variables)
	    return;
	if (!variables.isEmpty()) {
	    Element variable = null;
	    BindVariable bindVar = null;
	    // Bind variables are emitted in list order, which keeps their ids next to the values in
	    // the order the caller gave them.
	    for (int counter = 0; counter < variables.size(); counter++) {
		bindVar = (BindVariable) (variables.get(counter));
		variable = new Element("bind-variable");
		variable.setAttribute("id", Integer.toString(bindVar
			.getVarID()));
		variable.setAttribute("value", bindVar.getVarValue());
		variable.setAttribute("type", bindVar.getVarType());
		request.addContent(variable);
	    }
	}
    }

    /**
     * Returns the Unloader module queries document.
     * 
     * @return A jdom Document of the unloader queries
     */
    public Document toDocument() {
	// The document is built once and cached, so requests added after the first call still land in
	// the same root and show up in the cached document.
	if (root == null)
	    return null;
	if (doc == null) {
	    doc = new Document(root);
	}
	return doc;
    }

    /**
     * Initialize the root element.
     */
    private void initRoot(String poolName, boolean singleConnection,
	    boolean outputStream, boolean types) {
	if (root == null) {
	    root = new Element("queries").setAttribute("connection-pool",
		    poolName);
	    if (singleConnection)
		root.setAttribute("single-connection", "true");
	    else
		root.setAttribute("single-connection", "false");
	    if (outputStream)
		root.setAttribute("stream-output", "true");
	    else
		root.setAttribute("stream-output", "false");
	    if (types)
		root.setAttribute("types", "true");
	    else
		root.setAttribute("types", "false");
	}
    }

    /**
     * This method adds a meta data to the end result Jdom document. It uses the
     * metaData's toElement function to create the meta data element.
     * 
     * @param addTo
     *            The Jdom element which the metaData will be added to.
     * @param metaData
     *            The MetaDataBuilder to add
     */
    private void addMetaData(Element addTo, MetaDataBuilder metaData) {
	if (metaData != null) {
	    // If metaData exists, create the element
	    Element data = metaData.toElement();
	    // If metaData produced an element, add it, otherwise dont.
	    if (null != data) {
		// toElement is called a second time here, so the element appended is a fresh one, not the
		// non-null value tested above; a builder that returns different results per call could add
		// null.
		addTo.addContent(metaData.toElement());

	    }
	}
    }

    /**
     * Sends this request to FOCAL
     * 
     * @return The returned Jdom document.
     */
    public Document sendRequestToFocal() throws UnloaderException {
	try {
	    ClientData data = new ClientData(toDocument());
	    ClientRequestor requestor = new ClientRequestor(UPGRADE_MESSAGE_CODE);
	    data = requestor.sendAndReceive(data);
	    return data.getReturnedXml();
	} catch (Exception e) {
	    throw new UnloaderException(logger.getMSGTranslation("2050119",
		    null, null), e);
	}
    }

    /**
     * Build clientData and sending it by using ClientRequestor with all the logic inside.
     * 
     * @param requestor
     *            - used to send the data.
     */
    public ClientData sendRequest(ClientRequestor requestor) throws UnloaderException {
    	// Unlike the other senders, the caller supplies the requestor and gets the whole
    	// ClientData back rather than just the XML.
    	try {
		    ClientData data = new ClientData(toDocument());
		    data = requestor.sendAndReceive(data);
		    return data;
		} catch (Exception e) {
		    throw new UnloaderException(logger.getMSGTranslation("2050119",
			    null, null), e);
		}
    }
    
    /**
     * Sends this request to PW
     */
    public ClientData sendRequestToPW() throws UnloaderException {
	try {
	    ClientData data = new ClientData(toDocument());
	    // Same message code as the FOCAL senders but routed with an extra path argument, and the
	    // full ClientData is returned.
	    ClientRequestor requestor = new ClientRequestor(UPGRADE_MESSAGE_CODE, "/product_n_code/PW/FP");
	    data = requestor.sendAndReceive(data);
	    return data;
	} catch (Exception e) {
	    throw new UnloaderException(logger.getMSGTranslation("2050119",
		    null, null), e);
	}
    }
    
    /**
     * Sends the request to FOCAL via stream and receives the response.
     * 
     * @return The input stream to read from.
     */
    public InputStream sendRequestToFocalStream() throws UnloaderException {
	// The returned stream belongs to the caller, who must read and close it.
	try {
	    ClientData data = new ClientData(toDocument());
	    ClientRequestor requestor = new ClientRequestor(UPGRADE_MESSAGE_CODE);
	    data = requestor.sendAndReceive(data);
	    return data.getReturnedInputStream();
	} catch (Exception e) {
	    throw new UnloaderException(logger.getMSGTranslation("2050119",
		    null, null), e);
	}
    }

    /**
     * Send this request to a FOCAL at a specific address
     * 
     * @param serverAddress
     *            The address of the FOCAL to send this request to.
     * @param serverPort
     *            The port of that FOCAL.
     * @return The returned Jdom document.
     */
    public Document sendRequestToServer(String serverAddress, int serverPort)
	    throws UnloaderException {
	try {
	    ClientData data = new ClientData(toDocument());
	    ClientRequestor requestor = new ClientRequestor(
		    UPGRADE_MESSAGE_CODE, serverAddress, serverPort);
	    data = requestor.sendAndReceive(data);
	    return data.getReturnedXml();
	} catch (Exception e) {
	    throw new UnloaderException(logger.getMSGTranslation("2050119",
		    null, null), e);
	}
    }
}
