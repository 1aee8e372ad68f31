package com.sydalia.infra.registry.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Class for handling registry requests from the client
 * 
 */

public class RegistryHandler implements ServerClassInterface
{
    /**
     * Key under which sendToMain stores main's answer on the exception. serverClassFunction reads
     * it back with the same key.
     */
    private static final String XML_RESULT = "XML_RESULT";
    
    /**
     * Service name used both to address main and to identify this handler.
     */
    public static final String SERVICE_ID = "in-registry";

    /** Array of internal request objects */
    private ArrayList<RegistryRequest> m_requests = new ArrayList<RegistryRequest>();

    /** request ID */
    public String requestID = null;

    /** the requestor's proxy id, 0 for main request */
    private String m_proxyId = null;

    /** 
     * indicates if the request should be redirected to main
     * m_sendToMain is initialized with 'false' at the beginning of the process and being changed to 'true' only if we have request to set data
     */ 
    private boolean m_sendToMain = false;

    /** Registry Logger */
    public static final Logger m_logger = RegistryLogger.getLogger();
    
    /**
     * Errors which may be ignored.
     */
    private static final String SEPERATOR = ",";
    
    /**
     * Every entry, the first and last included, must sit between commas for isIgnoredError to find
     * it.
     */
    public static final String IGNORE_ERRORS = ",11179,11182,11183,11181,";
    
    /**
     *Return whether the error is ignored or not.
     *Args: errorCode
     *Return: boolean: whether the error is ignored or not.
     */
    public static boolean isIgnoredError(int errorCode)
    {
        // Each code is wrapped in separators on both sides, so only a whole entry matches: 1117 is
        // not ignored, because ",1117," does not occur in the list even though "1117" does.
        return IGNORE_ERRORS.contains(SEPERATOR + String.valueOf(errorCode) + SEPERATOR);
    }

    /**
     * Server uses this function to call the Registry infrastructure.
     * 
     */
    @Override
    public void serverClassFunction(ServerClassDataInterface data) throws PssInternalException
    {

        try
        {
            String version = data.getVersion();
            Document request = data.getXml();
            getRequestList(request);
            try
            {
                // Runs only when getRequestList returned normally: a write that main rejected
                // throws before this, so the proxy never applies it locally. An error code listed
                // in IGNORE_ERRORS counts as accepted.
                Document doc = executeRequest(request, version);
                data.putXml(doc);
            }
            catch (InfraException regEx)
            {
                // A failure of the whole execution is only logged, and data receives no response
                // document in this case.
                m_logger.log(Level.WARNING, "1000301", null, null, regEx);
            }
        }
        catch (PssInternalException e)
        {
        	// When sendToMain attached main's answer, it is returned as is, so the client sees
        	// main's error rather than one built here.
        	Element exeptionAnswer = (Element) e.getInternalData(XML_RESULT);
        	if (exeptionAnswer != null)
        	{
        		data.putXml(new Document(exeptionAnswer));
        	}
        	else
        	{
                data.putXml(new Document(ExceptionHandler.logAndReturnXmlError(e, null)));
        	}
        }
        catch (Exception e)
        {
            //send response back to client
            data.putXml(new Document(ExceptionHandler.logAndReturnXmlError(e, m_logger)));
        }

    }

    /**
     * Create a list of requests according to the content of the xml.
     * This function will create an initiolized instance of the RegistryRequest type
     * to every element iside the xml.
     * 
     * @param regData Document representing the registry request
     */
    public synchronized void getRequestList(Document regData) throws PssInternalException
    {
        Element requestElement = null;

        Document doc = regData;

        if (doc != null) {
            requestElement = doc.getRootElement();
        } else {
            throw new InfraException(null, "Failed to get registry request !! The request that was recieved from the server is null !!" +
                    "existing registry process.");
        }

        //if the request is empty
        List<?> requestList = requestElement.getChildren();
        // A root without children is rejected before any request object is built.
        if (requestList.isEmpty()) {
            throw new InfraException(null, "Request is empty !!! No request to execute." +
                    "existing registry process.");
        }
        // initRequestList sets m_sendToMain and MainThread, so it must run before the check below.
        initRequestList(requestElement);
        //if we have writting operation, and if we are not on main, then send request to server and return server reponse
        if (m_sendToMain)
        {
            sendToMain(regData);
        }
    }

    /**
     * send request to main server
     */
    private void sendToMain(Document regData) throws PssInternalException
    {
        //if we are on main, return
        if (MainThread.isMainThread())
        {
            // On main the write is executed locally by executeRequest, so nothing is forwarded.
            return;
        }

        //else if we are on proxy, send the current request to main and WAIT FOR RESPONSE !!!!!!!!!!!!
        int proxyId = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb().getServer().getProxy().getId();
        // Main reads this attribute in initRequestList, and it reaches each request through
        // setProxyId.
        regData.getRootElement().setAttribute("proxyId", Integer.toString(proxyId));
        ClientData data = new ClientData(regData);
        ClientRequestor requestor = new ClientRequestor(SERVICE_ID,
                "/main");
        m_logger.finer("Sending registry request from proxy " + proxyId + " to main");
        m_logger.finer("request is " + new XMLOutputter().outputString(regData));
        // Blocks until main answers.
        data = requestor.sendAndReceive(data);//send request to main and get response
        try
        {
            XmlAnswer.checkNoErrorAllLevels(data.getReturnedXml().getRootElement());
        }
        catch (XMLAnswerException e)
        {
            // A non-ignored error at any level of main's answer aborts the request. An ignored one
            // falls through as success.
            if (!RegistryHandler.isIgnoredError(e.getErrorNumber()))
            {
                InfraException mainException = new InfraException(e, "main returned an error");
                //keep main's answer so it is returned to the client
                mainException.setInternalData(XML_RESULT, data.getReturnedXml().getRootElement().detach());
                //resync this proxy's registry with main
                syncProxy(proxyId);
                throw mainException;
            }
        }
    }

    /**
     * send sync request to proxy in order to refresh its registry.
     */
    private void syncProxy(int proxyId) throws PssInternalException
    {
        RegistrySync.sendSyncRequest(proxyId, false);
    }

    /**
     * create a xml document (response document) containing the response to all requests
     * 
     * @return response in Document format
     */
    public synchronized Document executeRequest(Document regData,String version) throws PssInternalException
    {
        Element resultBeforePrepare = null; //the result from the request
        Element responseElement = new Element("response");
        // The id attribute is echoed only when non-empty. initRequestList turns a missing id into
        // "".
        if (requestID != null && !requestID.equals("")) {
            responseElement.setAttribute("id", requestID);
        }
        //run over all requests and build the response
        for (RegistryRequest request:m_requests) {

            // Set right before each execute. A null proxy id becomes 0 in setProxyId, meaning the
            // request is treated as coming from main.
            request.setProxyId(m_proxyId);
            request.setVersion(version);
            try
            {
                m_logger.fine("Executing " + request.getClass().getSimpleName() + " path " + request.getPath());
                //execute the current request and put the result in the result element
                resultBeforePrepare = request.execute();
    
                //format the result to a valid response element
                m_logger.fine("preparing " + request.getClass().getSimpleName() + " response");
                request.prepareResponse(resultBeforePrepare, responseElement);
            }
            catch (InfraException e)
            {
                // A failed request is logged and skipped. Later requests still run, and the
                // response simply has no entry for it.
                m_logger.warning(request.getErrorLogResource(), "request failed", null, e);
            }
            

        }

        //Create a valid xml document from the response element and return the document
        Document responseDoc = new Document(responseElement);
        m_logger.fine("response sent to the client: " + new XmlPrinter(responseDoc).toString());
        return responseDoc;
    }

    /**
     * Initialize m_requests and fill m_requests with matching request objects from the xml
     * 
     * @param requestElement element in the xml where we should build the request
     */
    private void initRequestList(Element requestElement) throws PssInternalException
    {
        if (requestElement.getAttributeValue("id") == null) {
            requestID = "";
        } else {
            requestID = requestElement.getAttributeValue("id");
        }

        // Stays null when the attribute is absent.
        m_proxyId = requestElement.getAttributeValue("proxyId");

        m_logger.fine("The main request id is : " + requestID);
        ListIterator<?> reqElemListIter = requestElement.getChildren().listIterator();
        while (reqElemListIter.hasNext()) {
            Element currentElement = (Element) reqElemListIter.next();
            String currentId = currentElement.getAttributeValue("id");
            String currentPath = currentElement.getAttributeValue("path");
            // login-user-id children produce no request object.
            if (currentElement.getName().equals("login-user-id")) {
                continue;
            }
            //initialize one RegistryRequest object, and add new object to m_requests
            initializeOneRequest(currentElement,currentId,currentPath);

            // Sets MainThread process-wide. This loop runs before getRequestList calls sendToMain,
            // so a request touching /main/registry_proxies/proxy is then executed here and not
            // forwarded.
            if (currentPath.startsWith("/main/registry_proxies/proxy"))
            {
                MainThread.setMainThread(true);
            }
        }
    }

    /**
     * initialize one RegistryRequest object, and add new object to m_requests
     * @param currentElement an element representing one request
     * @param currentId request ID
     * @param currentPath
     */
    private void initializeOneRequest(Element currentElement,String currentId,String currentPath)
            throws PssInternalException
    {
        // Dispatch by element name. Every write kind sets m_sendToMain. An unknown name throws,
        // which drops the whole request list.
        String elementName = currentElement.getName();
        if (elementName.equals("get")) {
            m_requests.add(
                    new RegGetRequestType(currentId,currentPath));
            return;
        }
        if (elementName.equals("get-branch-old-encryption")) {
            m_requests.add(
                    new RegGetEncryptedBranchRequestType(currentId,currentPath));
            return;
        }
        if (elementName.equals("set")) {
            //write operation. return all write operations to the master
            m_sendToMain = true;
            m_requests.add(
                    new RegSetRequestType(currentId,currentPath,currentElement.getAttributeValue("value")));
            return;
        }
        if (elementName.equals("set-password-old-encryption")) {
            //write operation. return all write operations to the master
            m_sendToMain = true;
            String password = currentElement.getAttributeValue("value");
            // The value is converted before being stored through an ordinary set request.
            password = convertOldEncryptionToNew(password);
            m_requests.add(
                    new RegSetRequestType(currentId,currentPath,password));
            return;
        }
        if (elementName.equals("create-dir")) {
            //write operation. return all write operations to the master
            m_sendToMain = true;
            RegSetRequestType regSetRequestType = new RegSetRequestType(currentId,
                    currentPath, currentElement.getAttributeValue("value"));
            // Same as set, but with permission to create the missing directory.
            regSetRequestType.setCanCreateDirFlag(true);
            m_requests.add(regSetRequestType);
            return;
        }
        if (elementName.equals("set-partial-branch")) {
            //write operation. return all write operations to the master
            m_sendToMain = true;
            List<?> nodeChildrenList = new ArrayList<Object>();
            Element branchDataElement = null;
            nodeChildrenList = currentElement.getChildren();
            // With no children this is a plain set of the value attribute. Otherwise only the
            // first child is used as branch data, and further children are ignored.
            if (nodeChildrenList.isEmpty()) {
                //set request             
                m_requests.add(
                        new RegSetRequestType(currentId,currentPath,currentElement.getAttributeValue("value")));
                return;
            }
            //else- the element is set-partial-branch
            branchDataElement = (Element) nodeChildrenList.get(0);
            m_requests.add(
                    new RegistrySetPartialBranchRequestType(currentId,currentPath,branchDataElement));
            return;
        }
        if (elementName.equals("set-branch")) {
            //write operation. return all write operations to the master
            m_sendToMain = true;
            List<?> nodeChildrenList = new ArrayList<Object>();
            Element branchDataElement = null;
            nodeChildrenList = currentElement.getChildren();
            // Same rule as set-partial-branch: no children means a plain set, otherwise only the
            // first child is used.
            if (nodeChildrenList.isEmpty()) {
                //set request             
                m_requests.add(
                        new RegSetRequestType(currentId,currentPath,currentElement.getAttributeValue("value")));
                return;
            }
            //else- the element is set-branch
            branchDataElement = (Element) nodeChildrenList.get(0);
            m_requests.add(
                    new RegSetBranchRequestType(currentId,currentPath,branchDataElement));
            return;
        }
        if (elementName.equals("delete")) {
            //write operation. return all write operations to the master
            m_sendToMain = true;
            m_requests.add(
                    new RegDeleteRequestType(currentId,currentPath));
            return;
        } 
        throw new InfraException(null,"Unrecognizable type of request " + elementName);
    }

    private String convertOldEncryptionToNew(String password)throws PssInternalException{
        // encryptI3Internal produces the intermediate value, and encrypt turns it into the stored
        // form.
        String clearPassword = new I3Encrypt().encryptI3Internal(password);
        password = new I3Encrypt().encrypt(clearPassword);
        return password;
    }
}
