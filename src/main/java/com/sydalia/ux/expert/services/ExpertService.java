package com.sydalia.ux.expert.services;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.model.ModelMetaData;
import com.sydalia.nuf.security.User;
import com.sydalia.nuf.services.communication.LogMessage;
import com.sydalia.nuf.services.communication.RemoteRequest;
import com.sydalia.nuf.services.communication.i3.CommunicationServiceException;
import com.sydalia.nuf.services.communication.i3.I3CommunicationService;
import com.sydalia.nuf.services.requests.RequestResourceException;
import com.sydalia.nuf.services.requests.RequestsResource;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.ux.expert.uxlogger.UxExpertLogger;
import com.sydalia.ux.expert.web.UserPreferences;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.acegisecurity.Authentication;
import org.acegisecurity.context.SecurityContextHolder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.stax2.XMLInputFactory2;
import org.codehaus.stax2.XMLStreamReader2;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.flex.remoting.RemotingDestination;
import org.springframework.flex.remoting.RemotingInclude;
import org.springframework.stereotype.Service;

@Service("expertService")
@RemotingDestination(channels = {"my-amf", "my-secure-amf"})
public class ExpertService
{
    // Both flags are computed once at class load from system properties, so changing
    // "precise.nocache" or "precise.debugmode" later has no effect until the class is loaded
    // again. Each helper also assigns its own field while running; the returned primitive is then
    // boxed and assigned again.
    private static Boolean bNoCache = getCacheMode();
    private static Boolean bDebugMode = isDebugMode();
    private static Log log = LogFactory.getLog(ExpertService.class);

    @Autowired
    UserPreferences userPreferences;

    @Autowired
    public RequestCache requestCache;


    // Reads "precise.nocache" and parses it with Boolean.valueOf. Only a case-insensitive "true"
    // turns caching off; an absent property or any other text keeps the cache in use.
    private static boolean getCacheMode()
    {
        // default
        bNoCache = Boolean.valueOf(false);

        String useCacheValue = System.getProperty("precise.nocache");

        if(useCacheValue != null)
        {
            bNoCache = Boolean.valueOf(useCacheValue);
        }

        return bNoCache.booleanValue();
    }

    // Reads "precise.debugmode" the same way. Debug mode enables console dumps of requests and
    // responses, stack traces, and the missing-field report on the first row.
    private static boolean isDebugMode()
    {
        // default
        bDebugMode = Boolean.valueOf(false);

        String debugMode = System.getProperty("precise.debugmode");

        if(debugMode != null)
        {
            bDebugMode = Boolean.valueOf(debugMode);
        }

        return bDebugMode.booleanValue();
    }


    /**
     * 
     * @return The environments to be used in this instance; the environments are queried from login to station.
     */
    @RemotingInclude
    public String getEnvironments() throws CommunicationServiceException, RequestResourceException
    {
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("loginUserId", getLoginUserId());

        // Builds the environments request from a template with the login user id. The station
        // reply then gets the user's details appended under its root.
        String envRequest = new RequestsResource().getRequest("requests/envRequest.xml", parameters);

        Document envResponse = null;

        envResponse = I3CommunicationService.sendAndReciveXml(envRequest);

        // get all user details from securityContext ( login-user-id,first-name,last-name ...) and pass it with the environments
        User loginUser = getloginUser();
        Element userDetails = loginUser.getAllUserDetails();
        envResponse.getRootElement().addContent(userDetails);

        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        String xmlString = outputter.outputString(envResponse);

        return xmlString;
    }

    /**
     * logClient - 
     * 
     * The function gets an Array of LogMessage objects, and logs it to UxExpertLogger. 
     * 
     * @param msgs The log messages that are sent from the client.
     */
    @RemotingInclude
    public void logClient(ArrayList<LogMessage> msgs)
    {
        // Each message is logged at FINE level, prefixed with its date when one is set. A null
        // list throws NullPointerException.
        for(LogMessage msg : msgs)
        {
            String msgStr = "";

            if(msg.getDate() != null)
            {
                msgStr += msg.getDate() + " ";
            }

            msgStr += msg.getMessage();

            UxExpertLogger.getLogger().fine(msgStr);
        }
    }

    /**
     * setMode - sets the Station request activation mode. The mode will be saved on the server side.
     * 
     * Currently there are two possible modes:
     * "normal" - send requests to the backend as usual. 
     * "mock" - do not send requests to the backend, return random results. 
     * 
     * The "mock" mode is used for debugging purposes. 
     * 
     * @param m the new mode.
     * @return true on success.
     */
    @RemotingInclude
    public boolean setMode(String m)
    {
        // Without user preferences the mode is not stored, yet true is still returned.
        if(userPreferences != null)
        {
            userPreferences.setRequestActivationMode(m);
        }

        return true;
    }

    /**
     * getMode - gets the current Station request activation mode (one of [normal, mock]).
     * 
     * @return the current mode, "normal" if no user preferences are available.
     */
    @RemotingInclude
    public String getMode()
    {
        String m = "normal";

        if(userPreferences != null)
        {
            m = userPreferences.getRequestActivationMode();
        }

        return m;
    }

    /**
     * Gets the station data model from the station by sending a request to the station.
     * 
     * This method tries to load a class by name <em>dataModelClass</em>,
     * and returns an instance of the class, initialized with data from the station, or with mock data that
     * is generated if and only if in mock mode.
     * 
     * @param req the request object to make a request to station with. This includes
     *            the payload, the correlation id and the query key.
     * @param proxyId that is used when calling the 'station api'.
     *                
     * @param javaMethodName to show in log
     * @param dataModelClassName the data model class name as FQN to send a request/search for
     * @param ns  A prefix string that is prepended to the row class names.
     * @param jarName JAR name expected to contain the data model class; shown in the log if the class is missing
     * @return an instance of the data model with actual data or mock data if in mock mode.
     */
    public IDataModel getStationDataModel(RemoteRequest req, String proxyId, String javaMethodName,
        String dataModelClassName, String ns, String jarName)
    {
        logRequest(req, javaMethodName);

        // The class name is resolved per call with Class.forName. A missing data model JAR yields
        // null, after logging where the JAR should be installed.
        try
        {
            return getStationDataModelByClass(req, proxyId, Class.forName(dataModelClassName), ns);
        }
        catch(ClassNotFoundException exception)
        {
            log.error("DATA MODEL CLASS DO NOT EXIST: " + dataModelClassName);
            log.error("Please make sure that " + jarName +
                " is in <installation>/products/gui/website/webapps/ux/WEB-INF/lib folder.");

            if(bDebugMode)
            {
                exception.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Gets the station data model from the station by sending a request to the station.
     * 
     * Returns an instance of the given class, initialized with data from the station (or from the cache),
     * or with mock data that is generated if and only if in mock mode.
     * 
     * @param req the request object to make a request to station with. This includes
     *            the payload, the correlation id and the query key.
     * @param proxyId that is used when calling the 'station api'.
     * @param dataModelClass the data model class to send a request/search for
     * @param stationAPINamespace  A prefix string that is prepended to the row class names.
     * @return an instance of the data model with actual data or mock data if in mock mode.
     */
    private IDataModel getStationDataModelByClass(RemoteRequest req, String proxyId, Class dataModelClass,
        String stationAPINamespace)
    {
        String mode = getMode();

        // Mock mode bypasses both the cache and the station and returns a mock model, or null if
        // instantiation fails.
        if((mode != null) && (mode.equals("mock") == true))
        {
            IDataModel m = null;

            try
            {
                m = createMockDataModel(req, dataModelClass, stationAPINamespace);
            }
            catch(InstantiationException e)
            {
                e.printStackTrace();
            }
            catch(IllegalAccessException e)
            {
                e.printStackTrace();
            }

            return m;
        }

        // The clear-cache flag empties the whole shared cache map, not only the entries for this
        // request.
        if(req.getClearCache() == true)
        {
            requestCache.cacheMap.clear();
        }

        IDataModel dataModelByQuery = null;
        // The cache key is the data model class name plus the login user's id and the payload as
        // the client sent it (login-user-id is added to the payload only in getDataModelByQuery),
        // so a model fetched for one user is not served to another.
        CacheKey cacheKey = new CacheKey(dataModelClass.getName(), getLoginUserId() + " " + req.getPayload());
        // true if the client does not allow caching for this request
        Boolean bNoCacheFromInit = req.getNoCacheFromInit();

        // Either the global system property or the request's own flag skips the lookup. A result
        // fetched here is still stored in the cache below.
        if((bNoCache == true) || (bNoCacheFromInit == true))
        {
            // do not use the cache.
        }
        else
        {
            // The lookup is a linear scan using CacheKey.equals, not a hashed get.
            for(Map.Entry<CacheKey, IDataModel> entry : requestCache.cacheMap.entrySet())
            {
                if(entry.getKey().equals(cacheKey))
                {
                    dataModelByQuery = entry.getValue();

                    break;
                }
            }
        }

        if(dataModelByQuery == null)
        {
            dataModelByQuery = getDataModelByQuery(req, dataModelClass, proxyId, stationAPINamespace,
                    req.getCorrelationId());

            // Only non-null models are cached. Models carrying error metadata from fillMetaData
            // are non-null and are stored as well.
            if(dataModelByQuery != null)
            {
                requestCache.cacheMap.put(cacheKey, dataModelByQuery);
            }
        }

        return dataModelByQuery;
    }

    /**
     * Creates a 'mock' data model and returns it.
     * 
     * For each class named in the correlation id, the method uses reflection to find the matching 'setXXX'
     * method of the given data model class and invokes it with a list of objects containing 'random data'.
     * 
     * @param req the request object to make a request to station with. This contains 
     *            the payload, the correlation id and the query key.
     * @param dataModelClass the data model class to create an instance of
     * @param stationAPINamespace the canonical prefix of the station api classes
     * @return a new data model object with 'some' mock data.
     * @throws InstantiationException if the instantiation of 'dataModelClass' fails
     * @throws IllegalAccessException if setter method access fails for some reason.
     */
    private <T extends IDataModel> T createMockDataModel(RemoteRequest req, Class<T> dataModelClass,
        String stationAPINamespace) throws InstantiationException, IllegalAccessException
    {
        // In mock mode, the correlation id is treated as a comma-separated list of row class
        // suffixes. Each suffix both names a class under the namespace and yields a setter, for
        // example "abc" gives setAbc(ArrayList).
        T m = dataModelClass.newInstance();

        String arrayClassHint = req.getCorrelationId();
        String[] clazzStrings = arrayClassHint.split(",");

        for(String clazz : clazzStrings)
        {
            Class<?> currentClass = null;
            ArrayList randomResults = null;

            try
            {
                currentClass = Class.forName(stationAPINamespace + clazz);
                randomResults = createRandomResultArray(currentClass);
            }
            catch(ClassNotFoundException e)
            {
                e.printStackTrace();
            }

            // A suffix whose class cannot be loaded is skipped. Setter failures are printed and
            // the remaining suffixes are still processed.
            if(currentClass != null)
            {
                // create the name of the data model setter method
                String setterMethodName = "set" + String.valueOf(clazz.charAt(0)).toUpperCase() + clazz.substring(1);

                try
                {
                    Method method = dataModelClass.getMethod(setterMethodName, ArrayList.class);
                    method.invoke(m, randomResults);
                }
                catch(SecurityException e)
                {
                    e.printStackTrace();
                }
                catch(NoSuchMethodException e)
                {
                    e.printStackTrace();
                }
                catch(IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch(IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch(InvocationTargetException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return m;
    }

    /**
     * Print debugging message of the request to console
     * 
     * @param req RemoteRequest
     * @param methodName Call method
     */
    private void logRequest(RemoteRequest req, String methodName)
    {
        if(bDebugMode)
        {
            System.out.println(String.format(
                "\n---------------------------\n[%s::%s]: \n\treq:%s\n\tc-id:%s\n\tpayload:", getClass().getName(),
                methodName, req.getCorrelationId(), req.getPayload()));
        }
    }

    private static String getLoginUserId()
    {
        // Sets the main-thread flag before reading the security context. The principal must be a
        // User, or the cast throws ClassCastException.
        MainThread.setMainThread(true);
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        User user = (User)authentication.getPrincipal();
        return user.getUserId();
    }

    private static User getloginUser()
    {
        MainThread.setMainThread(true);
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return (User)authentication.getPrincipal();
    }

    /**
     * add login-user-id to all requests  
     */
    public static String addloginUserIdToRequest(String req) throws IOException, JDOMException
    {
        // Any login-user-id the request already carries under its root is replaced by the login
        // user's id. A null request is returned unchanged.
        if(req != null)
        {
            SAXBuilder builder = new SAXBuilder();
            // the request comes from the client: do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document d = builder.build(new StringReader(req));
            Element root = d.getRootElement();
            root.removeChildren("login-user-id");
            Element el = new Element("login-user-id");
            el.setText(getLoginUserId());
            root.addContent(el);

            // The output is the root element alone, without an XML declaration.
            XMLOutputter outputter = new XMLOutputter();
            String strXml = outputter.outputString(root);

            req = strXml;
        }

        return req;
    }

    /**
     * Is used for debugging purposes.
     */
    private String convertStreamToString(InputStream is) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        while((line = reader.readLine()) != null)
        {
            sb.append(line + "\n");
        }

        is.close();

        return sb.toString();
    }

    /**
     * Is used for debugging purposes.
     */
    private InputStream convertStringToStream(String s) throws Exception
    {
        InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));

        return is;
    }

    /**
     * getDataModelByQuery - 
     * 
     * This the stub for all getXXX[DashboardModel]] functions.
     * It send the query to the server and parses the result into an object of type IDataModel.
     * The concrete type is passed to the function as argument. 
     * 
     * @param req The RemoteRequest to the station.
     * @param proxyId that is used when calling the 'station api'
     * @param clazz The concrete type of the dataModel.
     * @param ns The namespace, set by the calling function, is a prefix string that is prepended
     *           to the row class names. 
     * @param cid The Correlation ID. A string that defines the "template" of the server response. 
     * @return The IDataModel with the value of the query result.
     */
    private <T extends IDataModel> T getDataModelByQuery(RemoteRequest req, Class<T> clazz, String proxyId, String ns,
        String cid)
    {
        T dataModel = null;

        try
        {
            XMLInputFactory2 inputFactory = (XMLInputFactory2)XMLInputFactory2.newInstance();
            inputFactory.configureForSpeed();

            // The login user id is added before sending, and the modified payload is written back
            // into the request.
            req.setPayload(addloginUserIdToRequest(req.getPayload()));

            InputStream stream = sendAndReceive(req, proxyId);

            // A null stream leaves the result null, so nothing is cached for this request.
            if(stream != null)
            {
                // In debug mode the whole response is read into a string and printed. It is then
                // wrapped in a new UTF-8 stream, because the original stream is consumed and
                // closed.
                if(bDebugMode == true)
                {
                    String serverResponse = convertStreamToString(stream);

                    System.out.println(String.format("\n---------------------------\n[%s::%s]: \n\tres:%s",
                        getClass().getName(), "getDataModelByQuery", serverResponse));

                    stream = convertStringToStream(serverResponse);
                }

                XMLStreamReader2 reader = (XMLStreamReader2)inputFactory.createXMLStreamReader(stream);

                log.debug("[sendDashboardRequest] Parsing response. ");
                // The correlation id serves as the comma-separated row class hint, and the query
                // key as the matching list of rowset ids.
                dataModel = (T)parseResponseStream(reader, ns, clazz, cid, req.getQueryKey());
            }
        }
        catch(FactoryConfigurationError e)
        {
            log.debug("[sendProcessChainRequest] ", e);
            dataModel = fillMetaData(dataModel, "-1", getStrFromExp(e), "XMLInputFactory creation failed ", null, null,
                    clazz);
        }
        catch(IOException e)
        {
            log.debug("[sendProcessChainRequest] ", e);
            dataModel = fillMetaData(dataModel, "-1", getStrFromExp(e), "IO Exception occured", null, null, clazz);
        }
        catch(ClassNotFoundException e)
        {
            log.debug("[sendProcessChainRequest] ", e);
            dataModel = fillMetaData(dataModel, "-1", getStrFromExp(e), "Class creation failed", null, null, clazz);
        }
        catch(XMLStreamException e)
        {
            log.debug("[sendProcessChainRequest] ", e);
            dataModel = fillMetaData(dataModel, "-1", getStrFromExp(e), "XML Stream not working properly", null, null,
                    clazz);
        }
        catch(CommunicationServiceException e)
        {
            log.debug("[sendProcessChainRequest] ", e);
            dataModel = handleCommunicationException(e, dataModel, req, clazz);
        }
        catch(Exception e)
        {
            log.debug("[sendProcessChainRequest] ", e);
            dataModel = fillMetaData(dataModel, "-1", getStrFromExp(e), "General exception occured", null, null, clazz);
        }

        return dataModel;
    }


    /**
     * fillMetaData - 
     * 
     * This method creates and fills the ModelMetaData object that will be sent along with the dataModel object
     * if an exception occurred. Sets errCode, errMessage and errDetails according to the error and sets the params 
     * according to the specific occurred exception.
     * 
     * @param dataModel object containing data. All fields are null in case of exception.
     * @param errCode error code.
     * @param errDetails error details.
     * @param errMessage error message.
     * @param strArrayParamNames array of string containing the names of the parameters.
     * @param strArrayParamValues array of string containing the values of the parameters.
     * @param dataModelClass the instance of the specific type of data model.
     * @return dataModel with set ModelMetaData.
     */
    private <T extends IDataModel> T fillMetaData(T dataModel, String errCode, String errDetails, String errMessage,
        String[] strArrayParamNames, String[] strArrayParamValues, Class<T> dataModelClass)
    {
        //instantiate dataModel object if it is null
        if(dataModel == null)
        {
            try
            {
                dataModel = dataModelClass.newInstance();
            }
            catch(InstantiationException e)
            {
                return null;
            }
            catch(IllegalAccessException e)
            {
                return null;
            }
        }

        ModelMetaData modelMetaData = new ModelMetaData();

        modelMetaData.setErrorCode(errCode);
        modelMetaData.setErrorDetails(errDetails);
        modelMetaData.setErrorMessage(errMessage);
        modelMetaData.setParamNames(strArrayParamNames);
        modelMetaData.setParamValues(strArrayParamValues);

        dataModel.setModelMetaData(modelMetaData);

        return dataModel;
    }


    /**
     * handleCommunicationException - 
     * 
     * Gets the product code from the request and maps it, together with the kind of communication
     * failure, to the right error code number. Fills the metadata accordingly.
     * 
     * @param e the communication exception.
     * @param dataModel object containing data. All fields are null in case of exception.
     * @param req the request object
     * @param dataModelClass the instance of the specific type of data model.
     * @return dataModel with set ModelMetaData.
     */
    private <T extends IDataModel> T handleCommunicationException(Exception e, T dataModel, RemoteRequest req,
        Class<T> dataModelClass)
    {
        // The error code defaults to "7103". A product other than "IN" yields "7100", or "7106" on
        // a connect error, and the product code is passed as a single parameter. "IN" or no
        // product yields "7102" on a connect error, otherwise "7103".
        String errCode = "7103", product = getProductCode(req.getPayload()), errMsg = e.getMessage(), strDescription =
            null;
        String[] arrParamNames = null, arrParamValues = null;

        //instantiate dataModel object if it is null.
        if(dataModel == null)
        {
            try
            {
                dataModel = dataModelClass.newInstance();
            }
            catch(InstantiationException e1)
            {
                return null;
            }
            catch(IllegalAccessException e1)
            {
                return null;
            }
        }

        if(product != null && !"IN".equalsIgnoreCase(product))
        {
            errCode = "7100";
            if(CommunicationConnectException.isConnectError(e.getCause()) == true)
            {
                errCode = "7106";
            }

            // The != "" test compares references, not contents.
            if(product != null && product != "")
            {
                arrParamNames = new String[1];
                arrParamValues = new String[1];

                arrParamNames[0] = "product";
                arrParamValues[0] = product;
            }
        }
        else
        {
            if(CommunicationConnectException.isConnectError(e.getCause()) == true)
            {
                errCode = new String("7102");
            }
            else
            {
                errCode = "7103";
            }
        }

        strDescription = getStrFromExp(e);
        dataModel = fillMetaData(dataModel, errCode, strDescription, errMsg, arrParamNames, arrParamValues,
                dataModelClass);

        return dataModel;
    }

    /**
     * getProductCode - 
     * 
     * Parse the request pay load and return a string containing the product def set code.
     * 
     * @param request - The xml request.
     */
    private String getProductCode(String request)
    {
        String productCode = null;

        // The first occurrence of "product" is taken to start an attribute of the form
        // product="XX". The two characters after the 9-character prefix are returned, for example
        // "OR" from product="OR". If the payload ends too early, substring throws.
        int index = request.indexOf("product");

        if(index == -1)
        {
            return null;
        }

        int offset = new String("product=\"").length();

        index += offset;

        productCode = request.substring(index, index + 2);

        return productCode;
    }

    /**
     * getStrFromExp - 
     * 
     * Gets a string description of an exception's Stack Trace.
     * 
     * @param e an Exception Object.
     */
    private String getStrFromExp(Throwable e)
    {
        // The stack trace is printed into memory and decoded as UTF-8. If that charset were
        // rejected, the platform default is used.
        ByteArrayOutputStream objStringBuff = new ByteArrayOutputStream();
        PrintStream objOut = new PrintStream(objStringBuff);

        e.printStackTrace(objOut);

        try
        {
            return objStringBuff.toString("UTF-8");
        }
        catch(Exception e1)
        {
            return objStringBuff.toString();
        }
    }

    /**
     * parseResponseStream - 
     * 
     * Parse and response stream and create the DataModel object.<BR/>
     * this function is called in all server requests to parse the returned answer and create a DataModel object to 
     * be returned to the client
     * 
     * @param reader - XML parser
     * @param stationAPINamespace - package stub used to fill the DataModel
     * @param dataModelClass - the return DataModel object type
     * @param arrayClassHint - coma separated list of types from query tag templates, used to typify the array types (e.g. "process_chain_application_activity,process_chain_activity_top_waits" etc)
     * @param queryClassHint - coma separated list of query names from query tag templates, used to match the arrays. Used in case where multiple arrays on different query results must be returned 
     * 						   from the server in one server call. e.g. Process Chain that has 2 queries in one server request.
     * 						   This param can also be used for other cases... e.g. query of multiply types in request to the server.
     * 
     * @return populated DataModel object ; ModelMetaData at the dataModel has the request control data, extracted from the server response, e.g. number of rows returned (total_rows tag)
     * 		   or error (error tag)
     */
    private Object parseResponseStream(XMLStreamReader2 reader, String stationAPINamespace, Class<?> dataModelClass,
        String arrayClassHint, String queryClassHint) throws XMLStreamException, InstantiationException,
            IllegalAccessException, ClassNotFoundException, ParseException, InvocationTargetException,
            NoSuchMethodException
    {
        String listId = null;
        int currentRow = 0;
        boolean isFirstRow = true;
        Class<?> currentClass = null;
        Object currentInstance = null;
        String currentDynamicElement = null;
        ArrayList currentList = null;
        Map<String, String> propMap = new HashMap<String, String>();
        int classHintIndex = 0;
        String missingFields = "";
        ModelMetaData modelMetaData = null;

        Object dataModel = dataModelClass.newInstance();

        ArrayList<String> paramNames = null;
        ArrayList<String> paramValues = null;

        // consecutive text events of the same type are concatenated
        int prevEventType = -1;
        String currentTextValue = "";

        while(reader.hasNext())
        {
            int eventType = reader.next();
            String tag;

            switch(eventType)
            {
            case XMLEvent.START_ELEMENT:

                tag = reader.getLocalName();

                if(!"rowsets".equals(tag) && !"response".equals(tag))
                {
                    if("rowset".equals(tag))
                    {

                        // A rowset without an id takes its row class from the next entry of the
                        // comma-separated class hint, in document order. A rowset with an id looks
                        // its class up by the position of that id in the query hint.
                        listId = reader.getAttributeValue("", "id");
                        log.debug("id: " + listId);
                        // identify to which array the template object belongs

                        if((listId == null) || (listId.equals("") == true))
                        {
                            String[] clazzStrings = arrayClassHint.split(",");

                            // One hint entry is consumed per id-less rowset. More such rowsets
                            // than hint entries throws ArrayIndexOutOfBoundsException.
                            String clazz = clazzStrings[classHintIndex];
                            currentClass = Class.forName(stationAPINamespace + clazz);
                            classHintIndex++;

                            // From here on, listId is the class-name suffix. It selects the data
                            // model's get/set and setMetadata_ accessors when the rowset ends.
                            listId = clazz;
                        }
                        else
                        // get att from the query key, NOT from the dataModelClass. this enable the use of 2 different arrays each match to separated query in 1 server request
                        {
                            String[] clazzStrings = arrayClassHint.split(",");

                            // If no query hint is given, or the id matches no entry, currentClass
                            // and listId stay as they were. The id then names the data model
                            // accessors directly.
                            if(queryClassHint != null)
                            {
                                String[] queryStrings = queryClassHint.split(",");

                                for(int ii = 0; ii < queryStrings.length; ii++)
                                {
                                    if(queryStrings[ii].equals(listId))
                                    {
                                        String clazz = clazzStrings[ii];

                                        currentClass = Class.forName(stationAPINamespace + clazz);
                                        listId = clazz;

                                        break;
                                    }
                                }
                            }
                        }

                        currentList = new ArrayList<Object>();
                    }
                    else if("row".equals(tag))
                    {
                        if(reader.getAttributeCount() > 0)
                        {
                            // The row number is read from the row's first attribute, whatever its
                            // name, and is only logged.
                            currentRow = reader.getAttributeAsInt(0);

                            log.debug(String.format("[row#%s ] --------------------------", currentRow));
                        }

                        // A row needs currentClass to have been set by an enclosing rowset.
                        // Otherwise this throws NullPointerException.
                        currentInstance = currentClass.newInstance();
                    }
                    else if("error".equals(tag))
                    {
                        // An error element reuses metadata already opened by rowset-info, or opens
                        // it. The parameter lists are reset for the parameters that follow.
                        if(modelMetaData == null)
                        {
                            modelMetaData = new ModelMetaData();
                        }

                        paramNames = new ArrayList<String>();
                        paramValues = new ArrayList<String>();
                    }
                    else if("rowset-info".equals(tag))
                    {
                        if(modelMetaData == null)
                        {
                            modelMetaData = new ModelMetaData();
                        }
                    }
                    else if("parameter".equals(tag))
                    {
                        //make sure rowset-info was parsed before
                        if((reader.getAttributeCount() > 1) && (modelMetaData != null))
                        {
                            paramNames.add(reader.getAttributeValue(0));
                            paramValues.add(reader.getAttributeValue(1));
                        }
                    }
                    else
                    {
                        currentDynamicElement = tag; // store element
                    }
                }

                break;

            case XMLEvent.END_ELEMENT:

                tag = reader.getLocalName();

                if("row".equals(tag))
                {
                    // Runs once, at the end of the first row. Each setter name without its "set"
                    // prefix, lower-cased, that has no recorded column is added to a ';'-separated
                    // list. The row class's simple name is appended at the end.
                    if(isFirstRow && bDebugMode)
                    {
                        for(Method m : currentClass.getMethods())
                        {
                            if(m.getName().contains("set"))
                            {
                                // The comparison key is the setter name lower-cased, while the
                                // recorded keys only have '-' replaced by '_'. A column recorded
                                // with upper-case letters is therefore reported as missing.
                                String currentProp = m.getName().substring(3).toLowerCase();
                                if(!propMap.containsKey(currentProp))
                                {
                                    missingFields += currentProp + ";";
                                }
                            }
                        }

                        if(missingFields != "")
                        {
                            missingFields += currentClass.getSimpleName();
                            try
                            {
                                if((dataModel != null) && (dataModel instanceof IDataModel) && (missingFields != null) &&
                                        (missingFields instanceof String))
                                {
                                    ((IDataModel)dataModel).setMissingFieldInResponse(missingFields);
                                }
                                else
                                {
                                    log.error("-------------------------\n" + "MISSING FIELD FAIL");
                                }
                            }
                            catch(Throwable e)
                            {
                                StringWriter stackTraceAcceptor = new StringWriter();
                                PrintWriter pw = new PrintWriter(stackTraceAcceptor);
                                e.printStackTrace(pw);

                                log.error("-------------------------\n" + "missingField FAIL" +
                                    stackTraceAcceptor.toString());
                                pw.close();
                            }
                        }

                        isFirstRow = false;
                    }

                    currentList.add(currentInstance);
                }
                else if("rowset".equals(tag))
                {
                    // The data model must expose get<ListId>(), set<ListId>(ArrayList) and
                    // setMetadata_<listId>(ModelMetaData), with the first letter of listId
                    // capitalised for get/set only. If any is missing, NoSuchMethodException
                    // aborts the parse.
                    String camelCaseSetterMethod = "set" + listId.substring(0, 1).toUpperCase() + listId.substring(1);
                    String camelCaseGetterMethod = "get" + listId.substring(0, 1).toUpperCase() + listId.substring(1);

                    Method method = dataModelClass.getMethod(camelCaseGetterMethod);
                    log.debug("method: " + method);
                    ArrayList list = (ArrayList)method.invoke(dataModel);
                    log.debug("list: " + list);

                    // If the model already holds a list for this id, the rows are appended to it.
                    // This lets several rowsets with the same id fill one list.
                    if(list == null)
                    {
                        method = dataModelClass.getMethod(camelCaseSetterMethod, ArrayList.class);
                        method.invoke(dataModel, currentList);
                    }
                    else
                    {
                        list.addAll(currentList);
                    }

                    // A rowset whose metadata carries no error code is marked with "0".
                    if(modelMetaData != null)
                    {
                        String err = modelMetaData.getErrorCode();
                        if((err == null) || (err.equals("") == true))
                        {
                            modelMetaData.setErrorCode("0");
                        }
                    }

                    String camelCaseMetadataSetterMethod = "setMetadata_" + listId;
                    Method metaDataMethod = dataModelClass.getMethod(camelCaseMetadataSetterMethod, ModelMetaData.class);
                    metaDataMethod.invoke(dataModel, modelMetaData);

                    //this should be after all metadata is packed into the list-metdata object
                    modelMetaData = null; //after this the data is no longer relevant
                    currentList = null;
                }
                else if(!"rowsets".equals(tag) && !"response".equals(tag))
                {
                    if("error".equals(tag))
                    {
                        int j;
                        // Parameter names are only stored if none is null and there is at least
                        // one. Values are stored whenever there is at least one.
                        for(j = 0; j < paramNames.size(); j++)
                        {
                            if(paramNames.get(j) == null)
                            {
                                break;
                            }
                        }

                        if((j >= paramNames.size()) && (paramNames.size() != 0))
                        {
                            modelMetaData.setParamNames(paramNames.toArray(new String[paramNames.size()]));
                        }
                        else
                        {
                            modelMetaData.setParamNames(null);
                        }

                        if(paramValues.size() == 0)
                        {
                            modelMetaData.setParamValues(null);
                        }
                        else
                        {
                            modelMetaData.setParamValues(paramValues.toArray(new String[paramValues.size()]));
                        }

                        paramNames.clear();
                        paramValues.clear();

                    }
                    else if("total-rows".equals(tag) && (modelMetaData != null))
                    {
                        // total-rows, affected-rows, more-rows, code and description are only
                        // recorded after a rowset-info or error element has opened metadata.
                        modelMetaData.setTotalRows(Long.valueOf(currentTextValue));
                    }
                    else if("affected-rows".equals(tag) && (modelMetaData != null))
                    {
                        modelMetaData.setAffectedRows(Long.valueOf(currentTextValue));
                    }
                    else if("more-rows".equals(tag) && (modelMetaData != null))
                    {
                        modelMetaData.setMoreRows(Boolean.valueOf(currentTextValue));
                    }
                    else if("code".equals(tag) && (modelMetaData != null))
                    {
                        // An empty code element does not overwrite an earlier error code.
                        if((currentTextValue != null) && (currentTextValue.equals("") == false))
                        {
                            modelMetaData.setErrorCode(currentTextValue);
                        }
                    }
                    else if("description".equals(tag) && (modelMetaData != null))
                    {
                        modelMetaData.setErrorDetails(currentTextValue);
                    }
                    else if("parameter".equals(tag) || "parameters".equals(tag))
                    {
                        //do nothing? intentionally written in order to "skip" those tags
                    }
                    else
                    {
                        if(currentDynamicElement != null)
                        {
                            try
                            {
                                // convert column names: "project-duration" => "project_duration"
                                String p = currentDynamicElement.replace('-', '_');

                                // Column names are recorded only for the first row in debug mode.
                                // The row-end check uses them to list setters that received no
                                // element.
                                if(isFirstRow && bDebugMode)
                                {
                                    propMap.put(p, currentTextValue);
                                }

                                // The setter is matched case-insensitively against "set" plus the
                                // column name with '-' replaced by '_'. Every matching setter is
                                // invoked with the converted value.
                                for(Method m : currentClass.getMethods())
                                {
                                    // find the matching setter, compared in CaseInsensitive manner
                                    if(m.getName().equalsIgnoreCase("set" + p))
                                    {
                                        Class<?> c = m.getParameterTypes()[0];
                                        Object typedParameterValue = null;

                                        if(c == String.class)
                                        {
                                            typedParameterValue = currentTextValue;
                                        }
                                        else if(c == Double.class)
                                        {
                                            // A null, empty or "N/A" value, or one that parses to
                                            // NaN, becomes Double.NaN, so a missing number still
                                            // sets the field. Text that cannot be parsed at all
                                            // throws, and the outer catch skips the column.
                                            if(currentTextValue != null && currentTextValue != "" &&
                                                    !currentTextValue.equals("N/A") &&
                                                    !Double.isNaN(Double.valueOf(currentTextValue).doubleValue()))
                                            {
                                                typedParameterValue = Double.valueOf(currentTextValue);
                                            }
                                            else
                                                // in case of a missing value
                                            {
                                                typedParameterValue = Double.NaN;
                                            }
                                        }
                                        else if(c == Date.class)
                                        {
                                            // The response's fractional seconds are cut at the
                                            // first '.', and ".000" is appended so the value
                                            // always fits the "yyyy-MM-dd HH:mm:ss.SSS" pattern.
                                            // For example, "...12:30:45.7" becomes
                                            // "...12:30:45.000". An empty value becomes "0.000",
                                            // which does not match the pattern, so parse throws;
                                            // the outer catch then skips this column.
                                            if(currentTextValue.isEmpty() == false)
                                            {
                                                int index = currentTextValue.indexOf(".");

                                                if(index != -1)
                                                {
                                                    currentTextValue = currentTextValue.substring(0, index);
                                                }

                                                currentTextValue += ".000"; // put zero millis
                                            }
                                            else //no date at all...
                                            {
                                                currentTextValue = "0.000";
                                            }

                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                            typedParameterValue = dateFormat.parse(currentTextValue);
                                        }
                                        else // Integer, etc.
                                        {
                                            // Any other parameter type is converted through its
                                            // static valueOf(String), for example Integer or Long.
                                            // If that fails, null is passed to the setter.
                                            try
                                            {
                                                typedParameterValue = c.getMethod("valueOf", String.class).invoke(null,
                                                    currentTextValue);
                                            }
                                            catch(Exception e)
                                            {
                                                // the value stays null
                                            }
                                        }

                                        // set the value
                                        m.invoke(currentInstance, typedParameterValue);
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                // values that cannot be set are skipped
                            }
                        }

                        // Both are reset after every column element, so a later element with no
                        // text does not inherit this value.
                        currentDynamicElement = null;
                        currentTextValue = "";
                    }
                }

                break;

            case XMLEvent.COMMENT:

                break;

            case XMLEvent.CDATA:

            case XMLEvent.CHARACTERS:

                // Text is only collected inside a column element. Text between rowset, row or
                // metadata tags is ignored.
                if(currentDynamicElement == null) // text not wished
                {
                    break;
                }

                String value = reader.getText();

                if((value == null) || (value.length() == 0))
                {
                    break;
                }
                else if("N/A".equals(value))
                {
                    // "N/A" is stored as is and not concatenated. The Double branch below then
                    // maps it to NaN.
                    currentTextValue = value;

                    break;
                }

                // Text that starts with a newline is kept untrimmed. All other text is trimmed
                // before it is stored or appended.
                if(value.startsWith("\n") == false)
                {
                    value = value.trim();
                }
                // The piece is appended only when the previous event had the same type. Otherwise
                // the new piece replaces what was stored, so text from an earlier element does not
                // leak in.
                if(prevEventType == eventType)
                {
                    value = currentTextValue + value; //concat current piece to previous
                }
                currentTextValue = value; //do not set null

                break;

            default:

                break;
            }

            prevEventType = eventType;
        }

        ((IDataModel)dataModel).setModelMetaData(modelMetaData);

        return dataModel;
    }

    /**
     * sendAndReceive - 
     * 
     * Send the request from the UX-Expert server to the remote station server and receives the response. 
     * 
     * @param req the request object passed from the url path on client.
     * @param proxyId that is used when calling the 'station api'.
     * @return InputStream containing the server response. 
     */
    private InputStream sendAndReceive(RemoteRequest req, String proxyId) throws IOException,
            CommunicationServiceException
    {
        InputStream stream = null;

        stream = I3CommunicationService.sendAndRecive(req, proxyId);

        return stream;
    }

    /**
     * Creates a new ArrayList<T> object, populated with instances of a 'mocked' class.
     * 
     * The actual instances created is according to the given class object, and the 
     * number of instances created is a constant, defined internally in the method.
     * 
     * The returned ArrayList object serves as mock data for a 'real' station api result.
     * 
     * @param clazz the class of objects to be created.
     * @return a new ArrayList containing the created objects.
     */
    private <T> ArrayList<T> createRandomResultArray(Class<T> clazz)
    {
        ArrayList<T> a = new ArrayList<T>();

        // Each mock list holds 20 instances. Instances that fail to construct or populate are left
        // out.
        for(int i = 0; i < 20; i++)
        {
            try
            {
                Boolean ok = false;
                Constructor<T> constructor = clazz.getConstructor();
                T r = constructor.newInstance();

                Method[] methods = clazz.getMethods();

                for(int j = 0; j < methods.length; j++)
                {
                    Method method = methods[j];

                    // Only String, Double and Date setters are filled. A String gets the row
                    // index, a Double a random value in [0, 100), and a Date the current time plus
                    // 15 minutes per row index. For example, row 19 is 19 × 900,000 = 17,100,000
                    // ms ahead, which fits in an int.
                    if(method.getName().startsWith("set"))
                    {
                        Class<?>[] classes = method.getParameterTypes();
                        // The first parameter type is read without checking the arity, so a
                        // zero-argument method starting with "set" throws
                        // ArrayIndexOutOfBoundsException, which none of the catches below handles.
                        if(classes[0] == String.class)
                        {
                            method.invoke(r, String.valueOf(i));
                            ok = true;
                        }
                        else if(classes[0] == Double.class)
                        {
                            method.invoke(r, Math.random() * 100);
                            ok = true;
                        }
                        else if(classes[0] == Date.class)
                        {
                            Date dd = new Date(System.currentTimeMillis() + (i * 1000 * 60 * 15));
                            method.invoke(r, dd);
                            ok = true;
                        }
                    }
                }

                a.add(r);
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch(IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch(InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch(InstantiationException e)
            {
                e.printStackTrace();
            }
            catch(SecurityException e)
            {
                e.printStackTrace();
            }
            catch(NoSuchMethodException e)
            {
                e.printStackTrace();
            }
        }

        return a;
    }

    @RemotingInclude
    public IDataModel getJ2EEDashboardModel(RemoteRequest req, String proxyId)
    {
        // Each endpoint passes the data model class, the row class prefix and the JAR that must
        // contain them. The row prefix plus each hint suffix must name a loadable class.
        return getStationDataModel(req, proxyId, "getJ2EEDashboardModel",
                "nuf.j2ee.dashboard.model.j2ee_dashboard__dataModel", "nuf.j2ee.dashboard.model.j2ee_dashboard_",
                "ux-j2ee-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getJ2eeActivityModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getJ2eeActivityModel",
                "nuf.j2ee.activity.model.j2ee_activity__dataModel", "nuf.j2ee.activity.model.j2ee_activity_",
                "ux-j2ee-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getOracleDashboardModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getOracleDashboardModel",
                "nuf.oracle.dashboard.model.oracle_dashboard__dataModel",
                "nuf.oracle.dashboard.model.oracle_dashboard_", "ux-oracle-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getDb2DashboardModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getDb2DashboardModel",
                "nuf.db2.dashboard.model.db2_dashboard__dataModel", "nuf.db2.dashboard.model.db2_dashboard_",
                "ux-db2-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getSybaseDashboardModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getSybaseDashboardModel",
                "nuf.sybase.dashboard.model.sybase_dashboard__dataModel",
                "nuf.sybase.dashboard.model.sybase_dashboard_", "ux-sybase-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getAdminDashboardModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getAdminDashboardModel",
                "nuf.admin.dashboard.model.admin_dashboard__dataModel", "nuf.admin.dashboard.model.admin_dashboard_",
                "ux-admin-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getMssqlDashboardModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getMssqlDashboardModel",
                "nuf.mssql.dashboard.model.mssql_dashboard__dataModel", "nuf.mssql.dashboard.model.mssql_dashboard_",
                "ux-mssql-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getDotnetDashboardModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getDotnetDashboardModel",
                "nuf.dotnet.dashboard.model.dotnet_dashboard__dataModel",
                "nuf.dotnet.dashboard.model.dotnet_dashboard_", "ux-dotnet-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getDotnetActivityModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getDotnetActivityModel",
                "nuf.dotnet.activity.model.dotnet_activity__dataModel", "nuf.dotnet.activity.model.dotnet_activity_",
                "ux-dotnet-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getApplicationAlertsModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getApplicationAlertsModel",
                "nuf.application.alerts.model.application_alerts__dataModel",
                "nuf.application.alerts.model.application_alerts_", "ux-application-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getApplicationTransactionsModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getApplicationTransactionsModel",
                "nuf.application.transactions.model.application_transactions__dataModel",
                "nuf.application.transactions.model.application_transactions_", "ux-application-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getSapDashboardModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getSapDashboardModel",
                "nuf.sap.dashboard.model.sap_dashboard__dataModel", "nuf.sap.dashboard.model.sap_dashboard_",
                "ux-sap-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getTpmstartDashboardModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getTpmstartDashboardModel",
                "nuf.tpmstart.dashboard.model.tpmstart_dashboard__dataModel",
                "nuf.tpmstart.dashboard.model.tpmstart_dashboard_", "ux-tpmstart-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getWebDashboardModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getWebDashboardModel",
                "nuf.web.dashboard.model.web_dashboard__dataModel", "nuf.web.dashboard.model.web_dashboard_",
                "ux-web-datamodel.jar");
    }

    @RemotingInclude
    public IDataModel getWebActivityModel(RemoteRequest req, String proxyId)
    {
        return getStationDataModel(req, proxyId, "getWebActivityModel",
                "nuf.web.activity.model.web_activity__dataModel", "nuf.web.activity.model.web_activity_",
                "ux-web-datamodel.jar");
    }

}
