/*
 * Builds the configuration tree sent to the dashboard GUI. getResponse adds the user's permitted
 * environments to the request parameters, runs the tree query, and turns each returned row into a
 * tree item. Each item gets a composite id and parent id that link applications under their group
 * and business transactions under their application. For each application it also runs the
 * per-environment tier lookup in ConfigUtils. When selectedTreeItemId has been set, the matching
 * business transaction or application group is recorded in the model's save metadata.
 */
package com.sydalia.insight.dashboard.configuration;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.dashboard.AbstractDashboardRequestHandler;
import com.sydalia.insight.dashboard.QueryParameter;
import com.sydalia.insight.dashboard.UserPermissionmsDetector;
import com.sydalia.nuf.model.IDataModel;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig__dataModel;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_rowsetMetadata_saveApplicationGroup;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_rowsetMetadata_saveBizTransaction;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_treeItems;

import org.jdom.Document;
import org.jdom.Element;

public class TpmConfigTreeRequestHandler extends AbstractDashboardRequestHandler 
{
	 /**
	  * Empty means no item is selected; it is set through setSelectedTreeItemId before getResponse
	  * so the saved item can be found among the rows.
	  */
	 private String selectedTreeItemId = "";
	
	 /**
     * Get a map of all dashboard-related parameters. Those parameters that are part of query need to provide their values to the methods that
     * need them.
     * 
     * @return a map of parameter names to the parameters.
     */
    protected Map<String, QueryParameter> getParamsMap()
    {
        Map<String, QueryParameter> map = new HashMap<String, QueryParameter>();

        // Maps the USER_ID request parameter to the UserId key that getResponse reads to find the
        // permitted environments.
        map.put("USER_ID", new QueryParameter("UserId"));

        return map;
    }
    
    /**
     * @return a nuf data model that holds the config tree items.
     */
    protected IDataModel getResponse(Map<String, String> aParamMap) throws CommunicationException, PssInternalException, InsightException, ParseException, PssInternalException
    {
        // create the new nuf model that will be returned to the Gui
        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI", TpmConfigTreeRequestHandler.class.getSimpleName() + ".java", "getResponse");
        
        // creating query params. add authorized envs
        Hashtable<String,String> params = new Hashtable<String, String>(aParamMap);
        String authorizedEnvs = UserPermissionmsDetector.getPermittedEnvironmentsAsQueryParams(aParamMap.get("UserId"));
        params.put("Authorized_Envs", authorizedEnvs);
        
        // run get tree query
        String queryName = "getTpmConfigTree";
        Document response = QueryUtil.execPredefinedQuery(queryName, "is_tpm_predefined_queries.xml", "IS", params, null, true, false, true);
        // Rows are read before the error codes are checked and are used only when both codes are
        // zero.
        List rows = response.getRootElement().getChild("rowset").getChildren("row");

        if (QueryUtil.getQueryErrorCode(response) == 0 && QueryUtil.getQueryDbErrorCode(response) == 0)
        {
            ArrayList<tpm_dashboardConfig_treeItems> dashboardConfigTreeItems = new ArrayList<tpm_dashboardConfig_treeItems>();
            for (Object object : rows) 
            {
            	Element element = (Element)object;
            	
				tpm_dashboardConfig_treeItems treeItem = new tpm_dashboardConfig_treeItems();
            	treeItem.setId(element.getChildText("ID"));
				treeItem.setParentId(element.getChildText("PARENTID"));
				treeItem.setGrandfatherId(element.getChildText("GRANDFATHERID"));
				treeItem.setPreciseEnvironmentName(element.getChildText("ORIGINALNAME"));
            	treeItem.setGroupingBy(element.getChildText("GROUPINGBY"));
            	
            	String treeItemType = element.getChildText("TYPE");
            	// The composite ids make items unique. Application 7 in group 3 gets 7_3 with
            	// parent 3, and business transaction 9 under it gets 9_7_3 with parent 7_3, which
            	// matches the application's own id. A group keeps id 3 with an empty parent, as
            	// does any other type.
            	StringBuilder uniqueTreeItemId = new StringBuilder(treeItem.getId());
            	StringBuilder uniqueTreeItemParentId = new StringBuilder("");
        		if (treeItemType.equals("APPLICATION"))
            	{       
            		uniqueTreeItemId.append("_").append(treeItem.getParentId());
            		uniqueTreeItemParentId.append(treeItem.getParentId());
            		// Passes the row ID as the environment id, which runs one extra query per
            		// application row; a failure there throws and aborts the whole response.
            		treeItem.setWebFrontApptier(ConfigUtils.getWebFrontAppTier(element.getChildText("ID")));
            		treeItem.setName(element.getChildText("APP_NAME"));
            	}
        		else if (treeItemType.equals("BUSINESS_TRANSACTION"))
            	{
            		uniqueTreeItemId.append("_").append(treeItem.getParentId()).append("_").append(treeItem.getGrandfatherId());
            		uniqueTreeItemParentId.append(treeItem.getParentId()).append("_").append(treeItem.getGrandfatherId());
            		// Only a business transaction or application group whose raw id equals the
            		// selected id is recorded; if several rows match, the last one wins.
            		if ( selectedTreeItemId.length() > 0 && selectedTreeItemId.equals(treeItem.getId())){
                		tpm_dashboardConfig_rowsetMetadata_saveBizTransaction rowsetMetadata_saveBizTransaction = new tpm_dashboardConfig_rowsetMetadata_saveBizTransaction();
                		rowsetMetadata_saveBizTransaction.setSavedBizTransactionId(uniqueTreeItemId.toString());
                		model.setRowsetMetadata__saveBizTransaction(rowsetMetadata_saveBizTransaction);
            		}
            		treeItem.setName(element.getChildText("BTS_NAME"));
            	}
            	else if (treeItemType.equals("APPLICATION_GROUP"))
            	{
            		if (selectedTreeItemId.length() > 0 && selectedTreeItemId.equals(treeItem.getId())){
                		tpm_dashboardConfig_rowsetMetadata_saveApplicationGroup rowsetMetadata_saveAppGroup = new tpm_dashboardConfig_rowsetMetadata_saveApplicationGroup();
                		rowsetMetadata_saveAppGroup.setSavedApplicationGroupId(uniqueTreeItemId.toString());
                		model.setRowsetMetadata__saveApplicationGroup(rowsetMetadata_saveAppGroup);
            		}
            		treeItem.setName(element.getChildText("APP_GROUP_NAME"));
            	}
            	treeItem.setTreeItemId(uniqueTreeItemId.toString());
        		treeItem.setTreeItemParentId(uniqueTreeItemParentId.toString());
            	treeItem.setType(treeItemType);
            	treeItem.setDescription(element.getChildText("DESCRIPTION"));
				// Only the exact text T marks an item as critical.
				treeItem.setIsCritical(element.getChildText("ISCRITICAL").equals("T"));
            	
            	dashboardConfigTreeItems.add(treeItem);
            }
            
            model.setTreeItems(dashboardConfigTreeItems);
        }
        else 
        {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), 
                       TpmConfigTreeRequestHandler.class.getSimpleName() + ".java", "getResponse");
            // The database error message is preferred when its code is nonzero; otherwise the
            // query error message is used.
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if (QueryUtil.getQueryDbErrorCode(response) != 0)
            {
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            }
            throw new InsightException(new PsiLogMsg("3010500", queryError));
        }
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI", TpmConfigTreeRequestHandler.class.getSimpleName() + ".java", "getResponse");

        return model;
    }

	/**
	 * @param id
	 */
	public void setSelectedTreeItemId(String id) {
		// Must be called before getResponse to take effect, and the value stays set for later
		// calls on the same handler.
		selectedTreeItemId = id;
		
	}

}
