/*
 * Asks a remote service, through the shared client communication layer, which environments a user
 * may access. It returns their ENV_ID values either as a list or as one comma-separated string for
 * queries. getEnvironmentList builds a get-environments XML request, sends it and parses the
 * reply, and getPermittedEnvironmentsAsQueryParams calls it and joins the result. Failures are
 * logged rather than thrown, so callers get an empty list instead of an exception.
 */
package com.sydalia.insight.dashboard;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class UserPermissionmsDetector {

    /**
     * Requests the environments the given user is permitted to access.
     *
     * @param userId
     *            the login user id
     * @return list string of permitted environments
     */
    public static List<String> getEnvironmentList(String userId) {
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Starting getting permitted environments for userId:" + userId, "UserPermissionmsDetector.java", "getEnvironmentList");
        List<String> permittedEnvsList = new ArrayList<>();
        Document environmentsXml = null;
        // The request has this shape: root, then request with type get-environments, holding
        // login-user-id and include-empty set to n.
        Element request = new Element("request");
        request.setAttribute("type", "get-environments");
        request.addContent(new Element("login-user-id").setText(userId));

        request.addContent(new Element("include-empty").setText("n"));
        Element root = new Element("root");
        root.addContent(request.detach());
        Document doc = new Document(root);
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Request for permitted environment: " + new XmlPrinter(doc).toString(),
                "UserPermissionmsDetector.java", "getEnvironmentList");
        try {
            // Sent through the requestor named in-start-point. A communication or internal failure
            // is logged and leaves environmentsXml null, which leads to an empty list below.
            ClientRequestor clientRequestor = new ClientRequestor("in-start-point");
            ClientData clientData = clientRequestor.sendAndReceive(new ClientData(doc));
            environmentsXml = new XmlBuilder(clientData.getReturnedInputStream()).getDocument();

        } catch (CommunicationException ex) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Error retrieving permitted environments list: ", ex,
                    "UserPermissionmsDetector.java", "getEnvironmentList");
        } catch (PssInternalException ex) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Error retrieving permitted environments list: ", ex,
                    "UserPermissionmsDetector.java", "getEnvironmentList");
        }

        // parse User Id permission response
        if (environmentsXml != null) {

            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG,
                    "Start pasring response with permitted environments: "
                            + new XmlPrinter(environmentsXml.getRootElement()).toString(),
                    "UserPermissionmsDetector.java", "getEnvironmentList");
            List<Element> rowsElements = null;
            try {

                // Expects root, then response, then environments, then environment elements. If
                // response or environments is missing, getChild yields null, and the resulting
                // NullPointerException is caught below and logged under message 3010500, leaving
                // the list empty.
                rowsElements = environmentsXml.getRootElement().getChild("response").getChild("environments")
                        .getChildren("environment");
                if (rowsElements != null) {
                    for (Element element : rowsElements) {
                        // Each environment contributes its ENV_ID child text in document order,
                        // and duplicates are kept.
                        String envId = element.getChildText("ENV_ID");
                        permittedEnvsList.add(envId);
                    }
                } else {
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "No permitted environments for user id: " + userId,
                            "UserPermissionmsDetector.java", "getEnvironmentList");
                }
            } catch (Exception e) {
                PsiLog.logError(new PsiLogMsg("3010500"), e);
            }
        } else {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG,
                    "Response for User Id permission environments: null value returned for user id: " + userId,
                    "UserPermissionmsDetector.java", "getEnvironmentList");
        }

        return permittedEnvsList;

    }

    /**
     * Joins the permitted ids with commas and no spaces for use in a query; for example, ids 3 and
     * 7 give "3,7", and no environments give an empty string. Each call sends a new request.
     */
    public static String getPermittedEnvironmentsAsQueryParams(String userId) {
        StringBuilder authorizedEnvs = new StringBuilder("");
        List<String> envsList = getEnvironmentList(userId);
        for (String environment : envsList) {
            authorizedEnvs.append(environment).append(",");
        }
        // Removes the comma the loop leaves after the last id; the length check skips this when
        // the list is empty.
        if (authorizedEnvs.length() > 0) {
            authorizedEnvs.deleteCharAt(authorizedEnvs.length() - 1);
        }
        String listForQuery = authorizedEnvs.toString();
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Env ids for query: " + listForQuery,
                "UserPermissionmsDetector.java", "getPermittedEnvironmentsAsQueryParams");
        return listForQuery;
    }

    public static void main(String[] args) {
    }
}
