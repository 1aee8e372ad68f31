/*
 * Builds the dashboard's left-table response. It turns request elements into named query
 * parameters, loads application groups and their applications from a predefined query, and queues
 * one transaction query for each of the TITLE, PAGE and URL groupings that hasGrouping reports. It
 * then runs the queued queries and attaches each business transaction to its application. Finally
 * it flattens groups and applications into one list in a data model. Groups are kept through
 * getApplicationGroup and addApplicationGroup, and queued queries through addQuery,
 * predefinedQueryNameList and parametersList, all inherited. Group loading must come first,
 * because the grouping checks run after it and transaction rows look up groups and applications by
 * id.
 */
package com.sydalia.insight.dashboard;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.dashboard.configuration.ConfigUtils;
import com.sydalia.nuf.model.IDataModel;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboard.model.tpm_dashboard_applications;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Supplies the request-to-parameter mapping and the response building for the abstract dashboard
 * handler; the group registry, query queue and dateFormatter it uses are inherited.
 */
public class DashboardLeftTableRequestHandler extends AbstractDashboardRequestHandler {
    @Override
    protected Map<String, QueryParameter> getParamsMap() {
        // Keys are request element names and each QueryParameter holds the key under which
        // getResponse later reads the value, such as FromDate or Category; anonymous subclasses
        // override getValue to transform the element text.
        Map<String, QueryParameter> map = new HashMap<String, QueryParameter>();
        map.put("TIME_FRAME_START", new QueryParameter("FromDate") {
            @Override
            public String getValue(Element anElement) {
            	// The element text must be epoch milliseconds; non-numeric text makes parseLong
            	// throw NumberFormatException before any query runs.
            	long timeslice = Long.parseLong(anElement.getText());
                return dateFormatter.format(new Date (timeslice));
            }
        });
        map.put("TIME_FRAME_END", new QueryParameter("ToDate") {
            @Override
            public String getValue(Element anElement) {
            	long timeslice = Long.parseLong(anElement.getText());
                return dateFormatter.format(new Date (timeslice));
            }
        });
        map.put("USER_ID", new QueryParameter("UserId"));
        // Summary_Level later becomes part of a table name in setCommonParams, so its value is
        // normalised and checked here.
        map.put("TIME_FRAME_SUMMARY_LEVEL", new QueryParameter("Summary_Level") {
            @Override
            public String getValue(Element element) {
                String elementText = element.getText();
            	String retVal =  elementText;
            	// G or H map to T and V, U or X map to S, while any other code passes through
            	// unchanged; for example "G" becomes "T" and "D" stays "D".
            	if (elementText.equals("G") || elementText.equals("H"))  retVal = "T";
            	else
            		if (elementText.equals("V") || elementText.equals("U") || elementText.equals("X")) retVal = "S";
                // Only letters, digits and underscores may reach the table name; an empty element
                // also fails the pattern and is rejected.
                if (retVal == null || !retVal.matches("[A-Za-z0-9_]+")) {
                    throw new IllegalArgumentException("Invalid summary level");
                }
                return retVal;
            }
        });
        map.put("CATEGORY", new QueryParameter("Category"));
        return map;
    }
    
    @Override
    protected IDataModel getResponse(Map<String, String> aParamMap) throws PssInternalException {
    	// The check skips building the concatenated message when this debug category is off.
    	if(PsiLog.idDebug(PsiConstants.PSI_TPM_DASHBOARD_DBG)) {
        	PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, 
        			"Begin creating response for GUI [Timeframe = " + aParamMap.get("FromDate") + " --> " + aParamMap.get("ToDate") +"]", "DashboardLeftTableRequestHandler.java", "getResponse");
    	}
    	
        // The permitted-environment list for the user is stored as a parameter so that the
        // predefined queries can filter on it.
        String authorizedEnvs = UserPermissionmsDetector.getPermittedEnvironmentsAsQueryParams(aParamMap.get("UserId"));
        aParamMap.put("Authorized_Envs", authorizedEnvs);
        
        // Which (Critical) applications to return for database query
        String category = aParamMap.get("Category"); 
        String critical = "Critical";
        // The "Critical" category restricts the query to the quoted list 'T', and every other
        // category passes 'T','F' so both kinds of applications are returned.
        String value = category.equals(critical) ? "'T'": "'T','F'";
        aParamMap.put(critical, value);
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Parameters: ", aParamMap, "DashboardLeftTableRequestHandler.java", "getResponse");
        
        // Parameters map to hashtable
        Hashtable paramHashtable = new Hashtable(aParamMap);
                
        // Must run before the grouping checks below and before getTransactionData, which looks up
        // the groups and applications created here.
        initGroupsAndApplications(paramHashtable);
        
            // All three branches queue the same query name and differ only in the Entity
            // parameter; each gets its own copy of the parameters from setCommonParams, so the
            // queued entries do not share a table.
            if (hasGrouping(BaseAppObject.GroupingType.TITLE)) {
            	String queryName = "getTpmDashboardLeftTableTransactionsByEntity";
                addQuery(queryName, setTitlesParams(paramHashtable));
            }
            if (hasGrouping(BaseAppObject.GroupingType.PAGE)) {
            	String queryName = "getTpmDashboardLeftTableTransactionsByEntity";
                addQuery(queryName, setPageParams(paramHashtable));
            }
            if (hasGrouping(BaseAppObject.GroupingType.URL)) {
            	String queryName = "getTpmDashboardLeftTableTransactionsByEntity";
                addQuery(queryName, setUrlParams(paramHashtable));
            }

        
        // Execute all prepared queries and fill the groups, applications and BizTrans objects with the data obtained from the metadata location
        getTransactionData(); 
        
        // Creating response
        ArrayList<tpm_dashboard_applications> dashboardParams = new ArrayList<tpm_dashboard_applications>();
                
        // Each group row is added before its applications, so the flat list reads group, its
        // applications, next group, and so on.
        for (ApplicationGroup group : getApplicationGroups()){
            // Unlike the "Critical" test above, this comparison ignores case; groups whose health
            // indicator is not POOR are dropped together with their applications.
            if(category.equalsIgnoreCase("Top")){ // special case -> show only POOR groups in "Top Apps"
                if( !group.getHealthIndicator().equalsIgnoreCase("POOR")){
                    continue; // only poor groups are listed.
                }
            }
            tpm_dashboard_applications param = getResponseParameter(group);
            dashboardParams.add(param);
            Collection<BaseTpmObject> groupApps = group.getChildren();
            for(Iterator<BaseTpmObject> itApp = groupApps.iterator(); itApp.hasNext();){
                // The cast requires every child of a group to be an Application, which
                // initGroupsAndApplications ensures for the children it adds.
                Application app = (Application) itApp.next();
                param = getResponseParameter(app);
                // Only application rows get a group type; group rows leave it unset.
                param.setGroupType(app.getGroupingType().name());
                dashboardParams.add(param);
            }
            
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Added group to response: ", group, "DashboardLeftTableRequestHandler.java", "getResponse");
        }

        tpm_dashboard__dataModel model = new tpm_dashboard__dataModel();
        model.setApplications(dashboardParams);
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI", "DashboardLeftTableRequestHandler.java", "getResponse");
        return model;
    }    

    /**
     * Updates the parameters for the query to be made up of parameters that
     * are the same between the TITLE, PAGE and URL queries
     * @param params Generic Parameter for queries
     * @return Updated common parameters for query
     */
    private Hashtable<String, String> setCommonParams(Hashtable params) {
    	// Copies the incoming table so that each entity query gets its own parameters and the
    	// caller's table stays unchanged.
    	Hashtable returnParams = new Hashtable(params);
        String summaryLevel =  (String) params.get("Summary_Level");
        // For example, Summary_Level "T" yields "PW_TPTN_GROUP_STATS_T SUMMARY", selecting the
        // statistics table for that level under the alias SUMMARY.
        String table = "PW_TPTN_GROUP_STATS_~Summary_Level~ SUMMARY".replace("~Summary_Level~", summaryLevel);
        returnParams.put("from_clause_client", table);
        // The join uses the SUMMARY alias set in the from clause to match summary rows to
        // configuration by environment id and group id.
        returnParams.put("join_clause_client", "BIZTRAN_CONFIG.INEN_ID = SUMMARY.TPTN_ENV_ID AND SUMMARY.TPTN_GRP_ID = BIZTRAN_CONFIG.INGD_ID");

        return returnParams;
    }

    /**
     * Updates the parameters for the query to be made up of parameters for URLs
     * @param params Generic Parameters for queries
     * @return Updated URL parameters for query
     */
    private Hashtable<String, String> setUrlParams(Hashtable params) {
    	// Adds the Entity value to the common parameters; the page and title variants below differ
    	// only in that value.
    	Hashtable returnParams = setCommonParams(params);
    	returnParams.put("Entity", "URL");

        return returnParams;
    }

    /**
     * Updates the parameters for the query to be made up of parameters for PAGEs
     * @param params Generic Parameters for queries
     * @return Updated PAGE parameters for query
     */
    private Hashtable<String, String> setPageParams(Hashtable params) {
    	Hashtable returnParams = setCommonParams(params);
    	returnParams.put("Entity", "PAGE");

        return returnParams;
    }

    /**
     * Updates the parameters for the query to be made up of parameters for TITLEs
     * @param params Generic Parameters for queries
     * @return Updated TITLE parameters for query
     */
    private Hashtable<String, String> setTitlesParams(Hashtable params) {
    	Hashtable returnParams = setCommonParams(params);
    	returnParams.put("Entity", "TITLE");

        return returnParams;
    }

    
    /**
     * Runs the predefined query for groups and applications and analyzes the response.
     * Creates the application groups and their applications with their health settings.
     * @param aParamMap query parameters
     */
    private void initGroupsAndApplications(Map<String, String> aParamMap) throws PssInternalException {
        Document response = null;
        
        // The cast holds because getResponse passes a Hashtable; the query file name and data
        // source are the ones reused for the transaction queries.
        response = QueryUtil.execPredefinedQuery("getTpmDashboardGroupsAndApplications", "is_tpm_predefined_queries.xml", "IS", (Hashtable) aParamMap, null, true, false, true);
        

        // Rows are read only when both the query error code and the database error code are zero;
        // otherwise the else branch throws.
        if (QueryUtil.getQueryErrorCode(response) == 0 && QueryUtil.getQueryDbErrorCode(response) == 0) {
            List rows = response.getRootElement().getChild("rowset").getChildren("row");
            for (Object aRow : rows) {
                Element row = (Element) aRow;
                String groupId = row.getChildText("GROUP_ID");
                // Group columns repeat on every row for that group, so the group is created and
                // configured only on the first row with that id.
                ApplicationGroup appGroup = getApplicationGroup(groupId);
                if (appGroup == null){
                        appGroup= new ApplicationGroup(groupId, row.getChildText("GROUP_NAME"));
                        addApplicationGroup(appGroup);
                        appGroup.setDescription(row.getChildText("GROUP_DESCRIPTION"));
                        // "T" takes the configured default health values; any other value takes
                        // the calculation type from the row with fixed thresholds 97 and 90 and
                        // weights 70 and 30.
                        if( row.getChildText("GROUP_USE_DEFAULT").equals("T") ){
                          ConfigUtils.HealthValues healthValues = ConfigUtils.getInstance().getDefaultHealthValues();
                          appGroup.setHealthCalculationType(healthValues.getHealthCalculationType());
                          appGroup.setGyThreshold(healthValues.getGyThreshold());
                          appGroup.setYrThreshold(healthValues.getYrThreshold());
                          appGroup.setSlaHealthWeight(healthValues.getSlaWeight());
                          appGroup.setWebErrorHealthWeight(healthValues.getWebErrorWeight());
                        } else {
                          appGroup.setHealthCalculationType(row.getChildTextTrim("GROUP_HEALTH_CALC_METHOD"));
                          appGroup.setGyThreshold (97);
                          appGroup.setYrThreshold(90);
                          appGroup.setSlaHealthWeight(70);
                          appGroup.setWebErrorHealthWeight(30);
                        }
                        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, 
                    			"Created new application group: ", appGroup, "DashboardLeftTableRequestHandler.java", "initGroupsAndApplications");
                }

                String appId = row.getChildText("APP_ID");
                // A group without applications still produces a row with an empty APP_ID; the
                // group is kept but no application is added for that row.
                if (("".equals(appId)) || (appId == null)) continue;
                BaseTpmObject app = new Application(appId, appGroup, row.getChildText("APP_NAME"));
                app.setDescription(row.getChildText("APP_DESCRIPTION"));
                ((Application) app).setDataSource(row.getChildTextTrim("DATA_SOURCE"));
                ((Application) app).setGroupingType(row.getChildTextTrim("GROUPING_BY"));

                // Take the configured default values or use fixed ones
                	if(row.getChildText("APP_USE_DEFAULT").equals("T")){
	                  // Both branches use the PERCENTILE calculation type and differ only in
	                  // whether thresholds and weights come from configuration or are the fixed
	                  // 97, 90, 70 and 30.
	                  ConfigUtils.HealthValues healthValues = ConfigUtils.getInstance().getDefaultHealthValues();
	                  ((Application) app).setHealthCalculationType("PERCENTILE");
	                  ((Application) app).setGyThreshold(healthValues.getGyThreshold());
	                  ((Application) app).setYrThreshold(healthValues.getYrThreshold());
	                  ((Application) app).setSlaHealthWeight(healthValues.getSlaWeight());
	                  ((Application) app).setWebErrorHealthWeight(healthValues.getWebErrorWeight());
                	}else{
                	  ((Application) app).setHealthCalculationType("PERCENTILE");
		              ((Application) app).setGyThreshold(97);
		              ((Application) app).setYrThreshold(90);
		              ((Application) app).setSlaHealthWeight(70);
		              ((Application) app).setWebErrorHealthWeight(30);
                	}
                
                appGroup.addChild(app);
                PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Created new application: ", app, "DashboardLeftTableRequestHandler.java", "initGroupsAndApplications");
            }
        } else {
            // Both messages are logged, but the thrown message prefers the database error when its
            // code is non-zero.
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "DashboardLeftTableRequestHandler.java", "initGroupsAndApplications");
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            }
            // Any failure stops response building; no partial group list is returned.
            throw new InsightException(new PsiLogMsg("3010500", queryError));
        }

    }
    
    /**
     * Runs all prepared transaction queries and analyzes the response.
     * Creates the business transactions and adds them to their applications.
     */
    private void getTransactionData() throws PssInternalException {
    	
		// With no grouping present, nothing was queued, so applications keep no business
		// transactions and the response still lists the groups.
		if (predefinedQueryNameList.size() == 0) // No query has been issued
			return;
        Document response = null;        

        // All queued queries run in one call with their matching parameter tables, and the
        // response is read as a list of rowsets.
        response = QueryUtil.execMultiplePredefinedQueries(predefinedQueryNameList, "is_tpm_predefined_queries.xml", "IS", parametersList, null, true, false, true);

        if (QueryUtil.getQueryErrorCode(response) == 0 && QueryUtil.getQueryDbErrorCode(response) == 0) {
        	@SuppressWarnings("unchecked")
			List rowsets = response.getRootElement().getChildren("rowset");
			for (Object aRowset: rowsets) {
				List rows = ((Element)aRowset).getChildren("row");
				for (Object aRow: rows) {
	                Element row = (Element) aRow;
	                
	                // Rows with empty execution counts are skipped, so the empty-string check on
	                // executions further down never yields 0.
	                String executions = row.getChildText("BIZTRAN_EXECUTIONS");
	                // Ignore transactions with no executions
	                if (executions.equals("")) continue;
	                String appId = row.getChildText("APP_ID");
	                BusinessTransaction bizTransaction = new BusinessTransaction(row.getChildText("BIZTRAN_ID"), appId, row.getChildText("BIZTRAN_NAME"));
	                // Sets values on BizTran from metadata config
	                boolean useDefault = row.getChildText("BIZTRAN_HEALTH_USE_DEFAULT").equals("T");
	                // Default rows take the configured values; other rows read thresholds and
	                // weights from their own columns, where an empty or non-numeric value makes
	                // parseInt throw.
	                if(useDefault) {
	                	ConfigUtils.HealthValues healthValues = ConfigUtils.getInstance().getDefaultHealthValues();
	                    bizTransaction.setHealthCalculationType("PERCENTILE");
	                    bizTransaction.setGyThreshold(healthValues.getGyThreshold());
	                    bizTransaction.setYrThreshold(healthValues.getYrThreshold());
	                    bizTransaction.setSlaHealthWeight(healthValues.getSlaWeight());
	                    bizTransaction.setWebErrorHealthWeight(healthValues.getWebErrorWeight());
	                    }
	                else {
	                    bizTransaction.setHealthCalculationType(row.getChildTextTrim("BIZTRAN_HEALTH_TYPE"));
	                    bizTransaction.setGyThreshold (Integer.parseInt(row.getChildText("BIZTRAN_SLA_GY")));
	                    bizTransaction.setYrThreshold(Integer.parseInt(row.getChildText("BIZTRAN_SLA_YR")));
	                    bizTransaction.setSlaHealthWeight(Integer.parseInt(row.getChildText("BIZTRAN_SLA_PERCENT_IN_HEALTH")));
	                    bizTransaction.setWebErrorHealthWeight(Integer.parseInt(row.getChildText("BIZTRAN_WEB_ERRORS_PERCENT")));
	                 }
	                 // SLA values are passed in severe, warning, ok order; each column must hold a
	                 // parseable number.
	                 bizTransaction.addSlas(Float.parseFloat(row.getChildText("BIZTRAN_SLA_SEVERE")),Float.parseFloat(row.getChildText("BIZTRAN_SLA_WARNING")),Float.parseFloat(row.getChildText("BIZTRAN_SLA_OK")));
	                 bizTransaction.addExecutions(executions.equals("") ? 0 : Double.parseDouble(executions));
	                 String volume = row.getChildText("BIZTRAN_VOLUME");
	                 // An empty volume counts as 0, while BIZTRAN_VOLUME_PER_HOUR and
	                 // BIZTRAN_CUSTOM1 below must always be numeric.
	                 bizTransaction.addVolume(volume.equals("") ? 0 : Double.valueOf(volume));
	                 bizTransaction.addVolumePerHour(Double.parseDouble(row.getChildText("BIZTRAN_VOLUME_PER_HOUR")));
	                 // Only the first custom value comes from the row; the other two are always 0.
	                 bizTransaction.addCustomValues(Double.valueOf(row.getChildText("BIZTRAN_CUSTOM1")),0d,0d);
	                 String hitSum = row.getChildText("HIT_SUM");
	                 bizTransaction.addHitSum(hitSum.equals("") ? 0 : Double.parseDouble(hitSum));
	                 
	                 String webErrors = row.getChildText("BIZTRAN_WEB_ERRORS");
	                 bizTransaction.addWebErrors(webErrors.equals("") ? 0 : Double.parseDouble(webErrors));
	                 PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, 
	                		 "Added data to business transaction: ", bizTransaction, "DashboardLeftTableRequestHandler.java", "getTransactionData");
	                   
	                 // Each transaction row is expected to name a group and application already
	                 // created by initGroupsAndApplications, since the results are used without a
	                 // null check.
	                 String groupId = row.getChildText("GROUP_ID");
	 			     ApplicationGroup appGroup = getApplicationGroup(groupId);
	 			     Application app = (Application) appGroup.getChild(appId);

	                 app.addChild(bizTransaction);
	                 PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, 
	                		 "Added data to application: ", app, "DashboardLeftTableRequestHandler.java","getTransactionData");

	             }
				// Logs the row count for each rowset, skipped rows included.
				PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, 
						"Executed predefined query '' [Number of records received = ", rows.size() + "]", "DashboardLeftTableRequestHandler.java","getTransactionData");
	
			} // of all response rowsets
        } else {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, 
            		QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), "DashboardLeftTableRequestHandler.java","getTransactionData");
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if (QueryUtil.getQueryDbErrorCode(response) != 0) {
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            }
            // Same error mapping as in initGroupsAndApplications, with the same message code.
            throw new InsightException(new PsiLogMsg("3010500", queryError));
        }
    }   
  
    /**
     * Copies one group or application into a response row; groups and applications use the same
     * mapping.
     */
    private tpm_dashboard_applications getResponseParameter(BaseTpmObject aTpmObject){
        tpm_dashboard_applications param = new tpm_dashboard_applications();
        param.setApplicationId(aTpmObject.getId());
        param.setName(aTpmObject.getName());
        param.setParentId(aTpmObject.getParentId());
        // The unique id joins the object's id and its parent's id as strings; for example, id "12"
        // with parent "3" gives "123".
        param.setUniqueId(aTpmObject.getId() + aTpmObject.getParentId());
        param.setDescription(aTpmObject.getDescription());
        param.setHealth(aTpmObject.getHealthValue());
        param.setHealthIndication(aTpmObject.getHealthIndicator());
        param.setSlaBreach(aTpmObject.getSlaGrade());
        param.setVolume(aTpmObject.getVolume());
        param.setVolumePerHour(aTpmObject.getVolumePerHour());
        param.setExecutions(aTpmObject.getExecutions());
        param.setWebError(aTpmObject.getWebErrors());
        param.setPercentageWebError(aTpmObject.getWebErrorsGrade());
        param.setCustom1(aTpmObject.getCustom1());
        return param;
    }
}
