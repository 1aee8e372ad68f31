/*
 * Answers dashboard configuration requests for business transactions, turning request parameters
 * into predefined IS queries and group-handler requests and the results into a dashboard data
 * model. View, edit and get-available-list read transaction rows from the database, while add only
 * builds a placeholder tree item. Delete removes the transaction's links to applications, then its
 * configuration, then asks the group handler to delete the group. Save forwards the GUI's group
 * parameters to the group handler and, when that reply carries a new group-id, stores default
 * configuration and the link to the parent application. Delete and save read the data object kept
 * by serverClassFunction, and every failed query becomes an InsightException with code 3010500.
 */
package com.sydalia.insight.dashboard.configuration;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.dashboard.QueryParameter;
import com.sydalia.insight.grouping.WebInstanceGroupingChangeHandler;
import com.sydalia.nuf.model.IDataModel;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig__dataModel;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_availableTransactions;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_selectedTransactions;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_treeItems;

import org.jdom.Document;
import org.jdom.Element;

public class BusinessTransactionRequestHandler extends AbstractTpmConfigRequestHandler {
	/**
	 * Request data object kept for later use: getResponseForSave reads the GUI XML from it, and
	 * both delete and save hand it to a TpmConfigTreeRequestHandler.
	 */
	private ServerClassDataInterface DataObject;
	private final String PS_PWID_IDENTIFIERS_FILE = "ps_pwid_identifiers.xml";
	/**
	 * Fallback for the custom value when a selected-transaction row has no CUSTOM1 child.
	 */
	private final String DEFAULT_DOLLAR_VALUE = "";
	/**
	 * This flag and the next are given to every available transaction, because candidates for
	 * grouping have no saved SLA or volume setting yet.
	 */
	private final boolean DEFAULT_FOR_SLA = true;
	private final boolean DEFAULT_FOR_VOLUME = true;

	@Override
	public void serverClassFunction(ServerClassDataInterface aDataObject) {
		// Stored before the superclass call so the field is already set if that call leads to
		// getResponseForSave or getResponseForDelete, which both read it.
		DataObject = aDataObject;
		super.serverClassFunction(aDataObject);
	}

	@Override
	protected Map<String, QueryParameter> getParamsMap() {
		// The response methods below look up values by the quoted names given to QueryParameter,
		// such as "Grouping_By" and "BusinessTransactionId", so those names must match the ones
		// used there.
		Map<String, QueryParameter> map = new HashMap<String, QueryParameter>();
		map.put("ACTION",                  new QueryParameter("Action"));
		map.put("BIZ_TRAN_ID",             new QueryParameter("BusinessTransactionId"));
		map.put("USER_ID",                 new QueryParameter("UserId"));
		map.put("TREE_ITEM_PARENT_ID",     new QueryParameter("treeItemUniqueParentId"));
		map.put("PARENT_ID",               new QueryParameter("ParentId"));
		map.put("PARENT_ID_FOR_ADD",       new QueryParameter("ParentIdForAdd"));
		map.put("GROUPING_BY",             new QueryParameter("Grouping_By"));
		map.put("FILTER",                  new QueryParameter("Filter"));
		return map;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForView(java.util.Map)
	 */
	@Override
	protected tpm_dashboardConfig__dataModel getResponseForView(Map<String, String> aParamMap) throws UnsupportedOperationException, InsightException {
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI",
			"BusinessTransactionRequestHandler.java", "getResponseForView");
		// Throws InsightException if the rules query fails, so no half-filled model is returned.
		ArrayList<tpm_dashboardConfig_selectedTransactions> dashboardConfigtransactions = getSelectedTransactions(aParamMap);
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished getting transactions for business transaction",
			"BusinessTransactionRequestHandler.java", "getResponseForView");

		tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
		model.setSelectedTransactions(dashboardConfigtransactions);
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
			"BusinessTransactionRequestHandler.java", "getResponseForView");
		return model;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForAdd(java.util.Map)
	 */
	@Override
	protected tpm_dashboardConfig__dataModel getResponseForAdd(Map<String, String> aParamMap) {
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI - add new (dummy) business transaction",
			"BusinessTransactionRequestHandler.java", "getResponseForAdd");
		// Copying into a Hashtable needs every value in aParamMap to be non-null, since Hashtable
		// rejects null keys and values with a NullPointerException.
		Hashtable<String, String> params = new Hashtable<String, String>(aParamMap);

		// Placeholder item only: nothing is stored here, and the item exists in the tree until a
		// save creates the group.
		tpm_dashboardConfig_treeItems treeItem = new tpm_dashboardConfig_treeItems();
		treeItem.setName("New business transaction");
		treeItem.setType("BUSINESS_TRANSACTION");
		treeItem.setGroupingBy(params.get("Grouping_By"));
		treeItem.setTreeItemParentId(params.get("treeItemUniqueParentId"));
		// The new item's parent comes from ParentIdForAdd, whereas getResponseForSave links a new
		// transaction to the application given by ParentId.
		treeItem.setParentId(params.get("ParentIdForAdd"));

		ArrayList<tpm_dashboardConfig_treeItems> dashboardConfigTreeItems = new ArrayList<tpm_dashboardConfig_treeItems>();
		dashboardConfigTreeItems.add(treeItem);

		tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
		model.setTreeItems(dashboardConfigTreeItems);
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
			"BusinessTransactionRequestHandler.java", "getResponseForAdd");
		return model;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForEdit(java.util.Map)
	 */
	@Override
	protected tpm_dashboardConfig__dataModel getResponseForEdit(Map<String, String> aParamMap) throws InsightException {
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI for edit action",
			"BusinessTransactionRequestHandler.java", "getResponseForEdit");
		// Both lists come from separate queries; if either fails the exception ends the method and
		// no model is built.
		ArrayList<tpm_dashboardConfig_availableTransactions> availableTransactions = getAvailableTransactions(aParamMap);
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished getting all available transactions for business transaction",
			"BusinessTransactionRequestHandler.java", "getResponseForEdit");
		ArrayList<tpm_dashboardConfig_selectedTransactions> selectedTransactions = getSelectedTransactions(aParamMap);
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished getting transactions for business transaction",
			"BusinessTransactionRequestHandler.java", "getResponseForEdit");

		tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
		model.setAvailableTransactions(availableTransactions);
		model.setSelectedTransactions(selectedTransactions);
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
			"BusinessTransactionRequestHandler.java", "getResponseForEdit");
		return model;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForDelete(java.util.Map)
	 */
	@Override
	protected tpm_dashboardConfig__dataModel getResponseForDelete(Map<String, String> aParamMap) throws InsightException, PssInternalException {
		// get params
		Hashtable<String, String> params = new Hashtable<String, String>(aParamMap);
		// Used for log messages and as the group-id sent to the group handler; the queries
		// themselves get the whole params table.
		String biztranId = params.get("BusinessTransactionId");

		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin deleting business transaction (business transaction id = " + biztranId + ")",
				"BusinessTransactionRequestHandler.java", "getResponseForDelete");

		//execute query to delete all connections of biz tran
		Document response = QueryUtil.execPredefinedQuery("TPMConfigDeleteBiztranInApps", "is_tpm_predefined_queries.xml",
				"IS", params, null, true, false, true);
		// A query counts as failed if either the query error code or the database error code is
		// non-zero; the message thrown prefers the database one, so codes 0 and 5 give the
		// database message.
		if ( (QueryUtil.getQueryErrorCode(response) != 0) || (QueryUtil.getQueryDbErrorCode(response) != 0) ) {
			PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
					"BusinessTransactionRequestHandler.java", "getResponseForDelete");
			String queryError = QueryUtil.getQueryErrorMsg(response);
			if ( QueryUtil.getQueryDbErrorCode(response) != 0) {
				queryError = QueryUtil.getQueryDbErrorMsg(response);
			}
			// Throwing here stops the method before the configuration delete and the group delete,
			// so a failure leaves the configuration row in place.
			throw new InsightException(new PsiLogMsg("3010500", queryError));
		} else {
			PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished deleting all connections of business transaction in application (business transaction id = " + biztranId + ")",
					"BusinessTransactionRequestHandler.java", "getResponseForDelete");

			//execute query to delete biz tran configuration
			response = QueryUtil.execPredefinedQuery("TPMConfigDeleteBiztranConfig", "is_tpm_predefined_queries.xml",
					"IS", params, null, true, false, true);
			// Reached only after the links to applications were removed, so the configuration row
			// is deleted second.
			if ( (QueryUtil.getQueryErrorCode(response) != 0) || (QueryUtil.getQueryDbErrorCode(response) != 0) ) {
				PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
						"BusinessTransactionRequestHandler.java", "getResponseForDelete");
				String queryError = QueryUtil.getQueryErrorMsg(response);
				if ( QueryUtil.getQueryDbErrorCode(response) != 0) {
					queryError = QueryUtil.getQueryDbErrorMsg(response);
				}
				throw new InsightException(new PsiLogMsg("3010500", queryError));
			} else {
				// Both deletes succeeded; only now is the group handler told to delete the group.
				PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished deleting business transaction configuration (business transaction id = " + biztranId + ")",
						"BusinessTransactionRequestHandler.java", "getResponseForDelete");

				// Initiate because delete biztran was succesfull
				Element requestRootElement = new Element("request");
				// Group delete request: source WW, the transaction id as group-id and type delete,
				// wrapped under a request root with the login user id.
				Parameters parametersElement = new Parameters();
				parametersElement.setParameter("GROUP_SOURCE", "WW");
				parametersElement.setParameter("group-id", biztranId);
				parametersElement.setParameter("type", "delete");
				requestRootElement.addContent(ParametersXml.toXml(parametersElement));

				Element userIdElement = new Element("login-user-id");
				userIdElement.setText(params.get("UserId"));
				requestRootElement.addContent(userIdElement);

				// The reply from sendRequests is not read here, so a failure inside the group
				// handler does not change this method's result.
				Requestor requestor = new Requestor("in-infra-handler");
				requestor.addRequest("in-group-handler", requestRootElement);
				requestor.sendRequests();

				// Empty model; the tree handler started below is what refreshes the tree for the
				// GUI.
				tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
				PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End deleting business transaction (business transaction id = " + biztranId + ")",  
						"BusinessTransactionRequestHandler.java", "getResponseForDelete");

				//create TreeResponse to delete business transaction from tree
				TpmConfigTreeRequestHandler configTreeRequest = new TpmConfigTreeRequestHandler();
				// Runs the tree handler with the same request data object, so it answers in the
				// context of this request.
				configTreeRequest.serverClassFunction(DataObject);
				PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
					"BusinessTransactionRequestHandler.java", "getResponseForDelete");
				return model;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForSave(java.util.Map)
	 */
	@Override
	protected IDataModel getResponseForSave(Map<String, String> aParamMap) throws CommunicationException, PssInternalException, InsightException {

		// The GUI XML must have root, then request, then group_parameters; if either child is
		// absent the chain throws a NullPointerException.
		Document GUIrequest = DataObject.getXml();
		//get 'group_parameters' element
		Element groupParametersElement = GUIrequest.getRootElement().getChild("request").getChild("group_parameters");
		// detach group_parameters element from current element and add it to request
		groupParametersElement.detach();
		Element requestRootElement = new Element("request");
		// JDOM lets an element have one parent only, so the detach above is required; adding an
		// attached element would throw. The element is renamed after it is moved but is still read
		// below for the group-id of an existing transaction.
		requestRootElement.addContent(groupParametersElement);
		groupParametersElement.setName("parameters");

		Hashtable<String, String> params = new Hashtable<String, String>(aParamMap);

		Element userIdElement = new Element("login-user-id");
		userIdElement.setText(params.get("UserId"));
		requestRootElement.addContent(userIdElement);

		Requestor requestor = new Requestor("in-infra-handler");
		requestor.addRequest("in-group-handler", requestRootElement);
		// The group handler's reply is expected to hold a response element whose parameter
		// children describe the result.
		Element i3FPResponse = requestor.sendRequests();
		//get parameters from Response of I3 group - we need only 'group-id' to handle new biztran name
		List<Element> i3FPResponseParams = i3FPResponse.getChild("response").getChildren("parameter");
		String biztranId = "";
		boolean isNewBusinessTransaction = false;
		// Any parameter whose id is group-id marks the save as a new transaction; if several
		// match, the last one's text wins. Every parameter must carry an id attribute, or equals
		// is called on null.
		for ( Element param : i3FPResponseParams ){
			if(param.getAttributeValue("id").equals("group-id")){
				biztranId = param.getText();
				isNewBusinessTransaction = true;
			}
		}
		// Existing transaction: its id is the value attribute of the first request parameter named
		// group-id; if none exists, biztranId keeps its initial value.
		if (!isNewBusinessTransaction) {
			//get id of business transaction using the request group parameters
			List<Element> responseParamsList = groupParametersElement.getChildren("parameter");
			for( Element param : responseParamsList){
				if (param.getAttributeValue("name").equals("group-id") ){
					biztranId = param.getAttributeValue("value");
					break;
				}
			}
		} else {
			// New transaction: a fresh table holding only these keys is passed to the queries, not
			// the request parameters.
			Hashtable<String, String> bizTranParams = new Hashtable<String, String>();
			bizTranParams.put("BusinessTransactionId", biztranId);
			bizTranParams.put("Health_Use_Default", "T");
			//execute query to save biz tran configuration
			Document response = QueryUtil.execPredefinedQuery("TPMConfigAddConfigForBTS", "is_tpm_predefined_queries.xml",
					"IS", bizTranParams, null, true, false, true);
			// Failure check as in getResponseForDelete: either non-zero code throws, and the
			// database message wins when present.
			if ( (QueryUtil.getQueryErrorCode(response) != 0) || (QueryUtil.getQueryDbErrorCode(response) != 0) ) {
				PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
						"BusinessTransactionRequestHandler.java", "getResponseForSave");
				String queryError = QueryUtil.getQueryErrorMsg(response);
				if ( QueryUtil.getQueryDbErrorCode(response) != 0) {
					queryError = QueryUtil.getQueryDbErrorMsg(response);
				}
				throw new InsightException(new PsiLogMsg("3010500", queryError));
			} else {
				PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished saving configuration data for business transaction (business transaction id = " + biztranId + ")",
						"BusinessTransactionRequestHandler.java", "getResponseForSave");
			}

			// ParentId must be present, because putting a null into the Hashtable throws. The same
			// table is reused, so the link query sees both BusinessTransactionId and App_Id.
			String parentId = params.get("ParentId");
			bizTranParams.put("App_Id", parentId);
			//execute query to save biz tran to application
			response = QueryUtil.execPredefinedQuery("TPMConfigSaveBizTranForApp", "is_tpm_predefined_queries.xml",
					"IS", bizTranParams, null, true, false, true);
			// Reached only after the default configuration was stored, so a failure here leaves
			// configuration without an application link.
			if ( (QueryUtil.getQueryErrorCode(response) != 0) || (QueryUtil.getQueryDbErrorCode(response) != 0) ) {
				PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
						"BusinessTransactionRequestHandler.java", "getResponseForSave");
				String queryError = QueryUtil.getQueryErrorMsg(response);
				if ( QueryUtil.getQueryDbErrorCode(response) != 0) {
					queryError = QueryUtil.getQueryDbErrorMsg(response);
				}
				throw new InsightException(new PsiLogMsg("3010500", queryError));
			} else {
				PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished saving connection of business transaction for application (business transaction id = " + biztranId + ")",
						"BusinessTransactionRequestHandler.java", "getResponseForSave");
			}
		}
		
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End saving business transaction",
				"BusinessTransactionRequestHandler.java", "getResponseForSave");

		/* create TreeResponse to refresh business transaction in tree
		 * and set selectedTreeItemId to newly created business transaction so that it gets selected in case of first save
		 */
		TpmConfigTreeRequestHandler configTreeRequest = new TpmConfigTreeRequestHandler();
		// Only a newly created transaction is made the selected tree item, so it is highlighted
		// after its first save.
		if (isNewBusinessTransaction) {
			configTreeRequest.setSelectedTreeItemId(biztranId);
		}
		configTreeRequest.serverClassFunction(DataObject);
		//notify the web instance grouping handler that the group changed
		WebInstanceGroupingChangeHandler webInstanceHandler = new WebInstanceGroupingChangeHandler();
		// Called for new and existing transactions alike, with the id found by one of the two
		// branches above.
		webInstanceHandler.notifyGroupChanged(biztranId);

		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
			"BusinessTransactionRequestHandler.java", "getResponseForSave");
		// Empty model; tree refresh and grouping notice were already done above.
		return new tpm_dashboardConfig__dataModel();
	}

	/* (non-Javadoc)
	 * @see com.sydalia.insight.dashboard.configuration.AbstractTpmConfigRequestHandler#getResponseForGetAvailabeList(java.util.Map)
	 */
	@Override
	protected tpm_dashboardConfig__dataModel getResponseForGetAvailabeList(Map<String, String> aParamMap) throws UnsupportedOperationException, InsightException {
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI for GetAvailabeList action",
				"BusinessTransactionRequestHandler.java", "getResponseForGetAvailabeList");
		// Throws InsightException on query failure, so the model is only built from a complete
		// list.
		ArrayList<tpm_dashboardConfig_availableTransactions> availableTransactions = getAvailableTransactions(aParamMap);
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Finished getting available transactions for business transaction",
				"BusinessTransactionRequestHandler.java", "getResponseForGetAvailabeList");

		tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
		model.setAvailableTransactions(availableTransactions);
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
				"BusinessTransactionRequestHandler.java", "getResponseForGetAvailabeList");
		return model;
	}

	/**
	 * Gets list of transactions, like url/page/frame/title/ipaddress, which are available for grouping
	 *
	 * @param aParamMap 
	 * 				Params from request, population is supplied with GROUPING_BY and FILTER values. 
	 * @return Returns list of available transactions by specified filter
	 * @throws InsightException
	 */
	private ArrayList<tpm_dashboardConfig_availableTransactions> getAvailableTransactions(Map<String, String> aParamMap) throws InsightException {
		// Grouping_By must be present, since equals is called on it below; a null value would
		// throw.
		String groupingBy = aParamMap.get("Grouping_By");
		// Candidates are read from the PW_TPNT_NODE_TEXT table, and the filter is matched against
		// its TPNT_ORIG_NAME column.
		String identifierStr = "TPNT_ORIG_NAME";
		String tableStr = "PW_TPNT_NODE_TEXT";

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("identifier", identifierStr);
		params.put("table", tableStr);
		params.put("source", "TP");
		// single quotes are doubled so the filter stays inside the SQL string literal
		StringBuilder filter = new StringBuilder(aParamMap.get("Filter").replace("*", "%").replace("'", "''"));

		// A non-empty filter becomes a contains match: for input *home, the star becomes %, a
		// trailing % is added, giving %home%, then TPNT_ORIG_NAME LIKE '%home%'. An empty filter
		// becomes 1=1, so the AND clauses below still form a valid condition.
		if (filter.length() > 0) {
			if (!filter.toString().endsWith("%"))
				filter.append("%");

			if (!filter.toString().startsWith("%"))
				filter = new StringBuilder("%").append(filter.toString());

			filter = new StringBuilder(identifierStr).append(" LIKE ").append("'").append(filter.toString()).append("'");
		} else {
			filter.append("1=1");
		}

		// URL, PAGE and TITLE each limit the node type; any other grouping value adds no type
		// limit, so every type matches the filter. TITLE also leaves out names that begin with
		// Multiple title for.
		if (groupingBy.equals("URL") == true) {
			filter.append(" AND TPNT_TYPE = 'URL'");
		} else if (groupingBy.equals("PAGE") == true) {
			filter.append(" AND TPNT_TYPE = 'PAGE'");
		} else if (groupingBy.equals("TITLE") == true) {
			filter.append(" AND TPNT_TYPE = 'TITLE'").append(" AND TPNT_ORIG_NAME NOT LIKE 'Multiple title for %'");
		}

		params.put("condition", filter.toString());
		// The built condition goes into the predefined IN-identifiers-list query from the
		// identifiers file, alongside identifier, table and source TP.
		Document response = QueryUtil.execPredefinedQuery("IN-identifiers-list", PS_PWID_IDENTIFIERS_FILE, "IS", params, null, true, false, true);
		List rows = response.getRootElement().getChild("rowset").getChildren("row");
		// read rows
		if ( (QueryUtil.getQueryErrorCode(response) == 0) && (QueryUtil.getQueryDbErrorCode(response) == 0) ) {
			// prepare dataModel elements
			ArrayList<tpm_dashboardConfig_availableTransactions> availableTransactions = new ArrayList<tpm_dashboardConfig_availableTransactions>();
			// Each row becomes one candidate named by its IDENTIFIER child, with no id and no
			// custom value, and the default SLA and volume flags.
			for (Object object : rows) {
				Element element = (Element) object;
				tpm_dashboardConfig_availableTransactions availableTransaction = new tpm_dashboardConfig_availableTransactions();
				availableTransaction.setId("");
				availableTransaction.setTranName(element.getChildText("IDENTIFIER"));
				availableTransaction.setCustom1("");
				availableTransaction.setForSLA(DEFAULT_FOR_SLA);
				availableTransaction.setForVolume(DEFAULT_FOR_VOLUME);
				availableTransactions.add(availableTransaction);
			}

			return availableTransactions;
		} else {
			PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
					"BusinessTransactionRequestHandler.java", "getAvailableTransactions");
			String queryError = QueryUtil.getQueryErrorMsg(response);
			if ( QueryUtil.getQueryDbErrorCode(response) != 0) {
				queryError = QueryUtil.getQueryDbErrorMsg(response);
			}
			// Same error choice as elsewhere: the database message is used when its code is
			// non-zero.
			throw new InsightException(new PsiLogMsg("3010500", queryError));
		}

	}

	/**
	 * Gets list of transactions, like url/page/frame/title/ipaddress, which already saved for grouping
	 *
	 * @param aParamMap params from request, population is supplied with BUSINESS_TRANSACTION_ID
	 * @return Returns list of selected transactions for specified business transaction.
	 * @throws InsightException
	 */
	private ArrayList<tpm_dashboardConfig_selectedTransactions> getSelectedTransactions(Map<String, String> aParamMap) throws InsightException {
		// Every request parameter is passed on, so the rules query can use whichever of them it
		// needs, such as BusinessTransactionId.
		Hashtable<String, String> params = new Hashtable<String, String>(aParamMap);
		Document response = QueryUtil.execPredefinedQuery("TPMConfigGetRulesForBizTran", "is_tpm_predefined_queries.xml", 
			"IS", params, null, true, false, true);

		if ( (QueryUtil.getQueryErrorCode(response) == 0) && (QueryUtil.getQueryDbErrorCode(response) == 0) ) {
			List rows = response.getRootElement().getChild("rowset").getChildren("row");
			ArrayList<tpm_dashboardConfig_selectedTransactions> dashboardConfigtransactions = new ArrayList<tpm_dashboardConfig_selectedTransactions>();
			for (Object object : rows) {
				Element element = (Element) object;
				tpm_dashboardConfig_selectedTransactions transaction = new tpm_dashboardConfig_selectedTransactions();
				// Row id is kept so the GUI can refer to the saved rule; stored % wildcards are
				// shown as *, the inverse of the mapping in getAvailableTransactions.
				transaction.setId(element.getChildText("ID"));
				// replace % to *
				transaction.setTranName(element.getChildText("NAME").replace("%", "*"));
				// Only the value T gives true; any other value gives false. A row without a FORSLA
				// or FORVOLUME child would throw a NullPointerException.
				transaction.setForSLA(element.getChildText("FORSLA").equals("T") ? true : false);
				transaction.setForVolume(element.getChildText("FORVOLUME").equals("T") ? true : false);
				// A missing CUSTOM1 child falls back to DEFAULT_DOLLAR_VALUE, so the model never
				// holds null for this field.
				transaction.setCustom1(element.getChildText("CUSTOM1") == null ? DEFAULT_DOLLAR_VALUE : element.getChildText("CUSTOM1"));
				dashboardConfigtransactions.add(transaction);
			}
			return dashboardConfigtransactions;
		} else {
			// Logs both messages, then throws with the database message if its code is non-zero,
			// else the query message.
			PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response),
					"BusinessTransactionRequestHandler.java", "getSelectedTransactions");
			String queryError = QueryUtil.getQueryErrorMsg(response);
			if ( QueryUtil.getQueryDbErrorCode(response) != 0) {
				queryError = QueryUtil.getQueryDbErrorMsg(response);
			}
			throw new InsightException(new PsiLogMsg("3010500", queryError));
		}

	}

}
