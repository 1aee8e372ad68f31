/*
 * Handles the configuration requests for one application group: a placeholder for a new group,
 * viewing, editing, saving with a duplicate-name check, and deleting. getParamsMap converts the
 * request elements into query parameters, and the getResponseFor methods then read them back by
 * name (UserId, App_Group_Id, Name, Selected_Applications). Each database step runs a predefined
 * query from is_tpm_predefined_queries.xml through QueryUtil and stops with an InsightException on
 * the first failed step. Save and delete end by passing the data object kept in
 * serverClassFunction to a new TpmConfigTreeRequestHandler.
 */
package com.sydalia.insight.dashboard.configuration;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.dashboard.QueryParameter;
import com.sydalia.insight.dashboard.UserPermissionmsDetector;
import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.model.ModelMetaData;
import com.sydalia.shared.util.communication.ServerClassDataInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig__dataModel;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_availableApplications;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_selectedApplications;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_treeItems;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Request handler for application groups; the superclass decides which getResponseFor method runs,
 * while this class supplies the parameter mapping and the queries behind each action.
 */
public class ApplicationGroupRequestHandler extends AbstractTpmConfigRequestHandler {

    /**
     * Data object of the current request, stored per handler instance; save and delete hand it to
     * TpmConfigTreeRequestHandler, so it must be set before either runs.
     */
    private ServerClassDataInterface DataObject;

    /**
     * Keeps the data object for rebuilding the configuration tree, then delegates to the superclass.
     *
     * @param aDataObject
     */
    @Override
    public void serverClassFunction(ServerClassDataInterface aDataObject) {
        // Assigned before delegating so that any handler method reached during the superclass call
        // already sees this request's data object rather than a previous one or null.
        DataObject = aDataObject;
        super.serverClassFunction(aDataObject);
    }

    /* (non-Javadoc)
     * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getParamsMap()
     */
    @Override
    protected Map<String, QueryParameter> getParamsMap() {
        // Keys are the request element names and each QueryParameter holds the name the value is
        // stored under; the handler methods read these values back from aParamMap under those
        // second names.
        Map<String, QueryParameter> map = new HashMap<String, QueryParameter>();
        map.put("ACTION", new QueryParameter("Action"));
        map.put("USER_ID", new QueryParameter("UserId"));
        map.put("APP_GROUP_ID", new QueryParameter("App_Group_Id"));
        map.put("NAME", new QueryParameter("Name"));
        map.put("DESCRIPTION", new QueryParameter("Description"));

        // Maps the text to the single-letter flag form: only the exact, case-sensitive text "true"
        // gives "T"; "TRUE", an empty element or any other text gives "F".
        map.put("IS_CRITICAL", new QueryParameter("Is_Critical") {
            @Override
            public String getValue(Element anElement) {
                String isCritical;
                if (anElement.getText().equals("true")) {
                    isCritical = "T";
                } else {
                    isCritical = "F";
                }
                return isCritical;
            }
        });
        // Builds a comma-separated list of application ids from the element's parameter children;
        // addAppsToAppGroup later splits it on commas again.
        map.put("SELECTED_LIST", new QueryParameter("Selected_Applications") {
            @Override
            public String getValue(Element anElement) {

                // Starts empty, so a list with no parameter children returns "", which
                // addAppsToAppGroup treats as no applications selected.
                StringBuilder selectedApps = new StringBuilder("");

                List<Element> pList = anElement.getChildren("parameter");

                // Each child adds its id attribute followed by a comma; a child without an id adds
                // just the comma, so ids 3, none and 7 give "3,,7," before trimming.
                for (Object aParamList : pList) {
                    Element e = (Element) aParamList;
                    String appId = e.getAttributeValue("id", "");
                    selectedApps.append(appId).append(",");
                }

                // The buffer is non-empty only if at least one comma was appended, so it always
                // ends with one here; for ids 3 and 7, "3,7," becomes "3,7".
                if (selectedApps.length() > 0) //i.e. it ends with ","
                {
                    //remove last comma
                    selectedApps.deleteCharAt(selectedApps.length() - 1);
                }

                return selectedApps.toString();
            }
        });

        return map;
    }

    /* (non-Javadoc)
     * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForAdd(java.util.Map)
     */
    @Override
    protected tpm_dashboardConfig__dataModel getResponseForAdd(Map<String, String> aParamMap) {

        // Runs no query and stores nothing; it only returns one placeholder tree item, and the
        // group is created later when it is saved with an empty App_Group_Id.
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin adding new (dummy) Application Group and creating response for GUI",
                "ApplicationGroupRequestHandler.java", "getResponseForAdd");

        // The placeholder has empty name-independent fields and is not critical; only the name and
        // the APPLICATION_GROUP type carry content.
        tpm_dashboardConfig_treeItems treeItem1 = new tpm_dashboardConfig_treeItems();
        treeItem1.setName("New application group");
        treeItem1.setType("APPLICATION_GROUP");
        treeItem1.setIsCritical(false);
        treeItem1.setDescription("");
        treeItem1.setParentId("");
        treeItem1.setId("");
        // The tree ids are set as the literal strings "-1" and "null", not as Java null.
        treeItem1.setTreeItemParentId("-1");
        treeItem1.setTreeItemId("null");

        ArrayList<tpm_dashboardConfig_treeItems> dashboardConfigTreeItems = new ArrayList<tpm_dashboardConfig_treeItems>();
        dashboardConfigTreeItems.add(treeItem1);

        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
        model.setTreeItems(dashboardConfigTreeItems);

        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
                "ApplicationGroupRequestHandler.java", "getResponseForAdd");
        return model;
    }

    /* (non-Javadoc)
     * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForView(java.util.Map)
     */
    @Override
    protected tpm_dashboardConfig__dataModel getResponseForView(Map<String, String> aParamMap) throws UnsupportedOperationException, InsightException {

        // Returns a model holding only the selected applications of the group; the available list
        // is filled only by the edit action.
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI for view action",
                "ApplicationGroupRequestHandler.java", "getResponseForView");

        ArrayList<tpm_dashboardConfig_selectedApplications> selectedApplications = getSelectedList(aParamMap);

        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
        model.setSelectedApplications(selectedApplications);

        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
                "ApplicationGroupRequestHandler.java", "getResponseForView");
        return model;
    }

    /* (non-Javadoc)
     * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForEdit(java.util.Map)
     */
    @Override
    protected tpm_dashboardConfig__dataModel getResponseForEdit(Map<String, String> aParamMap) throws InsightException {
        // Builds the edit response: every application available to the user's permitted
        // environments plus, for an existing group, the group's current selection.
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI for edit action",
                "ApplicationGroupRequestHandler.java", "getResponseForEdit");

        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();

        //get all the fields required for query from permission detector
        Hashtable params = new Hashtable(aParamMap);
        // The user id decides which environments the queries may cover; the result is added to the
        // parameter copy as Authorized_Envs.
        String userId = aParamMap.get("UserId");
        String authorizedEnvs = UserPermissionmsDetector.getPermittedEnvironmentsAsQueryParams(userId);
        params.put("Authorized_Envs", authorizedEnvs);

        //check if we are handling a new app group (having only name and desc and no apps selected yet)
        boolean handlingNewAppGroup = false;
        // An empty group id means the group has not been saved yet; "-1" is put only into the
        // local copy so the available-applications query still gets an id, while aParamMap keeps
        // the empty value.
        if (((String) params.get("App_Group_Id")).length() == 0) {
            handlingNewAppGroup = true;
            params.put("App_Group_Id", "-1");
        }

        //get all available applications for the application group
        Document response = QueryUtil.execPredefinedQuery("TPMConfigGetavailableAppForAppGroup", "is_tpm_predefined_queries.xml",
                "IS", params, null, true, false, true);

        // Each row is expected to carry ID and NAME child elements; getChildText gives null for a
        // missing child and that null is stored as is.
        List rows = response.getRootElement().getChild("rowset").getChildren("row");

        // A non-zero code from either the query layer or the database counts as failure; no
        // partial model is returned in that case.
        if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                    "ApplicationGroupRequestHandler.java", "getResponseForEdit");
            // Select the error msg which one is not empty for error msg
            String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
            // The database message is preferred whenever the database code is non-zero; otherwise
            // the query-layer message is used.
            if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
        } else {
            ArrayList<tpm_dashboardConfig_availableApplications> availableApplications = new ArrayList<tpm_dashboardConfig_availableApplications>();

            // Rows are copied in the order the query returns them, one availableApplications entry
            // per row.
            for (Object row : rows) {
                Element el = (Element) row;
                tpm_dashboardConfig_availableApplications availableApp = new tpm_dashboardConfig_availableApplications();
                availableApp.setId(el.getChildText("ID"));
                availableApp.setName(el.getChildText("NAME"));
                availableApplications.add(availableApp);
            }

            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End getting all available applications for application group",
                    "ApplicationGroupRequestHandler.java", "getResponseForEdit");

            //get selected list - stays empty when we are in the middle of adding a new app group
            ArrayList<tpm_dashboardConfig_selectedApplications> selectedApplications = new ArrayList<tpm_dashboardConfig_selectedApplications>();
            // For a group not yet saved the selected list stays empty and no second query runs.
            if (!handlingNewAppGroup) {
                selectedApplications = getSelectedList(aParamMap);
            }

            model.setSelectedApplications(selectedApplications);
            model.setAvailableApplications(availableApplications);

            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
                    "ApplicationGroupRequestHandler.java", "getResponseForEdit");
            return model;
        }
    }

    /**
     * Gets the list of applications selected in a group.
     *
     * @param aParamMap
     * @return
     * @throws InsightException
     */
    private ArrayList<tpm_dashboardConfig_selectedApplications> getSelectedList(Map<String, String> aParamMap) throws InsightException {
        //get all the fields required for query from permission detector
        Hashtable params = new Hashtable(aParamMap);
        // Uses its own copy of aParamMap, so values the caller put into its local copy, such as
        // the "-1" group id, are not seen here.
        String userId = aParamMap.get("UserId");
        // Authorized_Envs is computed again for this query, in the same way as in
        // getResponseForEdit.
        String authorizedEnvs = UserPermissionmsDetector.getPermittedEnvironmentsAsQueryParams(userId);
        params.put("Authorized_Envs", authorizedEnvs);

        //get all selected applications of the application group
        Document response = QueryUtil.execPredefinedQuery("TPMConfigGetselectedAppForAppGroup", "is_tpm_predefined_queries.xml",
                "IS", params, null, true, false, true);

        // Rows are read before the error codes are checked and only used when both codes are zero.
        List rows = response.getRootElement().getChild("rowset").getChildren("row");

        if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                    "ApplicationGroupRequestHandler.java", "getSelectedList");
            // Select the error msg which one is not empty for error msg
            String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
            if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
        } else {
            ArrayList<tpm_dashboardConfig_selectedApplications> selectedApplications = new ArrayList<tpm_dashboardConfig_selectedApplications>();

            // Each row becomes one selectedApplications entry with the row's ID and NAME text, in
            // query order.
            for (Object row : rows) {
                Element el = (Element) row;
                tpm_dashboardConfig_selectedApplications selectedApp = new tpm_dashboardConfig_selectedApplications();
                selectedApp.setId(el.getChildText("ID"));
                selectedApp.setName(el.getChildText("NAME"));
                selectedApplications.add(selectedApp);
            }

            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End getting all selected applications for application group",
                    "ApplicationGroupRequestHandler.java", "getSelectedList");
            return selectedApplications;
        }
    }

    /* (non-Javadoc)
     * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForDelete(java.util.Map)
     */
    @Override
    protected tpm_dashboardConfig__dataModel getResponseForDelete(Map<String, String> aParamMap) throws InsightException {

        // Deletes in three steps, each stopping the method with an InsightException on failure;
        // steps that already succeeded are not undone by this method.
        Hashtable params = new Hashtable(aParamMap);
        String appGroupId = (String) params.get("App_Group_Id");

        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin deleting application group id = " + appGroupId,
                "ApplicationGroupRequestHandler.java", "getResponseForDelete");

        Document response;

        // The links between applications and this group are removed first, before the group's
        // configuration and definition.
        response = QueryUtil.execPredefinedQuery("TPMConfigDeleteAppsInAppGroup", "is_tpm_predefined_queries.xml",
                "IS", params, null, true, false, true);
        if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                    "ApplicationGroupRequestHandler.java", "getResponseForDelete");
            // Select the error msg which one is not empty for error msg
            String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
            if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
        }
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished deleting all connections of applications in application group " +
                "(application group id = " + appGroupId + ")",
                "ApplicationGroupRequestHandler.java", "getResponseForDelete");

        // Second step: the group's configuration is removed once its application links are gone.
        response = QueryUtil.execPredefinedQuery("TPMConfigDeleteAppGroupConfig", "is_tpm_predefined_queries.xml",
                "IS", params, null, true, false, true);
        if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                    "ApplicationGroupRequestHandler.java", "getResponseForDelete");
            // Select the error msg which one is not empty for error msg
            String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
            if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
        }
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished deleting application group configuration " +
                "(application group id = " + appGroupId + ")",
                "ApplicationGroupRequestHandler.java", "getResponseForDelete");

        // Last step: the group definition itself is removed.
        response = QueryUtil.execPredefinedQuery("TPMConfigDeleteAppGroup", "is_tpm_predefined_queries.xml",
                "IS", params, null, true, false, true);
        if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                    "ApplicationGroupRequestHandler.java", "getResponseForDelete");
            // Select the error msg which one is not empty for error msg
            String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
            if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
        }
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished deleting application group definition " +
                "(application group id = " + appGroupId + ")",
                "ApplicationGroupRequestHandler.java", "getResponseForDelete");

        // The returned model is empty; the updated tree comes from the TpmConfigTreeRequestHandler
        // call below.
        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();

        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End deleting application group",
                "ApplicationGroupRequestHandler.java", "getResponseForDelete");

        //rebuild whole config tree for the GUI
        TpmConfigTreeRequestHandler configTreeRequest = new TpmConfigTreeRequestHandler();
        // Depends on DataObject having been set by serverClassFunction for this request.
        configTreeRequest.serverClassFunction(DataObject);

        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
                "ApplicationGroupRequestHandler.java", "getResponseForDelete");
        return model;
    }

    /* (non-Javadoc)
     * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForSave(java.util.Map)
     */
    @Override
    protected IDataModel getResponseForSave(Map<String, String> aParamMap) throws InsightException {

        // An empty App_Group_Id means a new group is being saved; any other value updates the
        // existing group.
        String appGroupId = aParamMap.get("App_Group_Id");

        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin saving application group id = " + appGroupId,
                "ApplicationGroupRequestHandler.java", "getResponseForSave");

        Document response;

        //check that there is no other group with the same name as ours
        String appGroupName = aParamMap.get("Name");

        Hashtable parameters = new Hashtable();
        // This query uses tilde-wrapped placeholder names and gets a fresh Hashtable, not a copy
        // of aParamMap.
        parameters.put("~app_group_name~", appGroupName);

        String checkGroupId = appGroupId;

        // A new group has no id yet, so "-1" is sent; the local appGroupId keeps its empty value
        // for the new-or-existing decision below.
        if (checkGroupId.length() == 0) {
            checkGroupId = "-1";
        }

        parameters.put("~app_group_id~", checkGroupId);

        // Looks for groups that have the given name, passing the current id along with it; any row
        // returned blocks the save.
        response = QueryUtil.execPredefinedQuery("TPMConfigIsGroupNameExists", "is_tpm_predefined_queries.xml",
                "IS", parameters, null, true, false, true);
        if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                    "ApplicationGroupRequestHandler.java", "getResponseForSave");
            // Select the error msg which one is not empty for error msg
            String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
            if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
        }

        List rows = response.getRootElement().getChild("rowset").getChildren("row");
        // A name clash is not an exception: the method returns an error model, and no group data
        // is written or tree rebuilt.
        if (rows.size() > 0) {
            //found another group with this name - saving is not allowed
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Application Group with the same already name exists " +
                    "(application group name = " + appGroupName + ", do not allow saving with this name.)",
                    "ApplicationGroupRequestHandler.java", "getResponseForSave");
            //inform the user about that via the GUI

            tpm_dashboard__dataModel errorModel = new tpm_dashboard__dataModel();
            ModelMetaData modelMetaData = new ModelMetaData();

            // The error is carried in the model's metadata as the code "601" plus a two-line
            // message for the user.
            int errorId = 601;
            String errorText = "Application Group name already exists.\nPlease choose a different name.";

            modelMetaData.setErrorCode(String.valueOf(errorId));
            modelMetaData.setErrorMessage(errorText);
            errorModel.setModelMetaData(modelMetaData);

            // Returns a tpm_dashboard__dataModel rather than the config model, which is why the
            // method is declared to return IDataModel.
            return errorModel;
        } else {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Verified there is no Application Group with the same name " +
                    "(application group name = " + appGroupName + ")",
                    "ApplicationGroupRequestHandler.java", "getResponseForSave");

            // A Hashtable copy of the request values feeds the update, delete and add queries;
            // Hashtable throws NullPointerException if any key or value is null.
            Hashtable params = new Hashtable(aParamMap);
            tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();

            boolean isNewAppGroup = false;

            // Existing group: update its details, remove its old application links, then insert
            // the current selection.
            if (appGroupId.length() > 0) {
                //update application group
                response = QueryUtil.execPredefinedQuery("TPMConfigSaveAppGroup", "is_tpm_predefined_queries.xml",
                        "IS", params, null, true, false, true);

                if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                            "ApplicationGroupRequestHandler.java", "getResponseForSave");
                    // Select the error msg which one is not empty for error msg
                    String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
                    if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                        dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
                    }
                    throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
                }
                PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished saving application group details " +
                        "(application group id = " + appGroupId + ")",
                        "ApplicationGroupRequestHandler.java", "getResponseForSave");

                // First, delete all authorized applications in the selected app group
                String userId = aParamMap.get("UserId");
                String authorizedEnvs = UserPermissionmsDetector.getPermittedEnvironmentsAsQueryParams(userId);
                params.put("Authorized_Envs", authorizedEnvs);

                // Authorized_Envs was added to the copy just above and is passed to this query,
                // which runs before the insert so the new links are not added on top of the ones
                // it removes.
                response = QueryUtil.execPredefinedQuery("TPMConfigDeleteAuthorizedAppsInAppGroup", "is_tpm_predefined_queries.xml",
                        "IS", params, null, true, false, true);
                if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                            "ApplicationGroupRequestHandler.java", "getResponseForSave");
                    // Select the error msg which one is not empty for error msg
                    String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
                    if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                        dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
                    }
                    throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
                }
                PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished deleting all connections of applications in application group " +
                        "(application group id = " + appGroupId + ")",
                        "ApplicationGroupRequestHandler.java", "getResponseForSave");

                //add all selected applications to the app group
                model = addAppsToAppGroup(aParamMap, appGroupId);
            } else {
                // Marks the path so the new group can be selected in the rebuilt tree.
                isNewAppGroup = true;
                //add new application group
                appGroupId = String.valueOf(System.currentTimeMillis());
                // The generated id is the current time in milliseconds as decimal text; the query
                // receives it as Id, and the local appGroupId now holds it.
                params.put("Id", appGroupId);
                // New groups start with Use_Default_Configuration set to "T".
                params.put("Use_Default_Configuration", "T");

                // The group row is added first, then its configuration, then the application
                // links, each step stopping the save on failure.
                response = QueryUtil.execPredefinedQuery("TPMConfigAddApplicationGroup", "is_tpm_predefined_queries.xml",
                        "IS", params, null, true, false, true);
                if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                            "ApplicationGroupRequestHandler.java", "getResponseForAdd");
                    // Select the error msg which one is not empty for error msg
                    String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
                    if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                        dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
                    }
                    throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
                }

                // Reuses the same parameter copy, so it gets the generated Id and the
                // default-configuration flag.
                response = QueryUtil.execPredefinedQuery("TPMConfigAddApplicationGroupConfig", "is_tpm_predefined_queries.xml",
                        "IS", params, null, true, false, true);
                if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                            "ApplicationGroupRequestHandler.java", "getResponseForAdd");
                    // Select the error msg which one is not empty for error msg
                    String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
                    if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                        dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
                    }
                    throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
                }

                //add all selected applications to the new app group
                model = addAppsToAppGroup(aParamMap, appGroupId);
            }

            //rebuild whole config tree for the GUI
            TpmConfigTreeRequestHandler configTreeRequest = new TpmConfigTreeRequestHandler();
            // The selected item has to be set before serverClassFunction is called for it to take
            // effect.
            if (isNewAppGroup) {
                //we need to set which item to select on the GUI
                configTreeRequest.setSelectedTreeItemId(appGroupId);
            }
            // The tree is rebuilt for both new and existing groups, using DataObject from
            // serverClassFunction.
            configTreeRequest.serverClassFunction(DataObject);

            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
                    "ApplicationGroupRequestHandler.java", "getResponseForSave");
            // For both paths this is the empty config model returned by addAppsToAppGroup.
            return model;
        }
    }

    /**
     * Adds the selected applications to the application group, creating a default
     * application configuration for each application that has none.
     *
     * @param aParamMap
     * @param appGroupId
     * @return
     * @throws com.sydalia.insight.commonutils.InsightException
     */
    private tpm_dashboardConfig__dataModel addAppsToAppGroup(Map<String, String> aParamMap, String appGroupId) throws InsightException {
        // The copy is shared by every loop pass: App_Id, Data_Source, Health_Use_Default and
        // Grouping_By stay in it from earlier applications until they are overwritten.
        Hashtable params = new Hashtable(aParamMap);
        Document response;

        //one parameter set per application-to-group connection
        List<Hashtable> paramList = new ArrayList<Hashtable>();

        // An empty selection runs no query at all and just returns an empty model; the link
        // removal already done by the caller is left as is.
        if (((String) params.get("Selected_Applications")).length() > 0) {
            // Splitting "3,7" gives 3 and 7; "3,,7" gives 3, an empty id and 7, and each entry,
            // including duplicates, is handled on its own.
            String[] selectedApps = ((String) params.get("Selected_Applications")).split(",");
            for (String appId : selectedApps) {
                // Each application is checked separately for an existing application configuration
                // before its link is queued.
                params.put("App_Id", appId);
                //if there's no application configuration for this application, add one with default configuration
                response = QueryUtil.execPredefinedQuery("TPMConfigIsExistAppConfig", "is_tpm_predefined_queries.xml",
                        "IS", params, null, true, false, true);
                if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                            "ApplicationGroupRequestHandler.java", "addAppsToAppGroup");
                    // Select the error msg which one is not empty for error msg
                    String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
                    if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                        dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
                    }
                    throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
                }

                List rows = response.getRootElement().getChild("rowset").getChildren("row");
                // No rows means the application has no configuration yet, so one is created with
                // default settings before it is linked.
                if (rows.size() == 0) {
                    //add application configuration with default configuration
                    params.put("Data_Source", "WEB");
                    // The new configuration gets data source WEB and default health settings.
                    params.put("Health_Use_Default", "T");

                    //web client tiers are grouped by page, all others by URL
                    String webFrontAppTier = ConfigUtils.getWebFrontAppTier(appId);

                    // Only the exact tier value "WC" selects grouping by PAGE; every other tier
                    // gets URL.
                    if (webFrontAppTier.equals("WC")) {
                        params.put("Grouping_By", "PAGE");
                    } else {
                        //default to URL in all other cases
                        params.put("Grouping_By", "URL");
                    }

                    // Uses the whole shared copy, including the App_Id and Grouping_By set for
                    // this application.
                    response = QueryUtil.execPredefinedQuery("TPMConfigAddAppConfig", "is_tpm_predefined_queries.xml",
                            "IS", params, null, true, false, true);
                    if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
                        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                                "ApplicationRequestHandler.java", "getResponseForSave");
                        // Select the error msg which one is not empty for error msg
                        String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
                        if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                            dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
                        }
                        throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
                    }
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished adding application configuration " +
                            "(application id = " + appId + ")",
                            "ApplicationRequestHandler.java", "getResponseForSave");
                }

                // Each link uses the appGroupId argument rather than the map's App_Group_Id, which
                // is still empty for a new group.
                Hashtable<String, String> connectionMap = new Hashtable<String, String>();
                connectionMap.put("App_Id", appId);
                connectionMap.put("App_Group_Id", appGroupId);
                paramList.add(connectionMap);
            }

            //add new record for all selected applications (with app_group_id) to the group
            response = QueryUtil.execPredefinedQueryWithMultipleParams("TPMConfigAddAppsToAppGroup", "is_tpm_predefined_queries.xml",
                    "IS", paramList, null, true, false, true);
            // All links are inserted by a single call with one parameter set per application; for
            // "3,7" and group G the list holds {App_Id=3, App_Group_Id=G} and {App_Id=7,
            // App_Group_Id=G}.
            if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
                PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
                        "ApplicationGroupRequestHandler.java", "addAppsToAppGroup");
                // Select the error msg which one is not empty for error msg
                String dwhErrorMsg = QueryUtil.getQueryErrorMsg(response);
                if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                    dwhErrorMsg = QueryUtil.getQueryDbErrorMsg(response);
                }
                throw new InsightException(new PsiLogMsg("3010500", dwhErrorMsg));
            }
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished inserting new connections of applications in application group " +
                    "(application group id = " + appGroupId + ")",
                    "ApplicationGroupRequestHandler.java", "addAppsToAppGroup");
        }

        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End saving application group",
                "ApplicationGroupRequestHandler.java", "addAppsToAppGroup");

        // The returned model carries no data; the caller rebuilds the tree separately.
        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();

        return model;
    }
}
