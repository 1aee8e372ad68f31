package com.sydalia.pulse.pulsepoint.requestsHandler;

import com.sydalia.pulse.pulsepoint.RBDException;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pulse.pulsepoint.XmlMessage;
import com.sydalia.pulse.pulsepoint.sampler.IdIdNodePropertySet;
import com.sydalia.pulse.pulsepoint.sampler.IdTypeNodePropertySet;
import com.sydalia.pulse.pulsepoint.sampler.NameTypeNodePropertySet;
import com.sydalia.pulse.pulsepoint.sampler.NodeKey;
import com.sydalia.pulse.pulsepoint.sampler.Nodes;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
* Resample By Demand (RBD).
* <br><br>
* The representative of the resample by demand (RBD) request handler in the InformPoint.<br><br>
* This class is registered to the server classes objects in the InformPoint.<br>
* Represent the functionality of a resample by demand request handler in the InformPoint.<br>
* Obtain the RBD request from an external server.<br>
* Transmit the request to the receiving sampler which will handle it in the future.
*
* @see ServerClassDataInterface
* @see ServerClassInterface
*/
public class ResampleByDemandServ implements ServerClassInterface {
    /**
     * Handle to the  LogServices object.
     */
    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.requestsHandler", "PU",
            "PUPNT", true);
    /**
     * Handle to the Request object which implement the request interface.
     * The Request implemented in the InformPoint.
     *
     * @see Requester
     */
    private static Requester requester;

    /**
     * Set the request object of this server class to be the given request object.<br>
     * The request object is the object which handle the incoming requests of the InformPoint.
     *
     * @param newRequester The new request object to be used by this server class.
     *
     * @see Requester
     */
    public static void setRequester(Requester newRequester) {
        // The field is static, so the last call wins for every instance of this class;
        // serverClassFunction uses it without a null check.
        requester = newRequester;
    }

    //|3502002-2-There is no input for RBD.| None.
    //|3502003-1-Incoming RBD is| XML - RBD request.
    //|3502004-2-Can't get the product code of the RBD| Pulse XML - No product code.
    //|3502005-2-In the RBD from the product the request is missing the| Pulse XML - No request type.
    //|3502006-2-In the RBD from the product not all of the necessary parameters are sent -| Pulse XML - No necessary parameters of: instance id-(), agent id()--,--.
    //|3502007-2-In the RBD from the product not all of the necessary parameters are sent -| Pulse XML - No necessary parameters of: instance id-(), agent type()--,--.
    //|3502008-2-In the RBD from the product not all of the necessary parameters are sent -| Pulse XML - No necessary parameters of: instance name-(), instance server-(), agent type()--,--.
    //|3502009-2-An unknown type of request-() was received for RBD| Pulse XML - Unknown request type.
    //|3502010-1-Sending the RBD response -| RBD response.
    //|3502011-2-Exception in handling the RBD| Pulse XML.

    /**
     * This method obtain the RBD request.
     *
     * @param data The input/output of the server class.
     *
     * @exception Exception Can't handle the given request.
     *
     * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction(com.sydalia.shared.util.communication.ServerClassDataInterface)
     */
    @Override
    public void serverClassFunction(ServerClassDataInterface data) throws Exception {
        // The result error and description of the request
        String rowsetsErrorCode = "0";
        // These overall values are overwritten by the last failing request, so the response header
        // reports only the most recent error, not the first.
        String rowsetsDescription = "no error";
        String productCode = null;

        // Read the XMl data
        String xmlIn = Util.readDataStream(data);

        // Make sure the received is not null
        if (null == xmlIn) {
            // A null input ends the call with a single "704" response and no rowsets; the product
            // is reported as "NONE" because none could be read.
            rLogger.log(LogServices.WARNING, "3502002");

            writeResponse(data, "NONE", "resample-by-demand", "704", "No Input was found in the request", "");

            return;
        }

        // Trimming drops leading whitespace, which the XML parser would reject before the prolog.
        xmlIn = xmlIn.trim();

        // Build the document
        if (rLogger.finerActive())
            rLogger.finer("3502003: A new RBD request received to InformPoint:" + xmlIn);

        // The parser settings below stop the request from pulling in outside files or DTDs while
        // it is parsed; malformed XML still throws out of this method.
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities or DTDs of incoming requests
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The trimmed string is encoded as UTF-8 so that the bytes handed to the parser match the
        // encoding used for every response.
        Document xmlDoc = builder.build(new ByteArrayInputStream(xmlIn.getBytes("UTF-8")));
        Element xmlRootElement = xmlDoc.getRootElement();
        // Get product from buffer
        productCode = xmlRootElement.getAttributeValue("product");

        // Make sure the product code was received
        if (productCode == null) {
            // Without a product attribute no request is processed, and the response goes out under
            // "NONE" rather than under a product code.
            rLogger.log(LogServices.WARNING, "3502004", new Object[] {xmlIn});
            writeResponse(data, "NONE", "resample-by-demand", "704",
                    "Error getting the product code in the resample by demand request.\n incomming request:" + xmlIn, "");

            return;
        }
        // Rowsets from every request are appended here in order, so the response lists one rowset
        // per request element, errors included.
        String rowset = "";

        // Declare local variables
        List<?> xmlRequestList = xmlRootElement.getChildren("request");

        // An empty request list sends a response with error code "0" and no rowsets.
        for (int i = 0; i < xmlRequestList.size(); i++) {
            Element xmlRequestElement = (Element) xmlRequestList.get(i);

            // Set default values;
            String agentId = "";
            String metricId = "";
            String agentType = "";
            String instanceId = "";
            String instanceName = "";
            String instanceServer = "";

            // The id of the specific request
            // An empty request id is allowed
            String requestId = xmlRequestElement.getAttributeValue("id");

            // A missing id becomes an empty string, so the error rowset can still be built for
            // that request.
            if (requestId == null) {
                requestId = "";
            } // end if

            // Declare local variables
            String requestType = xmlRequestElement.getAttributeValue("type");

            // A missing type adds an error rowset but does not stop the loop; later requests are
            // still handled.
            if (requestType == null) {
                rLogger.log(LogServices.WARNING, "3502005", new Object[] {xmlIn, productCode});

                rowsetsErrorCode = "704";
                rowsetsDescription = "Error getting the request type in the resample by demand request.\n incomming request:"
                        + xmlIn;

                // Build an error rowset
                rowset = rowset + XmlMessage.buildRowsetXML(requestId, rowsetsErrorCode, rowsetsDescription);
            } // end if
            else {
                // Local declare
                NodeKey key;

                // Handle this request
                if (requestType.equals("id-id")) {
                    // Get the instance and the IC agent
                    instanceId = XmlUtility.getChildTextWithDefault(xmlRequestElement, "instance-id", "");
                    // A missing child element is read as an empty string, so it adds an error
                    // rowset below instead of aborting the whole call.
                    agentId = XmlUtility.getChildTextWithDefault(xmlRequestElement, "installation-id", "");
                    metricId = XmlUtility.getChildTextWithDefault(xmlRequestElement, "metric-id", "");

                    // Check for incoming error
                    if (instanceId.equals("") || agentId.equals("") || metricId.equals("")) {
                        rLogger.log(LogServices.WARNING, "3502006",
                                new Object[] {instanceId, agentId, metricId, xmlIn, productCode});

                        rowsetsErrorCode = "704";
                        rowsetsDescription = "Error getting the incomming parameters of the resample by demand request.\nInstance id ("
                                + instanceId + ") agent id (" + agentId + "), metric id (" + metricId
                                + ").\nIncomming request:" + xmlIn;

                        rowset = rowset + XmlMessage.buildRowsetXML(requestId, rowsetsErrorCode, rowsetsDescription);
                        continue;
                    } // end if

                    // Fill in the appropriate key
                    key = new IdIdNodePropertySet(instanceId, agentId);
                } // end if
                else if (requestType.equals("id-type")) {
                    // Get the instance and the IC agent
                    instanceId = XmlUtility.getChildTextWithDefault(xmlRequestElement, "instance-id", "");
                    agentType = XmlUtility.getChildTextWithDefault(xmlRequestElement, "installation-type", "");
                    metricId = XmlUtility.getChildTextWithDefault(xmlRequestElement, "metric-id", "");

                    // Same rule as for "id-id", but the agent is identified by its type instead of
                    // its id.
                    if (instanceId.equals("") || agentType.equals("") || metricId.equals("")) {
                        rLogger.log(LogServices.WARNING, "3502007",
                                new Object[] {instanceId, agentType, metricId, xmlIn, productCode});

                        rowsetsErrorCode = "704";
                        rowsetsDescription = "Error getting the incomming parameters of the resample by demand request.\nInstance id ("
                                + instanceId + ") agent type (" + agentType + "), metric id (" + metricId
                                + ").\nIncomming request:" + xmlIn;

                        rowset = rowset + XmlMessage.buildRowsetXML(requestId, rowsetsErrorCode, rowsetsDescription);
                        continue;
                    } // end if

                    // Fill in the appropriate key
                    key = new IdTypeNodePropertySet(instanceId, agentType);
                } // end if
                else if (requestType.equals("name-type")) {
                    // Get the instance name and server and the agent
                    instanceName = XmlUtility.getChildTextWithDefault(xmlRequestElement, "instance-name", "");
                    instanceServer = XmlUtility.getChildTextWithDefault(xmlRequestElement, "instance-server", "");
                    agentType = XmlUtility.getChildTextWithDefault(xmlRequestElement, "installation-type", "");
                    metricId = XmlUtility.getChildTextWithDefault(xmlRequestElement, "metric-id", "");

                    // The name-type form needs four values, and all of them must be non-empty.
                    if (instanceName.equals("") || agentType.equals("") || instanceServer.equals("")
                            || metricId.equals("")) {
                        rLogger.log(LogServices.WARNING, "3502008",
                                new Object[] {instanceName, instanceServer, agentType, metricId, xmlIn, productCode});

                        rowsetsErrorCode = "704";
                        rowsetsDescription = "Error getting the incomming parameters of the resample by demand request.\nInstance name ("
                                + instanceName + ") instance server (" + instanceServer + ") agent type (" + agentType
                                + "), metric id (" + metricId + ").\nIncomming request:" + xmlIn;

                        rowset = rowset + XmlMessage.buildRowsetXML(requestId, rowsetsErrorCode, rowsetsDescription);
                        continue;
                    } // end if

                    // Fill in the appropriate key
                    key = new NameTypeNodePropertySet(instanceName, instanceServer, agentType);
                } // end else if
                // debug command. Print the contents of the Nodes lists
                else if (requestType.equalsIgnoreCase("print-nodes")) {
                    // This debug type returns at once with "<ok/>" and ignores every rowset built
                    // so far, including those from earlier requests.
                    Nodes.printNodesLists();

                    // For the time being do not print rowsets in response
                    String xmlOut = "<ok/>";
                    data.getOutputStream().write(xmlOut.getBytes("UTF-8"));
                    return;
                } // end if
                else // Error request type
                {
                    // An unknown type adds an error rowset and the loop goes on with the next
                    // request.
                    rLogger.log(LogServices.WARNING, "3502009", new Object[] {requestType, xmlIn, productCode});

                    rowsetsErrorCode = "704";
                    rowsetsDescription = "received an unknown request type:(" + requestType + ").\nIncomming request:"
                            + xmlIn + "." + "\n Check the product " + productCode
                            + " has send the correct message request format.";

                    // Build an error rowset
                    rowset = rowset + XmlMessage.buildRowsetXML(requestId, rowsetsErrorCode, rowsetsDescription);

                    continue;
                } // end else if/else

                // The result error and description of this request only
                String errorCode;
                String description;
                try {
                    // Handle the incoming request
                    requester.handleResampleByDemand(key, metricId);

                    // If we got here then all is OK
                    errorCode = "0";
                    description = "no error";
                } // end try
                catch (RBDException e) {
                    // Only RBDException is caught here; any other exception leaves the method with
                    // no response written.
                    errorCode = e.getErrorCode();
                    description = e.getDescription();
                    rowsetsErrorCode = errorCode;
                    rowsetsDescription = description;
                } // end catch

                // Build a rowset
                rowset = rowset + XmlMessage.buildRowsetXML(requestId, errorCode, description);
            } // end else
        } // end for

        // One response covers every request, with the overall code and description taken from the
        // last failure, or "0" when none failed.
        writeResponse(data, productCode, "resample-by-demand", rowsetsErrorCode, rowsetsDescription, rowset);
    } // end serverClassFunction

    /**
     * This method write the response for the RBD.
     *
     * @param data The input/output of the server class.
     * @param productCode The product code.
     * @param action The action to take.
     * @param errorCode The error code to be written.
     * @param description The description to write.
     * @param rowset Data rows of the rowset.
     *
     * @see com.sydalia.pulse.pulsepoint.XmlMessage#buildRowsetsXML(String, String, String, String, String)
     * @see com.sydalia.shared.util.communication.ServerClassDataInterface#getOutputStream()
     */
    private void writeResponse(ServerClassDataInterface data, String productCode, String action, String errorCode,
            String description, String rowset) {
        // Kept outside the try so that the catch can log whatever was built before the failure.
        String xmlOut = null;

        try {
            // The action parameter is not used; the action is always written as
            // "resample-by-demand".
            xmlOut = XmlMessage.buildRowsetsXML(productCode, "resample-by-demand", errorCode, description, rowset);

            if (rLogger.finerActive())
                rLogger.finer("3502010: Sending RBD response:" + xmlOut);

            data.getOutputStream().write(xmlOut.getBytes("UTF-8"));
        } // end try
        catch (Exception e) {
            // A write failure is only logged, so the caller never learns that no response was
            // sent.
            rLogger.log(LogServices.WARNING, "3502011", new Object[] {xmlOut, productCode}, e);
        } // end catch
    } // end writeResponse
} // end ResampleByDemandServ
