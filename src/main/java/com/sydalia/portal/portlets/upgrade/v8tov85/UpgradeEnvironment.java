/*
 * Looks up an environment by name on the destination data source's web service and cuts single tag
 * values out of the reply. getEnvironmentData drives the flow. getUserId logs in with the data
 * source's credentials to get a user id, and the environment query runs first with that id as
 * owner. If that query reports zero rows, it runs again with owner "-1". Both public extractors
 * then take the text between the first opening and closing tag of the requested field, and every
 * call reuses the same adapter address and data source parameters.
 */
package com.sydalia.portal.portlets.upgrade.v8tov85;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.portlets.upgrade.RequestProcessor;
import com.sydalia.portal.portlets.upgrade.UpgradeException;
import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;
import com.sydalia.portal.portlets.upgrade.Utils;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.wsinterface.WSResponse;

import java.text.MessageFormat;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class UpgradeEnvironment {
    private static final Logger m_logger = Logger.getLogger(UpgradeEnvironment.class.getName());

    public UpgradeEnvironment() {
        super();
    }

    /**
     * Returns the text inside the first ENVIRONMENT_ID element of the reply, so the reply must
     * hold both tags. A missing tag gives an index of -1, and substring then throws. For
     * "<ENVIRONMENT_ID>17</ENVIRONMENT_ID>" the start is the tag's index plus its 16 characters,
     * so the result is "17".
     */
    protected static String getEnvIdFromDataSource(String envName, String
                                             destinationAdapterName,
                                             Element
                                             destinationDataSource)  throws
            UpgradeException, DataSourceNotFoundException,
            AdapterNotFoundException {
        String envResponse = getEnvironmentData(destinationAdapterName, destinationDataSource, envName);
        int startEnvId = envResponse.indexOf("<ENVIRONMENT_ID>");
        int endEnvId = envResponse.indexOf("</ENVIRONMENT_ID>");
        return envResponse.substring(startEnvId + "<ENVIRONMENT_ID>".length(),
                                     endEnvId);

    }

 
    /**
     * Returns the raw environment reply. The owner query is sent first, so the public query runs
     * only when the user owns no environment of that name.
     */
    private static String getEnvironmentData(String destinationAdapterName, Element destinationDataSource, String envName) throws UpgradeException,
                                                             DataSourceNotFoundException,
                                                             AdapterNotFoundException {
        String loginId = getUserId(destinationAdapterName, destinationDataSource);
        String envRequest = RequestProcessor.
                getRequest("getEnvironmentByNameAndOwner");
        // The "getEnvironmentByNameAndOwner" template gets the name as argument 0 and the owner id
        // as argument 1; the retry below reuses the same template with "-1" as the owner.
        String envIdRequest = MessageFormat.format(envRequest, envName, loginId);
        WSResponse resData =
            Util.getDataFromWS(destinationAdapterName,
                               AdaptersUtil.getAdapterDefaultAddress(destinationAdapterName),
                               AdaptersUtil.getDataSourceParameters(destinationAdapterName,
                                                                    destinationDataSource.getAttributeValue("name")),
                               envIdRequest);
        // Any error code other than "0" aborts with the code as the message, before the row count
        // is looked at.
        if (!"0".equals(resData.getErrorCode())) {
            throw new UpgradeException(resData.getErrorCode());
        }
        String envResponse = resData.getResponse();
        // The marker matches a reply stating zero affected rows: "affected-rows>0<" occurs in
        // "<affected-rows>0</affected-rows>" but not in "<affected-rows>10</affected-rows>".
        if (envResponse.indexOf("affected-rows>0<") > -1) {
            // check if there is public environment
            envIdRequest =
                    MessageFormat.format(envRequest, envName, "-1");
            resData =
                    Util.getDataFromWS(destinationAdapterName,
                                       AdaptersUtil.getAdapterDefaultAddress(destinationAdapterName),
                                       AdaptersUtil.getDataSourceParameters(destinationAdapterName,
                                                                            destinationDataSource.getAttributeValue("name")),
                                       envIdRequest);
            envResponse = resData.getResponse();
            // Neither the owner's query nor the public one found the name, so the code logs the
            // error and throws a handled exception with the localized not-found message.
            if (envResponse.indexOf("affected-rows>0<") > -1) {
                m_logger.error(Utils.getResource().get("upgrade_env_not_found", new Object[] { envName }));
                throw new UpgradeHandledException(Utils.getResource().get("env_retrieve_notFound", new Object[] { envName }));
            }
        }
        return envResponse;
    }

    /**
     * Logs in with the data source's "i3User" and "i3Password" parameters and returns the USER_ID
     * text from the reply. An empty or null reply gives "", and the caller then uses that as the
     * owner id.
     */
    private static String
    getUserId(String destinationAdapterName,
                                     Element destinationDataSource) throws UpgradeHandledException,
                                             DataSourceNotFoundException,
                                             AdapterNotFoundException {
        String loginRequest = RequestProcessor.getRequest("login");
        loginRequest =
                MessageFormat.format(loginRequest, AdaptersUtil.getParameterValueByID(destinationDataSource,
                                                                                      "i3User"),
                                     AdaptersUtil.getParameterValueByID(destinationDataSource,
                                                                        "i3Password"));
        WSResponse resData =
            Util.getDataFromWS(destinationAdapterName,
                               AdaptersUtil.getAdapterDefaultAddress(destinationAdapterName),
                               AdaptersUtil.getDataSourceParameters(destinationAdapterName,
                                                                    destinationDataSource.getAttributeValue("name")),
                               loginRequest);
        String loginRes = resData.getResponse();
        // Only this error code becomes the cannot-log-in message naming the data source; other
        // codes fall through to parsing.
        if (resData.getErrorCode().equals("i3.error.11204")) { 
            throw new UpgradeHandledException(Utils.getResource().get("cannot_log_into_i3", new Object[] { destinationDataSource.getAttributeValue("name") }));
        }
        String loginId = "";
        if (loginRes != null && loginRes.length() > 0) {
            // Check that the response has a login id
            try {
                // For "<r><USER_ID>42</USER_ID></r>" the first split leaves "42</USER_ID></r>" at
                // index 1, and the second split keeps "42". A reply without "<USER_ID>" has no
                // index 1, and that exception becomes the cannot-retrieve message.
                loginId =
                        loginRes.split("<USER_ID>")[1].split("</USER_ID>")[0];
            } catch (Exception e) {
                throw new UpgradeHandledException(Utils.getResource().get("cannot_retrieve_userID"));
            }
        }
        return loginId;
    }


    /**
     * Works like getEnvIdFromDataSource but reads ENVIRONMENT_PROXY, whose opening tag is 19
     * characters long. It repeats the full login and lookup, so calling both extractors costs two
     * rounds of requests.
     */
    public static String getEnvProxyIdFromDataSource(String envName, String destinationAdapterName,
                                             Element destinationDataSource) throws UpgradeException, DataSourceNotFoundException,
                                                     AdapterNotFoundException {
        String envResponse = getEnvironmentData(destinationAdapterName, destinationDataSource, envName);
        int startEnvId = envResponse.indexOf("<ENVIRONMENT_PROXY>");
        int endEnvId = envResponse.indexOf("</ENVIRONMENT_PROXY>");
        return envResponse.substring(startEnvId + "<ENVIRONMENT_PROXY>".length(),
                                     endEnvId); 
    }
}
