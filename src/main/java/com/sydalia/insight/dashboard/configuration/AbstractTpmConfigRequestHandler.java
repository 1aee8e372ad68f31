package com.sydalia.insight.dashboard.configuration;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.dashboard.AbstractDashboardRequestHandler;
import com.sydalia.nuf.model.IDataModel;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Map;

import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig__dataModel;

/**
 * Base for dashboard configuration handlers that route a request by its "Action" parameter. View,
 * edit and save must be implemented; add, delete and getAvailabeList throw unless a subclass
 * overrides them.
 */
public abstract class AbstractTpmConfigRequestHandler extends AbstractDashboardRequestHandler {

	/**
	 * This enum can be used to identify what datacontainer should be returned.
	 */
	protected enum Action {
		/**
		 * Constant names are matched verbatim against the request parameter, so renaming one,
		 * including the spelling of getAvailabeList, breaks clients that send the old name.
		 */
		view, edit, add, delete, save, getAvailabeList;
	}

	@Override
	protected IDataModel getResponse(Map<String, String> aParamMap) throws PssInternalException, PssInternalException
	{
		String requestType = aParamMap.get("Action");
		// Action.valueOf is case-sensitive and must match a constant name exactly. A missing
		// "Action" parameter makes valueOf throw NullPointerException, and an unknown name throws
		// IllegalArgumentException, so neither reaches the switch.
		AbstractTpmConfigRequestHandler.Action action = AbstractTpmConfigRequestHandler.Action.valueOf(requestType);
		IDataModel model = null;

		switch (action)
		{
		case view:
			model = getResponseForView(aParamMap);
			break;
		case edit:
			model = getResponseForEdit(aParamMap);
			break;
		case add:
			model = getResponseForAdd(aParamMap);
			break;
		case delete:
			model = getResponseForDelete(aParamMap);
			break;
		case save:
			model = getResponseForSave(aParamMap);
			break;
		case getAvailabeList:
			model = getResponseForGetAvailabeList(aParamMap);
			break;

		// Unreachable while every constant has a case; a constant added without a case would
		// return null from here.
		default:
			break;
		}

		return model;
	}

	/**
	 * Prepare the data used for showing the view page
	 * 
	 * @throws UnsupportedOperationException
	 * @throws InsightException
	 */
	protected abstract tpm_dashboardConfig__dataModel getResponseForView(Map<String, String> aParamMap)
			throws UnsupportedOperationException, InsightException;

	/**
	 * Prepare the data used for showing the add page
	 */
	protected tpm_dashboardConfig__dataModel getResponseForAdd(Map<String, String> aParamMap)
	{
		// The message is built from the runtime class name so the log shows which concrete handler
		// was asked for the unsupported action.
		final UnsupportedOperationException exception = new UnsupportedOperationException(
				"UnsupportedOperationException: Action 'add' is not supported by " + this.getClass().getName()
						+ " class.");
		// Logged before throwing so the rejection is recorded even if a caller swallows the
		// unchecked exception.
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, exception.getMessage(), "AbstractTpmConfigRequestHandler.java", "getResponseForAdd");
		throw exception;
	}

	/**
	 * Prepare the data used for showing the edit page
	 * 
	 * @throws InsightException
	 */
	protected abstract tpm_dashboardConfig__dataModel getResponseForEdit(Map<String, String> aParamMap)
			throws InsightException;

	/**
	 * Prepare the data used for deleting the setting
	 * 
	 * @throws InsightException
	 * @throws PssInternalException
	 */
	protected tpm_dashboardConfig__dataModel getResponseForDelete(Map<String, String> aParamMap)
			throws InsightException, PssInternalException
	{
		final UnsupportedOperationException exception = new UnsupportedOperationException(
				"UnsupportedOperationException: Action 'delete' is not supported by " + this.getClass().getName()
						+ " class.");
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, exception.getMessage(), "AbstractTpmConfigRequestHandler.java", "getResponseForDelete");
		throw exception;
	}

	/**
	 * Prepare the data used for saving the setting
	 * 
	 * @throws CommunicationException
	 * @throws PssInternalException
	 * @throws InsightException
	 */
	protected abstract IDataModel getResponseForSave(Map<String, String> aParamMap)
			throws CommunicationException, PssInternalException, InsightException;

	/**
	 * Prepare the data used for filling the table
	 * 
	 * @throws UnsupportedOperationException
	 * @throws InsightException
	 */
	protected tpm_dashboardConfig__dataModel getResponseForGetAvailabeList(Map<String, String> aParamMap)
			throws UnsupportedOperationException, InsightException {
		final UnsupportedOperationException exception = new UnsupportedOperationException(
				"UnsupportedOperationException: Action 'getAvailabeList' is not supported by "
						+ this.getClass().getName() + " class.");
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, exception.getMessage(), "AbstractTpmConfigRequestHandler.java",
				"getResponseForGetAvailabeList");
		throw exception;
	}
}
