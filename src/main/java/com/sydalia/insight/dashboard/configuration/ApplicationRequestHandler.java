/*
 * Serves the dashboard configuration requests for one application: view, edit, list-available and
 * save. Each request is answered with a data model built from predefined queries in
 * is_tpm_predefined_queries.xml. getParamsMap declares the request parameters, whose names
 * (App_Id, Name, Grouping_By, Selected_BizTran) are the keys the response methods later read from
 * aParamMap. The read paths fetch business-transaction rows, merge them per transaction in
 * InitializeBizTransactions and copy them into selected or available entries. Save checks the
 * alias name, rewrites the application row and its transaction links, then notifies grouping
 * listeners if the grouping type or the selection changed.
 */
package com.sydalia.insight.dashboard.configuration;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.dashboard.QueryParameter;
import com.sydalia.insight.grouping.WebInstanceGroupingChangeHandler;
import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.model.ModelMetaData;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig__dataModel;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_availableBizTransactions;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_selectedBizTransactions;

import org.jdom.Document;
import org.jdom.Element;

public class ApplicationRequestHandler extends AbstractTpmConfigRequestHandler {
    
    /**
     * Kept so getResponseForSave can pass the same data object to a new
     * TpmConfigTreeRequestHandler; it stays null until serverClassFunction has run.
     */
    private ServerClassDataInterface DataObject;
    
    @Override
    public void serverClassFunction(ServerClassDataInterface aDataObject) {
        // Assigned before the super call, so the field is already set for anything that call goes
        // on to run.
        DataObject = aDataObject;
        super.serverClassFunction(aDataObject);
    }
    
    @Override
    protected Map<String, QueryParameter> getParamsMap() {
        // Each key is paired with a QueryParameter whose name is the key the response methods read
        // from the parameter map, for example App_Id and Grouping_By.
        Map<String, QueryParameter> map = new HashMap<String, QueryParameter>();
        map.put("ACTION", new QueryParameter("Action"));
        map.put("APP_ID", new QueryParameter("App_Id"));
        map.put("NAME", new QueryParameter("Name"));
        map.put("DESCRIPTION", new QueryParameter("Description"));
        map.put("GROUPING_BY", new QueryParameter("Grouping_By"));
        // SELECTED_LIST overrides getValue to flatten the child parameter elements into one
        // comma-separated id string, which is the format getResponseForSave splits on commas.
        map.put("SELECTED_LIST", new QueryParameter("Selected_BizTran") {
            @Override
            public String getValue(Element anElement) {
                StringBuilder selectedBizTran = new StringBuilder("");
                List<Element> paramList = anElement.getChildren("parameter");
                // Ids are appended in document order. A parameter without an id attribute
                // contributes an empty string, so it shows up as an empty token between two
                // commas.
                for(Object object : paramList) {
                    Element element = (Element)object;
                    String bizTranId = element.getAttributeValue("id", "");
                    selectedBizTran.append(bizTranId).append(",");
                }
                // Removes the trailing comma, so ids 4 and 9 build "4,9," and return "4,9". With
                // no parameter children the builder stays empty and "" is returned, which save
                // treats as no selection.
                if(selectedBizTran.length() > 0) selectedBizTran.deleteCharAt(selectedBizTran.length()-1); 
                return selectedBizTran.toString();
            }
        });
        
        return map;
    }

    @Override
    protected tpm_dashboardConfig__dataModel getResponseForView(Map<String, String> aParamMap) throws UnsupportedOperationException, InsightException {
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI for view action", "ApplicationRequestHandler.java", "getResponseForView");
        ArrayList<tpm_dashboardConfig_selectedBizTransactions> selectedBusinessTransactions = getSelectedList(aParamMap);
        
        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
        model.setSelectedBizTransactions(selectedBusinessTransactions);
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI", "ApplicationRequestHandler.java", "getResponseForView");
        return model;
    }
    
    @Override
    protected tpm_dashboardConfig__dataModel getResponseForEdit(Map<String, String> aParamMap) throws InsightException {
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI for edit action", "ApplicationRequestHandler.java", "getResponseForEdit");
        Hashtable params = new Hashtable(aParamMap);
        
        ArrayList<tpm_dashboardConfig_availableBizTransactions> availableBizTransactions = getAvailabeBizTran(aParamMap, Action.edit);
        ArrayList<tpm_dashboardConfig_selectedBizTransactions> selectedBizTransactions = getSelectedList(aParamMap);
        
        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
        model.setAvailableBizTransactions(availableBizTransactions);
        model.setSelectedBizTransactions(selectedBizTransactions);
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI", "ApplicationRequestHandler.java", "getResponseForEdit");
        return model;
    }

    /**
     * Reads the application's current GROUPING_TYPE. getResponseForSave calls this before any
     * write so it keeps the previous value for its change check.
     */
    private String getEnvironmentGroupingType(Map<String, String> aParamMap) throws InsightException{
        Document response = QueryUtil.execPredefinedQuery("TPMConfigIsExistAppConfig", "is_tpm_predefined_queries.xml", "IS", new Hashtable(aParamMap), null, true, false, true);
        // Any non-zero query or database code aborts with InsightException 3010500. The database
        // message replaces the query message whenever the database code is non-zero; both messages
        // are logged first. Every query in this class follows this same pattern.
        if(QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "ApplicationRequestHandler.java", "getEnvironmentGroupingType");
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if(QueryUtil.getQueryDbErrorCode(response) != 0) {
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", queryError));
        }
        // Only the first row of the rowset is read.
        Element row = response.getRootElement().getChild("rowset").getChild("row");
        return row.getChildText("GROUPING_TYPE");
    }
    
    /**
     * Returns the ids of the transactions currently linked to the application, one array slot per
     * returned row. Every row adds an entry, and rows that share an ID are not merged here the way
     * InitializeBizTransactions merges them.
     */
    private String[] getSelectedBizTransactionIds(Map<String, String> aParamMap) throws InsightException {
        Document response = QueryUtil.execPredefinedQuery("TPMConfigGetBiztranForAppId", "is_tpm_predefined_queries.xml", "IS", new Hashtable<String, String>(aParamMap), null, true, false, true);
        if(QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "ApplicationRequestHandler.java", "getSelectedBizTransactionIds");
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if(QueryUtil.getQueryDbErrorCode(response) != 0) {
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", queryError));
        }
        List<Element> rows = response.getRootElement().getChild("rowset").getChildren("row");
        String[] result = new String[rows.size()];
        int i = 0;
        for(Element row : rows) {
            result[i++] = row.getChildText("ID");
        }
        return result;
    }
    
    /**
     * Builds the selected list from the same query as getSelectedBizTransactionIds. The rows are
     * merged per transaction and come out ordered by name, then id.
     */
    private ArrayList<tpm_dashboardConfig_selectedBizTransactions> getSelectedList(Map<String, String> aParamMap) throws InsightException {
        
        Hashtable params = new Hashtable(aParamMap);
        Document response = QueryUtil.execPredefinedQuery("TPMConfigGetBiztranForAppId", "is_tpm_predefined_queries.xml", "IS", params, null, true, false, true);
        List rows = response.getRootElement().getChild("rowset").getChildren("row");
        
        if(QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "ApplicationRequestHandler.java", "getSelectedList");
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if(QueryUtil.getQueryDbErrorCode(response) != 0) {
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", queryError));
        }

        // Rows sharing an id and a name become one BizTransaction whose tooltip lists all their
        // rule texts.
        Map<BizTransactionKey, BizTransaction> bizTrans = InitializeBizTransactions(rows);
        
        ArrayList<tpm_dashboardConfig_selectedBizTransactions> selectedBizTransactions = new ArrayList<tpm_dashboardConfig_selectedBizTransactions>();
        for (Object object : bizTrans.values()) {
            BizTransaction bizTran = (BizTransaction)object;
            // Copies the id, the name and the combined rule tooltip; no other field is set on the
            // selected entry.
            tpm_dashboardConfig_selectedBizTransactions selectedBizTran = new tpm_dashboardConfig_selectedBizTransactions();
            selectedBizTran.setId(bizTran.getId());
            selectedBizTran.setName(bizTran.getName());
            selectedBizTran.setTransactionsListTooltip(bizTran.getRulesToolTip());
            selectedBizTransactions.add(selectedBizTran);
        }
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End getting all selected business transaction for application", "ApplicationRequestHandler.java", "getResponseForEdit");
        
        return selectedBizTransactions;
    }
    
    @Override
    protected IDataModel getResponseForSave(Map<String, String> aParamMap) throws CommunicationException, PssInternalException, InsightException {
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI for save action", "ApplicationRequestHandler.java", "getResponseForSave");
        
        String previousGroupingType = getEnvironmentGroupingType(aParamMap);
        String[] previousSelectedBizTransactions = getSelectedBizTransactionIds(aParamMap);
        // Sorting makes the later Arrays.equals compare contents regardless of row order: previous
        // {"9","4"} becomes {"4","9"} and matches a new selection "9,4" once that is also sorted.
        Arrays.sort(previousSelectedBizTransactions);
        
        String appId = aParamMap.get("App_Id");
        String applicationAliasName = aParamMap.get("Name");

        // The alias check takes its own tilde-wrapped parameter names rather than the request map.
        Hashtable parameters = new Hashtable();
        parameters.put("~application_alias_name~", applicationAliasName);
        parameters.put("~application_id~", appId);
        Document response = QueryUtil.execPredefinedQuery("TPMConfigIsApplicationAliasNameExists", "is_tpm_predefined_queries.xml", "IS", parameters, null, true, false, true);
        if(QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "ApplicationRequestHandler.java", "getResponseForSave");
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if(QueryUtil.getQueryDbErrorCode(response) != 0) {
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", queryError));
        }
        
        List rows = response.getRootElement().getChild("rowset").getChildren("row");
        
        // Any returned row means the alias is taken. Nothing has been written yet, and a
        // tpm_dashboard__dataModel carrying error code 602 and a message is returned instead of an
        // exception.
        if(rows.size() > 0) {//Application with the same alias name exists, do not allow saving with this name
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Application with the same alias name exists (application name = " + applicationAliasName + ", do not allow saving with this name.)", "ApplicationRequestHandler.java", "getResponseForSave");
            tpm_dashboard__dataModel errorModel = new tpm_dashboard__dataModel();
            ModelMetaData modelMetaData = new ModelMetaData();
            modelMetaData.setErrorCode(String.valueOf(602));
            modelMetaData.setErrorMessage("Application name already exists.\nPlease choose a different name.");
            errorModel.setModelMetaData(modelMetaData);
            return errorModel;
        }
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Verified there is no Application with the same alias name (application alias name = "+applicationAliasName+")", "ApplicationRequestHandler.java", "getResponseForSave");
        
        Hashtable params = new Hashtable(aParamMap);
        // The whole request map, including Grouping_By and Selected_BizTran, is passed to the
        // update query.
        response = QueryUtil.execPredefinedQuery("TPMConfigUpdateAppConfig", "is_tpm_predefined_queries.xml", "IS", params, null, true, false, true);//save application configuration data
        
        if(QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "ApplicationRequestHandler.java", "getResponseForSave");
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if(QueryUtil.getQueryDbErrorCode(response) != 0) {
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", queryError));
        }
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished updating application configuration (application id = "+appId+")", "ApplicationRequestHandler.java", "getResponseForSave");
        
        // Removes every existing link for the application; the loop below re-adds exactly the
        // submitted selection, so after save the links equal that selection.
        response = QueryUtil.execPredefinedQuery("TPMConfigDeleteBizTranForApp", "is_tpm_predefined_queries.xml", "IS", params, null, true, false, true);//delete all connection of bizTransactions for the specific application
        
        if(QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "ApplicationRequestHandler.java", "getResponseForSave");
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if(QueryUtil.getQueryDbErrorCode(response) != 0) {
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", queryError));
        }
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished deleting all connections of business transactions for application (application id = "+appId+")", "ApplicationRequestHandler.java", "getResponseForSave");
        
        List<Hashtable> paramList = new ArrayList<Hashtable>();
        // Holds the comma-separated string produced by the SELECTED_LIST getValue override.
        String selectedBizTrans = (String) params.get("Selected_BizTran");
        // An empty selection skips both the configuration seeding and the link insert, leaving the
        // application with no links after the delete above.
        if(selectedBizTrans.length() > 0) {
            String[] selectedBizTran = selectedBizTrans.split(",");
            //parameters - BusinessTransactionId, App_Id, Health_Use_Default
            for(String bizTranId : selectedBizTran) {
                // params is reused across iterations, so BusinessTransactionId is overwritten each
                // time. Once Health_Use_Default has been set to "T", it also stays in the map for
                // later transactions.
                params.put("BusinessTransactionId", String.valueOf(bizTranId));
                response = QueryUtil.execPredefinedQuery("TPMConfigConfigExistForBTS", "is_tpm_predefined_queries.xml", "IS", params, null, true, false, true);
                if(QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "ApplicationRequestHandler.java", "getResponseForSave");
                    String queryError = QueryUtil.getQueryErrorMsg(response);
                    if(QueryUtil.getQueryDbErrorCode(response) != 0) {
                        queryError = QueryUtil.getQueryDbErrorMsg(response);
                    }
                    throw new InsightException(new PsiLogMsg("3010500", queryError));
                }
                
                rows = response.getRootElement().getChild("rowset").getChildren("row");
                // Default configuration is written only when the transaction has none; existing
                // configuration rows are left as they are.
                if(rows.size() == 0) {//there is no configuration data for the selected business transaction, write default configuration data to the table
                    
                    params.put("Health_Use_Default","T");
                    response = QueryUtil.execPredefinedQuery("TPMConfigAddConfigForBTS", "is_tpm_predefined_queries.xml", "IS", params, null, true, false, true);
                    if(QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
                        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "ApplicationRequestHandler.java", "getResponseForSave");
                        String queryError = QueryUtil.getQueryErrorMsg(response);
                        if(QueryUtil.getQueryDbErrorCode(response) != 0) {
                            queryError = QueryUtil.getQueryDbErrorMsg(response);
                        }
                        throw new InsightException(new PsiLogMsg("3010500", queryError));
                    }
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished saving configuration data for business transaction (business transaction id = "+bizTranId+")", "ApplicationRequestHandler.java", "getResponseForSave");
                }
                
                
                // A separate Hashtable per transaction collects one parameter set per link for the
                // single batch insert after the loop.
                Hashtable<String, String> connectionMap = new Hashtable<String, String>();
                connectionMap.put("BusinessTransactionId", bizTranId);
                connectionMap.put("App_Id", appId);
                paramList.add(connectionMap);
            }
            
            // All links are inserted in one call that takes the list of parameter sets, rather
            // than one query per transaction.
            response = QueryUtil.execPredefinedQueryWithMultipleParams("TPMConfigSaveBizTranForApp", "is_tpm_predefined_queries.xml", "IS", paramList, null, true, false, true);//save connection of bizTransactions for the specific application
            if(QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
                PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "ApplicationRequestHandler.java", "getResponseForSave");
                String queryError = QueryUtil.getQueryErrorMsg(response);
                if(QueryUtil.getQueryDbErrorCode(response) != 0) {
                    queryError = QueryUtil.getQueryDbErrorMsg(response);
                }
                throw new InsightException(new PsiLogMsg("3010500", queryError));
            }
            
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished saving connections of business transactions for application (application id = "+appId+")", "ApplicationRequestHandler.java", "getResponseForSave");
        }
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End saving application", "ApplicationRequestHandler.java", "getResponseForSave");
        
        // The tree handler gets the data object stored by serverClassFunction; nothing it produces
        // is used by this method.
        TpmConfigTreeRequestHandler configTreeRequest = new TpmConfigTreeRequestHandler();
        configTreeRequest.serverClassFunction(DataObject);
        
        String groupingType = aParamMap.get("Grouping_By");
        // An empty selection gives an empty array rather than "".split(","), which would be one
        // empty string. It then equals a previous state with no linked rows.
        String[] selectedBizTransactions = selectedBizTrans.length() > 0 ? selectedBizTrans.split(","): new String[0];
        Arrays.sort(selectedBizTransactions);
        
        // Listeners are notified when the grouping text differs or the sorted id arrays differ.
        // Example: previous grouping X with ids "4,9", new grouping X with "9,4": both sort to
        // {"4","9"}, so no notification is sent.
        if(!previousGroupingType.equals(groupingType) || !Arrays.equals(previousSelectedBizTransactions, selectedBizTransactions)) {
            WebInstanceGroupingChangeHandler handler = new WebInstanceGroupingChangeHandler();
            handler.notifyEnvironmentGroupingsChanged(appId, groupingType, selectedBizTransactions);
        }
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI", "ApplicationRequestHandler.java", "getResponseForSave");
        
        // A successful save returns an empty configuration model, with no lists set.
        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
        
        return model;
    }

    @Override
    protected tpm_dashboardConfig__dataModel getResponseForGetAvailabeList(Map<String, String> aParamMap) throws UnsupportedOperationException, InsightException {
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI for changeComboValue action", "ApplicationRequestHandler.java", "getResponseForGetAvailabeList");
        Hashtable params = new Hashtable(aParamMap);
        
        ArrayList<tpm_dashboardConfig_availableBizTransactions> availableBizTransactions = getAvailabeBizTran(aParamMap, Action.getAvailabeList);
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI", "ApplicationRequestHandler.java", "getResponseForGetAvailabeList");
        
        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
        model.setAvailableBizTransactions(availableBizTransactions);
        
        return model;
    }
    
    /**
     * The edit action runs TPMConfigGetAvailBiztranForApp. Any other action value runs
     * TPMConfigGetAvailBiztranByEntityId.
     */
    private ArrayList<tpm_dashboardConfig_availableBizTransactions> getAvailabeBizTran(Map<String, String> aParamMap, Action aRequestType) throws InsightException {
        
        Hashtable params = new Hashtable(aParamMap);
        Document response;
        
        if(aRequestType.equals(Action.edit)) {
            response = QueryUtil.execPredefinedQuery("TPMConfigGetAvailBiztranForApp", "is_tpm_predefined_queries.xml", "IS", params, null, true, false, true);
        } else { //Action.getAvailabeList
            response = QueryUtil.execPredefinedQuery("TPMConfigGetAvailBiztranByEntityId", "is_tpm_predefined_queries.xml", "IS", params, null, true, false, true);
        }
        
        List rows = response.getRootElement().getChild("rowset").getChildren("row");
        
        if(QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "ApplicationRequestHandler.java", "getAvailabeBizTranForEntityId");
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if(QueryUtil.getQueryDbErrorCode(response) != 0) {
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", queryError));
        }
        
        // Like getSelectedList, this merges the rows per transaction and orders them by name, then
        // id, before copying them into available entries.
        Map<BizTransactionKey, BizTransaction> bizTrans = InitializeBizTransactions(rows);
        
        ArrayList<tpm_dashboardConfig_availableBizTransactions> availableBizTransactions = new ArrayList<tpm_dashboardConfig_availableBizTransactions>();
        for (Object object : bizTrans.values()) {
            BizTransaction bizTran = (BizTransaction)object;
            tpm_dashboardConfig_availableBizTransactions availableBizTran = new tpm_dashboardConfig_availableBizTransactions();
            availableBizTran.setId(bizTran.getId());
            availableBizTran.setName(bizTran.getName());
            availableBizTran.setTransactionsListTooltip(bizTran.getRulesToolTip());
            availableBizTransactions.add(availableBizTran);
        }
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End getting available business transactions for application", "ApplicationRequestHandler.java", "getAvailabeBizTranForEntityId");
        
        return availableBizTransactions;
    }

    /**
     * Each row carries ID, NAME and RULE_TEXT. A transaction with three rules arrives as three
     * rows and leaves as one BizTransaction with three rule texts in its tooltip.
     */
    private Map<BizTransactionKey, BizTransaction> InitializeBizTransactions(List bizTransList) {
        
        // Entries are kept in a TreeMap ordered by BizTransactionKey.compareTo, which compares
        // names and then IDs, so the lists built from it come out sorted by name. The TreeMap looks keys
        // up with compareTo, not with equals or hashCode. Two rows with different IDs but the same
        // NAME therefore stay separate entries.
        Map<BizTransactionKey, BizTransaction> bizTrans = new TreeMap<BizTransactionKey, BizTransaction>();
        for(Object object : bizTransList) {
            Element element = (Element)object;
            // ID must parse as an integer, or Integer.valueOf throws NumberFormatException. NAME
            // must not be null, because compareTo calls name.compareTo.
            BizTransactionKey bizTranKey  = new BizTransactionKey(Integer.valueOf(element.getChildText("ID")), element.getChildText("NAME"));
            // Both containsKey and get resolve through compareTo, so a matching name and id finds
            // the existing entry.
            if(bizTrans.containsKey(bizTranKey)) {
                BizTransaction bizTran = bizTrans.get(bizTranKey);
                bizTran.addRuleToRulesToolTip(element.getChildText("RULE_TEXT"));
            } else {
                BizTransaction bizTran = new BizTransaction(element.getChildText("ID"), element.getChildText("NAME"));
                bizTran.addRuleToRulesToolTip(element.getChildText("RULE_TEXT"));
                bizTrans.put(bizTranKey, bizTran);
            }
        }
        
        return bizTrans;
    }
    
    /**
     * Key for grouping query rows into transactions. Equality and hashCode use id only, but
     * ordering uses name and then id, so they disagree whenever one id appears
     * under two names. The TreeMap relies on compareTo alone.
     */
    private class BizTransactionKey implements Comparable<BizTransactionKey> {
        
        /**
         * Stored as an int so ids compare numerically; BizTransaction keeps the same id as the
         * original text.
         */
        private int id;
        private String name = "";
        
        public BizTransactionKey(int anId, String aName) {
            id = anId;
            name = aName;
        }

        public void setId(int anId) {
            id = anId;
        }

        public void setName(String aName) {
            name = aName;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BizTransactionKey))
                return false;
            
            BizTransactionKey bizTransactionKey = (BizTransactionKey)obj;
            
            // Compares id only and ignores name.
            return id == bizTransactionKey.getId();
        }
        
        @Override
        public int hashCode() {
            // The id itself serves as the hash, matching the id-only equals.
            return id;
        }
        
        @Override
        public int compareTo(BizTransactionKey biztranKey) {
            // Orders case-sensitively by String.compareTo, so "Zeta" sorts before "alpha".
            int result = name.compareTo(biztranKey.getName());
            if(result != 0) return result;
            // Explicit comparisons give -1, 0 or 1 without subtracting ints, so ids far apart
            // cannot overflow into a wrong sign.
            return id < biztranKey.getId() ? -1 : (id == biztranKey.getId() ? 0 : 1);
        }
    }
    
    /**
     * Accumulates the rule texts of one transaction for its tooltip. Only the id and name are set
     * at construction; the rules arrive through addRuleToRulesToolTip.
     */
    private class BizTransaction {
        
        private String id = "";
        private String name = "";
        private StringBuilder rulesToolTip = new StringBuilder("");
        
        /**
         * The platform line separator, used both between rules and after the tooltip heading.
         */
        private final String newLine = System.getProperty("line.separator");
        
        public BizTransaction(String anId, String aName) {
            id = anId;
            name = aName;
        }

        public void setId(String anId) {
            id = anId;
        }

        public void setName(String aName) {
            name = aName;
        }
        
        public void addRuleToRulesToolTip(String ruleText) {
            // The first rule is appended as is and each later one follows a comma and a line
            // break, so rules A and B give "A," newline "B".
            if(rulesToolTip.length() > 0) {
                rulesToolTip.append(",").append(newLine).append(ruleText);
            } else {
                rulesToolTip.append(ruleText);
            }
        }
        
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
        
        public String getRulesToolTip() {
            // Prefixes the name and a heading line: a transaction named Checkout with rules A and
            // B yields "Checkout components:", then "A,", then "B" on separate lines.
            return name + " components:" + newLine + rulesToolTip.toString();
        }
    
    }
}
