package com.sydalia.fs.view.server;

import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import org.jdom.Element;

/**
 * Records the start or end of a report get for one report id, and returns whether the report is
 * empty.
 */
public class GetReportRequest extends AbstractRequester {

	/**
	 * Builds the response to a report lock / unlock request. It will always
	 * return with a response that represents the result of the operation.
	 * 
	 * @param request
	 *            the jdom element representing the request sent.
	 * @param userId
	 * 			  the requesting user id.          
	 * @return the response element, holding an error element with the result
	 *         code.
	 * @throws PssInternalException 
	 */
	@Override
	public Element getResponse(Element request, String userId) throws PssInternalException {

		Element params, response;

		String id = null, errorCode, reportId, lock;
		

		errorCode = "0";

		// Set the id first, we use it on all responses.
		id = request.getAttributeValue("id");
		String envId = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		
		setContextId(apptierId, envId);

		// Our parameters.
		params = request.getChild("params");
		reportId = params.getChild("report_id").getText();
	
		lock = params.getChild("lock").getText();

		ForesightLogger.log(ForesightLogger.DEBUG, "2520004", "Trying to " + lock + " report: " + reportId, new Object[] { lock,
				reportId });

		// Start building our response.
		response = new Element("response");
		response.setAttribute("id", id);
		
		
		try {
			// Run and error check the parameter request.
			if(isApptierMode() == true) {
				hasPermissionByApptier(userId, apptierId,getPermission());
			}
			else {
				hasPermissionByEnvironment(userId, envId, getPermission());
			}
		} catch (PssInternalException exp) {
			ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048",
					"User does not have permission to perform this operation.");
			errorCode = "28059";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		} 

		// The get status to record for the report: "lock" starts a get, anything else ends it.
		String status = "";
		Report rep = null;
		// Any lock value other than exactly "lock" records end-get, including "unlock" or "LOCK".
		if (lock.equals("lock"))
			status = "start-get";
		else
			status = "end-get";
		
		try {
			// The report is always read with "en", since this request carries no lang parameter.
			ReportLister rl = new ReportLister("en");

			rep = rl.getReport(ReportUtil.reportFileName(m_contextId, reportId));
			
			// The status is only updated once the report is found. A missing report yields 28986
			// and leaves the status unchanged.
			if (rep == null) {
				throw new RepGenException(ForesightLogger.getMSGTranslation("2510247"));
			}
			
			ReportScheduler.getInstance().updateReportGetStatus(reportId, m_contextId, status);
		}  catch (RepGenException exp) {
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "2510247",
					"The report may deleted or got roles permissns.");
			errorCode = "28986";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		} catch (Exception exp) {
			// Other failures, including one from the status update, return 28017.
			errorCode = "28017";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
			// is_empty is only set when both the lookup and the status update succeed.
			response.setAttribute("is_empty", Boolean.toString(rep.isEmpty()));
		
			// Return our error element.
			response.addContent(buildErrorElement(errorCode, null, null));
					
		// And finally our response.
		return response;
	}

	@Override
	protected Permission getPermission() {
		return UserPermissionsManager.MONITOR_VIEW;
	}
}
