/*
 * Converts query result rows for business transaction groups into dashboard table items, plus
 * per-technology response time breakdowns. setSpecificParams fills the SQL fragments for the
 * single named query. populateRowAndAddToList turns each returned XML row into a table item and,
 * when smart link is on, into breakdown entries, appending both to two instance lists.
 * getDataModelResult wraps those same lists in one data model. Inherited state read here includes
 * parentId, nodeId, summaryLevel, techOrderList and techCodeMap.
 */
package com.sydalia.insight.dashboard;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.dashboard.configuration.ConfigUtils;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Hashtable;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboard.model.tpm_dashboard_biztransactions;
import nuf.tpm.dashboard.model.tpm_dashboard_biztransactionsResponseBreakdown;

import org.jdom.Element;

public class BizTransRequestHandler extends AbstractDashboardTableRequestHandler{

	/**
	 * Rows accumulate here across calls to populateRowAndAddToList, and nothing in this class
	 * clears the list, so one handler instance gathers every row it is given.
	 */
	ArrayList<tpm_dashboard_biztransactions> returnList = new ArrayList<tpm_dashboard_biztransactions>();
	/**
	 * Holds one entry per non-zero technology response time, taken only from rows whose IS_SMT
	 * value is "STC".
	 */
	ArrayList<tpm_dashboard_biztransactionsResponseBreakdown> breakDownReturnList = new ArrayList<tpm_dashboard_biztransactionsResponseBreakdown>();
	
	public BizTransRequestHandler() {
		super();
	}

	
	/**
	 * The model is built on the first call only and reused afterwards, and it is built around the
	 * same two lists that rows are appended to.
	 */
	@Override
	protected tpm_dashboard__dataModel getDataModelResult () {
		if (model == null) {
			model = new tpm_dashboard__dataModel();
			model.setBiztransactions(returnList);
			model.setBiztransactionsResponseBreakdown(breakDownReturnList);
		}
		return model;
	}
	
	@Override
	protected String getPredefinedQueryName(int groupingType) {
		// The grouping type is ignored and every grouping uses the same named query; the
		// differences between groupings come from setSpecificParams.
		return "getRightTableDataOnGroup";
	}

	/**
	 * The given model is left unused; this handler's model comes only from getDataModelResult.
	 */
	@Override
	protected void setDataModel(tpm_dashboard__dataModel model) {
	}


	@Override
	protected void populateFinalize() {
		
	}


	@Override
	protected void populateRowAndAddToList(Element row)
			throws PssInternalException {

		// A row with an empty EXECUTIONS column produces neither a table item nor breakdown
		// entries.
		if (!row.getChildText("EXECUTIONS").equals("")) {
			tpm_dashboard_biztransactions item = new tpm_dashboard_biztransactions();
			
			String appId = row.getChildText("INEN_ID");
			
			item.setApplicationId(appId);
			item.setApplicationName(row.getChildText("INEN_NAME"));
			// Only a node with an empty parent id passes its own nodeId as the application group
			// id; for any other node this field is empty.
			item.setApplicationGroupId(parentId.equals("")?nodeId:"");
			item.setApplicationSmartLink(row.getChildText("IS_SMT"));
			item.setAppTierId(Double.valueOf(row.getChildText("INAP_ID")));
			
			item.setDescription("");
	
			BusinessTransaction bizTransaction = new BusinessTransaction(row.getChildText("BIZ_TRAN_GRP_ID"), appId , row.getChildText("BIZ_TRAN_GRP_NAME"));
			
			//If health configuration is not defined fetch default values
			boolean useDefault = row.getChildText("BIZTRAN_HEALTH_USE_DEFAULT").equals("T");
			
			// Only "T" selects the configured defaults with PERCENTILE calculation. Any other
			// value, including empty, reads the type, thresholds and SLA weight from the row, and
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text.
			if(useDefault)
			{
				ConfigUtils.HealthValues  healthValues = ConfigUtils.getInstance().getDefaultHealthValues();
				
				bizTransaction.setHealthCalculationType("PERCENTILE");
				bizTransaction.setGyThreshold(healthValues.getGyThreshold());
				bizTransaction.setYrThreshold(healthValues.getYrThreshold());
				bizTransaction.setSlaHealthWeight(healthValues.getSlaWeight());
				bizTransaction.setWebErrorHealthWeight(healthValues.getWebErrorWeight());
			}
			else
			{
				bizTransaction.setHealthCalculationType(row.getChildTextTrim("BIZTRAN_HEALTH_TYPE"));
				bizTransaction.setGyThreshold(Integer.parseInt(row.getChildText("BIZTRAN_SLA_GY")));
				bizTransaction.setYrThreshold(Integer.parseInt(row.getChildText("BIZTRAN_SLA_YR")));
				bizTransaction.setSlaHealthWeight(Integer.parseInt(row.getChildText("BIZTRAN_SLA_PERCENT_IN_HEALTH")));
				
				// A missing web-errors weight column becomes weight 0 instead of failing the
				// parse.
				int webErrorPercentHealthComp = (row.getChildText("BIZTRAN_WEB_ERRORS_PERCENT") == null) ? 0 : Integer.parseInt(row.getChildText("BIZTRAN_WEB_ERRORS_PERCENT")); 
				bizTransaction.setWebErrorHealthWeight(webErrorPercentHealthComp);
			}
		
			// The three SLA counts are parsed without an empty check, so empty text in any of them
			// throws NumberFormatException.
			bizTransaction.addSlas(Float.parseFloat(row.getChildText("BIZTRAN_SLA_SEVERE")), Float.parseFloat(row.getChildText("BIZTRAN_SLA_WARNING")), Float.parseFloat(row.getChildText("BIZTRAN_SLA_OK")));
			
			String str = row.getChildText("EXECUTIONS");
			// Empty numeric columns are added as 0 so that the transaction is still built.
			bizTransaction.addExecutions(str.equals("") ? 0 : Double.parseDouble(str));
			
			str = row.getChildText("HIT_SUM");
			bizTransaction.addHitSum(str.equals("") ? 0 : Double.parseDouble(str));
			
			str = row.getChildText("BIZTRAN_WEB_ERRORS");
			bizTransaction.addWebErrors(str.equals("") ? 0 : Double.parseDouble(str));
			
			str = row.getChildText("VOLUME");
			bizTransaction.addVolume(str.equals("") ? 0 : Double.valueOf(str).doubleValue());
			
			// The group id must be numeric text, since it is parsed as a Double here and again for
			// each breakdown entry.
			item.setBizTransactionId(Double.valueOf(bizTransaction.getId()));
			item.setBizTransactionName(bizTransaction.getName());
			
			str = row.getChildText("AVG_PER_VIEW_RESPONSE_TIME");
			// An empty average time is stored as NaN rather than 0, which keeps "no data" apart
			// from a real zero response time.
			item.setAvgTime(str.equals("") ? Double.NaN : Double.valueOf(str).doubleValue());
			item.setGroupType(row.getChildText("BIZ_TRAN_GRP_TYPE"));
			item.setResponseTimeBreakdown(row.getChildText("RES_TIME_SUM"));
			
			// These values are read only after all the counts above have been added, because they
			// are derived from them.
			item.setSlaBreach(bizTransaction.getSlaGrade());
			item.setVolume(bizTransaction.getVolume());
			item.setPercentageWebError(bizTransaction.getWebErrorsGrade());
			item.setHealth(bizTransaction.getHealthValue());
			item.setHealthIndication(bizTransaction.getHealthIndicator());
			PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG,"Added data to business transaction: ", bizTransaction, "BizTransRequestHandler.java" , "populateRowAndAddToList");
			returnList.add(item);
	
			String isSmtConfigured = row.getChildText("IS_SMT");
	       
	       //Add response time breakdown data only if smart link is turned on.
	       if ((isSmtConfigured!=null) && (isSmtConfigured.equals("STC"))) {
	           // Entries follow the order of techOrderList, and techCodeMap maps each technology
	           // code to the row column that holds its average.
	           for (int i = 0; i < techOrderList.size(); i++) {
	            	String techCode = techOrderList.get(i);
	            	String queryColumn = techCodeMap.get(techCode);
	                tpm_dashboard_biztransactionsResponseBreakdown breakdownItem = new tpm_dashboard_biztransactionsResponseBreakdown();
	               	
	                String techResponseTimeAvg = row.getChildText(queryColumn);	
	                // Empty text becomes NaN, and since NaN != 0 is true, such a technology still
	                // gets a breakdown entry, with a NaN time.
	                Double techResTimeAvgVal = techResponseTimeAvg.equals("") ? Double.NaN : Double.valueOf(techResponseTimeAvg).doubleValue();
	               
	               //Add the break down only if value is non-zero
	                if (techResTimeAvgVal.doubleValue() != 0) {
		                breakdownItem.setBizTransactionId(Double.parseDouble(bizTransaction.getId()));
		                breakdownItem.setResponseTime(techResTimeAvgVal);
		                breakdownItem.setTechnologyCode(techCode);
		                // The technology code is passed as both arguments of getTechColor.
		                breakdownItem.setColorCode(getTechColor(techCode, techCode));
		                breakdownItem.setApplicationId(appId);
	
	                	breakDownReturnList.add(breakdownItem);
	                }
	            }
	       }
		}

	
	}

	@Override
	protected Element getDataAsString(tpm_dashboard__dataModel model) {
		// Each transaction becomes a child named BizTransactions_1, BizTransactions_2 and so on,
		// holding one child element per getter value.
		Element logMessage = new Element("BizTransactions");
		int i = 1;
		for(tpm_dashboard_biztransactions trans : model.getBiztransactions()){
			Element elm = new Element("BizTransactions_"+i++);
			elm.addContent(new Element("getApplicationGroupId").setText(trans.getApplicationGroupId()));
			elm.addContent(new Element("getApplicationId").setText(trans.getApplicationId()));
			elm.addContent(new Element("getApplicationName").setText(trans.getApplicationName()));
			elm.addContent(new Element("getApplicationSmartLink").setText(trans.getApplicationSmartLink()));
			elm.addContent(new Element("getBizTransactionName").setText(trans.getBizTransactionName()));
			elm.addContent(new Element("getDescription").setText(trans.getDescription()));
			elm.addContent(new Element("getGroupType").setText(trans.getGroupType()));
			elm.addContent(new Element("getHealthIndication").setText(trans.getHealthIndication()));
			elm.addContent(new Element("getBizTransactionId").setText(trans.getBizTransactionId().toString()));
			elm.addContent(new Element("getResponseTimeBreakdown").setText(trans.getResponseTimeBreakdown()));
			elm.addContent(new Element("getTreeUniqueId").setText(trans.getTreeUniqueId()));
			elm.addContent(new Element("getAppTierId").setText(trans.getAppTierId().toString()));
			elm.addContent(new Element("getAvgTime").setText(trans.getAvgTime().toString()));
			elm.addContent(new Element("getBizTransactionId").setText(trans.getBizTransactionId().toString()));
			elm.addContent(new Element("getHealth").setText(trans.getHealth().toString()));
			elm.addContent(new Element("getPercentageWebError").setText(trans.getPercentageWebError().toString()));
			elm.addContent(new Element("getSlaBreach").setText(trans.getSlaBreach().toString()));
			elm.addContent(new Element("getVolume").setText(trans.getVolume().toString()));
			logMessage.addContent(elm);
		}
		return logMessage;
	}
	
	
	@Override
	protected void setSpecificParams(int groupingType,
			Hashtable<String, String> parameters) {

		// The select fragment ends with a comma, so further columns follow it in the query.
		parameters.put("select_clause","GROUP_DEFS.INGD_NAME BIZ_TRAN_GRP_NAME, GROUP_DEFS.INGD_ID BIZ_TRAN_GRP_ID,");
		
		// The ~summaryLevel~ placeholder is replaced with the inherited summaryLevel; for example,
		// HOUR gives "PW_TPTN_GROUP_STATS_HOUR SUMMARY".
		parameters.put("from_clause_client","PW_TPTN_GROUP_STATS_~summaryLevel~ SUMMARY".replaceAll("~summaryLevel~", summaryLevel));
		parameters.put("join_clause_client", "SUMMARY.TPTN_GRP_ID = BZTRAN_IN_ENV.ISBA_INGD_ID");
		parameters.put("group_by_clause", "GROUP_DEFS.INGD_NAME, GROUP_DEFS.INGD_ID");
		
		// 3 = page title, 2 = business transaction, 1 = application
		if (3 == groupingType) {
			// For example, grouping type 2 sets Entity to PAGE and GroupType to BT, while a type
			// other than 1, 2 or 3 adds neither key.
			parameters.put("Entity" ,"TITLE");
			parameters.put("GroupType", "P_T");
		}
		
		else 
		if (2 == groupingType) {
			parameters.put("Entity" ,"PAGE");
			parameters.put("GroupType", "BT");
			
		}
		else
		if (1 == groupingType) {
			parameters.put("Entity" ,"URL");
			parameters.put("GroupType", "A");
		}
		
	}

}
