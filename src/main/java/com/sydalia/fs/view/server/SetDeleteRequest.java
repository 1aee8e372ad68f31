/*
 * Deletes one scheduled report. getResponse resolves the context, then checks the user's
 * permission for the apptier or the environment. It then asks the ReportScheduler instance to
 * remove the given report_id within m_contextId. A failed check answers 28059 and a removal
 * failure answers 28016, each ending the response early; success adds an error element with code
 * "0".
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class SetDeleteRequest extends AbstractRequester {

	public SetDeleteRequest() {
		super();
	}

	public Element getResponse(Element request, String userId) throws PssInternalException {
		String errorCode = "0";
		String id = request.getAttributeValue("id");
		String envId = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		setContextId(apptierId, envId);
		Element params = request.getChild("params");
		String reportId = params.getChild("report_id").getText();
		ForesightLogger.log(ForesightLogger.DEBUG, "2520016", "Deleting report: " + reportId, new Object[] { reportId });
		Element response = new Element("response");
		response.setAttribute("id", id);
		try {
			if (isApptierMode())
				hasPermissionByApptier(userId, apptierId, getPermission());
			else
				hasPermissionByEnvironment(userId, envId, getPermission());
		}
		catch (PssInternalException exp) {
			ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048", "User does not have permission to perform this operation.");
			errorCode = "28059";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		try {
			// The removal is passed m_contextId, so it depends on the setContextId call made at
			// the start of getResponse.
			ReportScheduler.getInstance().removeReport(reportId,m_contextId);
		}
		catch (Exception exp) {
			// The caught exception is not logged on this path; the client receives only code
			// 28016.
			errorCode = "28016";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}
}
