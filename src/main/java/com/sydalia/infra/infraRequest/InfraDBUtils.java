package com.sydalia.infra.infraRequest;

import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.roles.core.SystemPermissionComponents;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersionsFromProxy;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.ui.UiMessageXml;

import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalAddException;

/**
 * Builds the XML answers to infra requests: the login document of a user, the results of
 * predefined queries, and error elements with a code and an optional description or parameter
 * list.
 */
public class InfraDBUtils
{
    /**
     * RequestMetaDataHolder.
     */
    public RequestMetaDataHolder m_requestMetaDataHolder;

    public static final Logger logger = LogService.loadLoggerUniqueComponent("com.sydalia.infra.infraRequest", "IN",
        "FP", null);

    /**
     * Constructor
     */
    public InfraDBUtils () {}

    /**
     * Constructor
     * 
     * @param _requestMetaDataHolder RequestMetaDataHolder
     */
    public InfraDBUtils(RequestMetaDataHolder _requestMetaDataHolder)
    {
        m_requestMetaDataHolder = _requestMetaDataHolder;
    }

    /**
     * Loads the user named in the 'username' child of the given element and logs it in. If LDAP authentication is
     * used without case sensitivity, the user name is lower-cased first.
     * 
     * @param objectData Element containing the user name.
     * @return Document with the login data of the user, or an error document.
     * @exception PssInternalException if the user cannot be found.
     */
    public static Document login(Element objectData) throws PssInternalException
    {
        String userName = objectData.getChildText("username");
        if (LDAPServices.isUsingLDAPAuthentication())
        {
            if (!LDAPServices.isUseCaseSensitive())
                userName = EnhancedString.lower(userName);
        }
        User user = Users.loadUserByName(userName, false);
        // A missing user ends the login with an exception, not an error document; only failures in
        // login(User) become error documents.
        if (user == null)
            throw new InfraException(11204, "Unable to log in. Make sure you entered the correct user name and password.");
        return login(user);
    }

    /**
     * Builds the login document of the given user, containing the user name, the general details and the login map.
     * 
     * @param user The user to log in.
     * @return Document with the login data of the user, or an error document if collecting the data failed.
     * @exception PssInternalException
     */
    public static Document login(User user) throws PssInternalException
    {
        // The report holds the user name and then the general details, and is handed to the login
        // map in that form.
        Element reportElem = new Element("reports");
        reportElem.addContent(new Element("username").setText(user.getName()));
        Element generalData;
        try
        {
            generalData = getGeneralData(user);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "1000111", "login to INFRA DB failed", null, e);
            UiMessage uiMessage = PssInternalException.getError(e);
            // A code of -1 is replaced by the generic error 11225; any other code is sent back as
            // the exception's own UI message.
            if (uiMessage.getCode() == -1)
                return new Document(getErrorElement("11225"));
            return new Document(UiMessageXml.toXml(uiMessage, "error"));
        }
        // General data is added only after it was fully collected, so a failure returns an error
        // document and never a partial report.
        reportElem.addContent(generalData);
        try
        {
            return new Document(LoginMap.getInstance().getLoginMap(reportElem));
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "1000112", "Failed to get environment data for user", null, e);
            return new Document(getErrorElement("11225"));
        }
    }

    /**
     * The method executes the query whose name is given as a parameter.
     * 
     * @param objectData Element which contains the data needed for the execution of the query.
     * @param queryName The query name (for example 'GetEnvironments').
     * @return Document which contains the data retrieved by the query.
     * @exception Exception
     */
    public synchronized Document get(Element objectData, String queryName) throws Exception
    {
        Parameters ht;

        try
        {
            ht = PrepareData4Execute(objectData, queryName);
        }
        catch (Exception e)
        {
            // Preparation failures are wrapped in RetrieverException, which
            // InfraRequestHandler.execute logs and skips instead of aborting the whole batch.
            logger.log(Level.SEVERE, "1000113", "Request " + queryName + ". Get object from INFRA DB failed. Failed in prepare data before execute query.",
                new Object[] { queryName }, e);
            throw new RetrieverException("Failed in prepare data before execute query.", e);
        }
        return executeQuery(queryName, ht);
    }

    /**
     * Private function that prepare data before execute the query. for every command needs to make sure that the data
     * from the client came and it's not null or empty !! If some field is null the execution should be stoped and throw
     * exception
     * 
     * @param data2update Element with the query input values
     * @param queryName The query name (for example 'GetInstanceByIdAndByTech')
     * @return Parameters with the desired values on the right places
     */
    synchronized private Parameters PrepareData4Execute(Element data2update, String queryName) throws Exception
    {
        Parameters htData = new Parameters();

        // Of the Get/get queries, only GetInstanceByIdAndByTech is checked and filled; any other
        // such name runs with empty Parameters. Other names must be exactly "login".
        if ((queryName.startsWith("Get")) || (queryName.startsWith("get")))
        {
            if (queryName.equals("GetInstanceByIdAndByTech"))
            {
                // Both env_id and tech_code must be non-null and non-empty; env_id is checked
                // first, so when both are missing the env_id error is reported.
                if ((data2update.getChildText("env_id") != null) && (!data2update.getChildText("env_id").equals("")))
                {
                    if ((data2update.getChildText("tech_code") != null) && (!data2update.getChildText("tech_code").equals("")))
                    {
                        htData.setParameter("env_id", data2update.getChildText("env_id"));
                        htData.setParameter("tech_code", data2update.getChildText("tech_code"));
                    }
                    else
                    {
                        throw (new RetrieverException("Request get instances failed  : tech_code value is null or empty"));
                    }
                }
                else
                {
                    throw (new RetrieverException("Request get instances failed  : env_id value is null or empty."));
                }
            }
        }
        else
        {
            if (queryName.equals("login"))
            {
                if ((data2update.getChildText("username") != null) && (!data2update.getChildText("username").equals("")))
                {
                    // The client's username is passed to the query as USER_NAME.
                    htData.setParameter("USER_NAME", data2update.getChildText("username"));
                }
                else
                {
                    throw (new RetrieverException("Request login failed: username value is null or empty."));
                }
            }
            else
            {
                throw (new Exception("Server doesn't support this query type. existing."));
            }
        }

        return htData;
    }

    /**
     * The method executes the query with the name 'queryName' with the parameters stored in the 'Parameters'.
     */
    protected static Document executeQuery(String queryName, Parameters queryInput) throws PssInternalException
    {
        // The query is looked up by name in in_in_predefined_queries.xml.
        Element result = I3DbQuery.runAndCheck(queryName, "in_in_predefined_queries.xml", queryInput);
        // JDOM accepts only an element without a parent as a document root, so the result is
        // detached first.
        result.detach();
        return new Document(result);
    }

    /**
     * Gets general details of the given user. The details: user key, installer status, administrator statuses, i3fp
     * server name, port and time, version, maximum number of records, brand, server time and permission maps.
     * 
     * @param user The user to collect the details for.
     * @return Element with the general details.
     * @exception Exception
     */
    @SuppressWarnings ("deprecation")
    private static Element getGeneralData(User user) throws Exception
    {
        Element generalData = null;
        // Get the address and port of the i3fp
        SiteConfigParms configParams = new SiteConfigParms();
        String i3fpName = configParams.getI3FPServerAddress();

        int i3fpPort = configParams.getI3FPServerPort();

        // A missing or non-numeric buffer-size value throws here, and login(User) turns that into
        // an error document.
        int numOfRecords = new Integer(QuickRegistry.getValue(
            "/registry/products/infrastructure/events/settings/buffer-size", "./infra/events/cache.xml")).intValue();

        generalData = new Element("general-details");
        generalData.addContent(new Element("USER_ID").setText(Integer.toString(user.getKey().intValue())));
        // True when the user holds the install permission on any resource at all.
        generalData.addContent(new Element("TECH_INSTALLER").setText(Boolean.toString(user
            .hasPermissionOnAnyResource(UserPermissionsManager.ADMINISTRATE_INSTALL))));
        // The same ADMINISTRATE_EXECUTE permission is checked against four technology resources by
        // id; each flag is true only if the user holds it on that one resource.
        Resource<?> resource = ResourceTypeTechnology.getInstance().getResourceById("IN");
        Permission requiredPermission = UserPermissionsManager.ADMINISTRATE_EXECUTE;
        generalData.addContent(new Element("I3_ADMINISTRATOR").setText(Boolean.toString(user.hasPermission(requiredPermission, resource))));
        resource = ResourceTypeTechnology.getInstance().getResourceById("SQ");
        generalData.addContent(new Element("SQL_ADMINISTRATOR").setText(Boolean.toString(user.hasPermission(requiredPermission, resource))));
        resource = ResourceTypeTechnology.getInstance().getResourceById("SY");
        generalData.addContent(new Element("SYBASE_ADMINISTRATOR").setText(Boolean.toString(user.hasPermission(requiredPermission, resource))));
        resource = ResourceTypeTechnology.getInstance().getResourceById("SP");
        generalData.addContent(new Element("SAP_ADMINISTRATOR").setText(Boolean.toString(user.hasPermission(requiredPermission, resource))));
        // when connecting to the GUI server, the server name and port will be saved in the stream

        generalData.addContent(new Element("I3FP_NAME").setText(i3fpName));
        generalData.addContent(new Element("I3FP_PORT").setText(String.valueOf(i3fpPort)));

        // Add current time.
        generalData.addContent(new Element("I3FP_TIME").setText(String.valueOf(new Date().getTime())));

        String mainVersion = "";
        // The main thread reads the version from the updates cache; other threads ask through the
        // proxy.
        if (MainThread.isMainThread())
        {
            mainVersion = UpdatesCache.getServersVersions(false).getMainServerVersion().toString();
        }
        else
        {
            mainVersion = new ServersVersionsFromProxy().getFocalVersion();
        }

        String build = new EnhancedFile("distribution/version/psin_i3fp_ALL_version.txt").getAllData();
        // The build text follows the version in parentheses, e.g. version "5.2" and build "117"
        // give "5.2 (117)".
        generalData.addContent(new Element("I3_VERSION").setText(mainVersion + " (" + build + ")"));
        generalData.addContent(new Element("NUMBER_OF_RECORDS").setText(String.valueOf(numOfRecords)));
        generalData.addContent(new Element("BRAND").setText(new UiMessageConstants().getConstant("BRAND")));

        // Adds current time at the server
        ClientData data = new ClientData(new Document(new Element("get-gmt-time")));
        ClientRequestor requestor = new ClientRequestor("in-time-server", "/main");
        ClientData resp = requestor.sendAndReceive(data);
        generalData.addContent(resp.getReturnedXml().getRootElement().detach());

        generalData.addContent(SystemPermissionComponents.getPermissionMapsForUser(user));
        return generalData;
    }

    /**
     * Builds a "parameters" element with one name/value child per row, using columns 0 and 1. For
     * example {{"a","1"}} gives one parameter with name "a" and value "1". A null array returns
     * null, and a row shorter than two entries throws.
     */
    public static Element createParamsElement(String[][] param)
    {
        Element Param = null;
        if (param != null)
        {
            Param = new Element("parameters");

            for (int i = 0; i < param.length; i++)
            {
                Element elParam = new Element("parameter");
                elParam.addContent(new Element("name").setText(param[i][0]));
                elParam.addContent(new Element("value").setText(param[i][1]));
                Param.addContent(elParam);
            }
        }
        return Param;
    }

    /**
     * Turns parameters into name/value rows for createParamsElement. The row order follows the
     * iteration order of getParameters().values().
     */
    static String[][] getParametersArray(Parameters parameters)
    {
        Parameter[] messageParameters = parameters.getParameters().values().toArray(new Parameter[parameters.size()]);
        String[][] parametersArray = new String[messageParameters.length][2];
        for (int index = 0; index < messageParameters.length; ++index)
        {
            parametersArray[index][0] = messageParameters[index].getName();
            parametersArray[index][1] = messageParameters[index].getValue();
        }
        return parametersArray;
    }

    /**
     * A null parameter array leaves just the code in the error element.
     */
    public static Element getErrorElement(String msgID, String[][] param)
    {
        Element elTmp = getErrorElement(msgID);
        if (param != null)
        {
            elTmp.addContent(createParamsElement(param));
        }
        return elTmp;
    }

    /**
     * The exception message becomes the description only when the UI message has no parameters;
     * otherwise the parameter list is sent instead of a description.
     */
    public static Element getErrorElement(PssInternalException exception)
    {
        Parameters parameters = exception.getUiMessage().getParameters();
        if (parameters.size() == 0)
        {
            return getErrorElement(Integer.toString(exception.getUiMessage().getCode()), exception.getMessage());
        }
        else
        {
            return getErrorElement(Integer.toString(exception.getUiMessage().getCode()), getParametersArray(parameters));
        }
    }

    /**
     * Produces an error element holding only a code child.
     */
    public static Element getErrorElement(String errorCode)
    {
        Element errorElement;
        Element errorCodeElement;

        errorElement = new Element("error");
        errorCodeElement = new Element("code");
        errorCodeElement.setText(errorCode);
        try
        {
            errorElement.addContent(errorCodeElement);
        }
        catch (IllegalAddException e)
        {
            e.printStackTrace();
        }
        return errorElement;
    }

    public static Element getErrorElement(String errorCode, String errorDescription)
    {
        Element errorElement;
        Element errorCodeElement;
        Element errorDescriptionElem;

        errorElement = new Element("error");
        errorCodeElement = new Element("code");
        errorDescriptionElem = new Element("description");
        errorCodeElement.setText(errorCode);
        errorDescriptionElem.setText(errorDescription);
        try
        {
            errorElement.addContent(errorCodeElement);
            errorElement.addContent(errorDescriptionElem);
        }
        catch (IllegalAddException e)
        {
            e.printStackTrace();
        }
        return errorElement;
    }
}
