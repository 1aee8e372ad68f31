package com.sydalia.infra.infraRequest;

import com.sydalia.infra.sitemap.core.StartPointRoot;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.streams.EnhancedOutputStream;

import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is responsible to handle infra requests that come from clients, so i3fp can know how to parse the xml
 * and retrieve the data from DB. The request contains a meta node (request) and service node.
 */
public class InfraRequestHandler implements ServerClassInterface
{
    /**
     * The service ID.
     */
    public static final String SERVICE_ID = "in-infra";

    private static Logger logger = LogService.loadLoggerUniqueComponent( "com.sydalia.infra.infraRequest", "IN", "FP", null );

    /**
     * Request elements are appended by getRequestList and initRequestList, and read by execute.
     */
    private Vector<Element> infraRequestList;

    /**
     * RequestMetaDataHolder.
     */
    public RequestMetaDataHolder requestMetaDataHolder;

    /**
     * Constructor.
     */
    public InfraRequestHandler()
    {
        infraRequestList = new Vector<Element>();
        initHandler();
    }

    /**
     * Function which runs when the request received from client to the server.
     * 
     * @param regData data.
     */
    @Override
    public synchronized void serverClassFunction(ServerClassDataInterface regData) throws Exception
    {
        Element requestRootElement = null;

        try
        {
            if (regData == null)
            {
                throw (new Exception(
                    "Failed to get infra request. The request that was recieved from the server is null."
                        + "existing infra process."));
            }
            Document doc = regData.getXml();

            if (doc == null)
            {
                throw (new Exception(
                    "Failed to get infra request.The request that was recieved from the server is null."
                        + "existing infra process."));
            }
            requestRootElement = doc.getRootElement();

        }
        catch (Exception e)
        {
            // The caller sees only a generic message; the original cause is written only to the
            // log.
            logger.log(Level.SEVERE, "1000121", "Failed to get requests list", null, e);
            throw (new Exception("Warning: Create list of infra requests failed"));
        }

        // When the bypass writes the answer straight to the output stream, putXml is not called
        // and GlobalRequest is never built.
        if (specialTempAsdBypass(requestRootElement, regData))
        {
            return;
        }

        GlobalRequest GRTmp; // GlobalRequest OBJ.

        GRTmp = new GlobalRequest();

        // prepare must run before perform.
        GRTmp.prepare(requestRootElement);

        // return the result to the client
        regData.putXml(new Document(GRTmp.perform()));

    }

    /**
     * Returns true only when it has written the response itself. Ops-Dashboard is checked before
     * environments.
     */
    private boolean specialTempAsdBypass(Element requestRootElement, ServerClassDataInterface api) throws PssInternalException
    {
        Element request = requestRootElement.getChild("request");
        if (request == null)
        {
            return false;
        }
        Element env = request.getChild("environments");
        Element OpsDash = request.getChild("Ops-Dashboard");
        if (env == null && OpsDash == null)
        {
            return false;
        }

        // getAttributeValue returns null when "command" is absent, and "".equals(null) is false,
        // so a missing command attribute is also handled here; only an explicitly empty one is
        // not.
        if ((OpsDash != null) && (!"".equals(OpsDash.getAttributeValue("command"))))
        {
            PrintStream out = new EnhancedOutputStream(api.getOutputStream()).getUtf8PrintStream();
            String res = OpsDashboardHandler.load(request);
            out.print(res);
            return true;
        }

        // Environments are served here only for the getList command; anything else goes through
        // the normal path.
        if (env == null || !"getList".equals(env.getAttributeValue("command")))
        {
            return false;
        }

        PrintStream out = new EnhancedOutputStream(api.getOutputStream()).getUtf8PrintStream();
        // The environment list is wrapped in responses/response, the same nesting as regular
        // answers.
        out.print("<responses><response>");
        StartPointRoot.load(request).getEnvironments().printStandard(request, out);
        out.print("</response></responses>");
        return true;
    }

    /**
     * Returns null when there is no "user" child, as for a login request. A non-numeric id
     * attribute throws NumberFormatException.
     */
    private User getLoggedInUser(Element root) throws PssInternalException
    {
        User loggedInUser = null;
        Element userId = root.getChild("user");
        if (userId != null)
        {
            int userIdInt = Integer.parseInt(userId.getAttributeValue("id"));
            loggedInUser = User.loadById(userIdInt);
        }
        return loggedInUser;
    }

    /**
     * @param requestRootElement Xml element of the request.
     * @param serviseRequest Xml element of the operation
     * @return operation response Xml element.
     */

    public Element performOldRequests(Element requestRootElement, Element serviseRequest) throws Exception
    {

        // A false result only skips this log line; execution still proceeds with whatever the list
        // already holds.
        if (getRequestList(requestRootElement, serviseRequest))
        {
            logger.finer("Create list of infra requests succeeded !!");
        }
        try
        {
            return (execute(infraRequestList, getLoggedInUser(requestRootElement)));
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "1000121", "Fail to execute infra request list", null, e);
            throw (e);
        }
    }

    /**
     * Sets the request meta data from the request root element and adds the given request to the infra request list.
     * 
     * @param requestRootElement Xml element of the request.
     * @param serviseRequest Xml element of the operation.
     * @return true on success, false if the list could not be initialized.
     */
    public boolean getRequestList(Element requestRootElement, Element serviseRequest) throws Exception
    {
        try
        {
            // The meta data is set before the request is added, so a failure here leaves the
            // request out of the list.
            setRequestMetaDataHolder(requestRootElement);
            infraRequestList.add(serviseRequest);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "1000122", "Failed to init request list", null, e);
            return false;
        }

        return true;
    }

    /**
     * Get list of requests from client request and add them to the infra request list. Every request contains a meta
     * node (request) and a service node.
     * 
     * @param requestRootElement Xml element of the request.
     * @return true on success, false if the list could not be initialized.
     */
    public boolean getRequestList(Element requestRootElement) throws Exception
    {

        try
        {
            // set the meta data holder to get user id etc
            setRequestMetaDataHolder(requestRootElement);

            // check that the requestRootElement is not empty
            List<?> requestList = requestRootElement.getChildren();
            // An empty root is logged and reported as false rather than thrown to the caller.
            if (requestList.isEmpty())
            {
                throw (new Exception("Request is empty !!! No request to execute." + "existing infra process."));
            }
            initRequestList(requestRootElement);

        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "1000122", "Failed to init request list", null, e);
            return false;
        }

        return true;
    }

    /**
     * This function init the request list from the request element. This method build the list of the request the
     * component needed to handle during the life of the request execution.
     * 
     * @param requestRootElement - user request
     */
    public void initRequestList(Element requestRootElement) throws Exception
    {
        Element currentElement = null;
        logger.finer("Init infra request list .... ");

        // For each <request> </request>
        for (ListIterator<?> reqElemListIter = requestRootElement.getChildren("request").listIterator(); reqElemListIter
            .hasNext();)
        {
            currentElement = null;
            currentElement = (Element) reqElemListIter.next();
            infraRequestList.add(currentElement);

        }
    }

    /**
     * The method executes the queries that are sent to the server.
     * 
     * @param requestList List of requests
     * @param loggedInUser The logged in user or null for 'login' request
     * @return Element containing the results of the execution.
     * @exception Exception
     */
    private Element execute(Vector<Element> requestList, User loggedInUser) throws Exception
    {
        Element service = null;
        Document docResult = null;
        Element mainResponse = null;
        String commandType = "";

        mainResponse = new Element("root");
        mainResponse.setAttribute("name", "GUI");

        // An empty list yields a bare "root" element named GUI with no responses.
        if (requestList.size() == 0)
        {
            return mainResponse;
        }
        LinkedList<InfraException> updateInstanceApptierExceptions = new LinkedList<InfraException>();

        for (Element requestElement : requestList)
        {
            if (requestElement == null)
            {
                throw (new Exception(
                    "Communication get request failed !! no data accepted from the input stream." + "request element is null "));
            }

            if (!requestElement.getName().equals("request"))
            {
                throw (new Exception("request name must be: request !! and not " + requestElement.getName()));

            }
            // set to meta data the id and desc values.
            requestMetaDataHolder.setRequestID(requestElement.getAttributeValue("id"));
            requestMetaDataHolder.setRequestDescription(requestElement.getAttributeValue("desc"));
            // get service element (first only !!)
            service = (Element) requestElement.getChildren().get(0);
            if (service == null)
            {
                throw (new Exception("Bad infra request !! the request doesn't contain service."));

            }
            else
            {
                // get the request type from service command attribute: only login and get are supported
                commandType = service.getAttributeValue("command");
                if (commandType.equals("login"))
                {
                    try
                    {
                        // A failed login ends the loop and returns only an error response,
                        // dropping the responses already collected.
                        docResult = InfraDBUtils.login(service);
                        mainResponse.addContent(getRequestResponse(docResult).detach());
                    }
                    catch (Exception e)
                    {
                        logger.log(Level.SEVERE, "1000123", "Failed to login user to precise i3", null, e);
                        return new Element("response").addContent(InfraDBUtils.getErrorElement("11225",
                            "Failed to login to i3 ! see log files."));
                    }
                }
                else if (commandType.startsWith("Get") || commandType.startsWith("get"))
                {
                    try
                    {
                        InfraDBUtils i3dbUtils = new InfraDBUtils(requestMetaDataHolder);
                        docResult = i3dbUtils.get(service, commandType);
                        mainResponse.addContent(getRequestResponse(docResult).detach());
                    }
                    catch (RetrieverException re)
                    {
                        logger.log(Level.SEVERE, "1000115", "Failed to execute get " + commandType + " request from  i3fp database",
                            new Object[] { commandType }, re);
                    }

                }
                else
                {
                    // An unsupported command aborts the whole batch, including the requests
                    // already answered.
                    throw (new Exception("Failed in process infra request: The current request is not supported yet by the server "));
                }

            }
        }

        if (!updateInstanceApptierExceptions.isEmpty())
        {
            String apptiers = "";
            for (InfraException e : updateInstanceApptierExceptions)
            {
                if (e.getErrorNumber() != 11124)
                {
                    throw e;
                }
                String environment = e.getUiMessage().getParameters().getParameterValue("environment", false);
                String apptier = e.getUiMessage().getParameters().getParameterValue("apptier", false);
                if (environment != null && apptier != null)
                {
                    apptiers = apptiers + environment + "(" + apptier + "), ";
                }
            }
            if (apptiers.equals(""))
            {
                throw updateInstanceApptierExceptions.getFirst();
            }
            apptiers = apptiers.substring(0, apptiers.lastIndexOf(","));
            InfraException e = new InfraException(null, "cannot remove last instance from smartlink environment");
            e.setErrorNumber(11138);
            e.setParameter("apptiers", apptiers);
            throw e;
        }

        return (mainResponse);
    }

    /**
     * Takes the rows set document and add request id and description to it
     * 
     * @param result rows set document
     * @return response element to send to the client
     */
    public Element getRequestResponse(Document result) throws Exception
    {
        Element rowsetsNode = null;

        Element responseNode = new Element("response");

        // The id and desc attributes are copied only when set. A null result gives a response that
        // carries just these attributes.
        if (requestMetaDataHolder.getRequestID() != null)
        {
            responseNode.setAttribute("id", requestMetaDataHolder.getRequestID());
        }
        if (requestMetaDataHolder.getRequestDescription() != null)
        {
            responseNode.setAttribute("desc", requestMetaDataHolder.getRequestDescription());
        }

        if (result != null)
        {
            rowsetsNode = result.getRootElement();

            // Detached so the rowset root can be moved out of its document under the response.
            responseNode.addContent(rowsetsNode.detach());
            return responseNode;
        }

        return responseNode;
    }

    /**
     * Always returns null.
     * 
     * @param result result document
     * @return null
     */
    public Element getRequestResponse(Document result, String errorCode, String errorMessage) throws Exception
    {
        return null;
    }

    /**
     * init the handler componenet.
     */
    private void initHandler()
    {
        // A single holder is created per handler and reused by every request it serves.
        requestMetaDataHolder = new RequestMetaDataHolder();

    }

    /**
     * The method sets the meta-data about the request. The parameters that the method retreive: Requestor-user-id,
     * requestor-name and requestor-type.
     */
    private void setRequestMetaDataHolder(Element requestData) throws Exception
    {
        if (requestData == null)
        {
            throw (new Exception("Failed to set request meta data " + " !! request is null."));
        }
        // Each value is set only when present, so an absent one keeps the value left by an earlier
        // request.
        if (requestData.getChild("user") != null)
        {
            requestMetaDataHolder.setRequestUserID(requestData.getChild("user").getAttributeValue("id"));
        }
        if (requestData.getAttributeValue("name") != null)
        {
            requestMetaDataHolder.setRequestorName(requestData.getAttributeValue("name"));
        }
        if (requestData.getAttributeValue("type") != null)
        {
            requestMetaDataHolder.setRequestorType(requestData.getAttributeValue("type"));
        }

    }

}
