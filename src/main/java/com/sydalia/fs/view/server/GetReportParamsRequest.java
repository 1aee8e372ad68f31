package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.Parameter;
import com.sydalia.fs.shared.ParameterList;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

import org.jdom.Element;

/**
 * The request / response handler class to use when a user wants report
 * parameter information when all he gave us is a report id. The response holds
 * the report name, its explanation, the parameters split into the general,
 * time and filter tabs, and the distribution settings of the report.
 */
public class GetReportParamsRequest extends AbstractRequester {

	/**
	 * Builds the response to a report parameters request. It will always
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

		String id = null, errorCode, language, reportId;
		ArrayList<Parameter> tabList, timeList, filterList;

		int paramCount, i;

		errorCode = "0";

		// Set the id first, we use it on all responses.
		id = request.getAttributeValue("id");
		String envId = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		
		// Sets m_contextId from the apptier and env ids. The report file name, timing lookup and
		// parameter list below all read it, so this must run first.
		setContextId(apptierId, envId);

		// Our parameters.
		params = request.getChild("params");
		reportId = params.getChild("report_id").getText();
		// The language is used to read the report and to localize the
		// parameter texts.
		language = params.getChild("lang").getText();
		params.getChild("mode").getText();

		ForesightLogger.log(ForesightLogger.DEBUG, "2520001", "Getting report parameters for report id: "
				+ reportId, new Object[] { reportId });

		// Initialize our localizer.
		repDict = new MultiLevelDictionary();
		repDict.setDict(language, DictionaryManager.getTheDictionary());

		// A list of our different types of parameters to display.
		tabList = new ArrayList<Parameter>();
		timeList = new ArrayList<Parameter>();
		filterList = new ArrayList<Parameter>();
		
		
		// Start building our response.
		response = new Element("response");
		response.setAttribute("id", id);

        
		// The permission check runs after the response is started. A refusal returns only the id
		// and error code 28059.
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
		

		try {

			Report reportTiming = null;
			ReportLister rl = null;

			// We use a try and catch our exception just in case something
			// happens to our report parameter listing.
			try {
				rl = new ReportLister(language);
				// Kept in a field because buildTabElement and the distribution lookup below both
				// read it.
				rep = rl.getReport(ReportUtil.reportFileName(m_contextId, reportId));
				reportTiming = ReportScheduler.getInstance().getReportTiming(reportId, m_contextId, language);

				// A report without timing is treated as a missing report. It is reported as 28986
				// by the catch below, like any RepGenException.
				if (reportTiming == null) {
					throw new RepGenException(ForesightLogger.getMSGTranslation("2510247"));
				}

				// Get our parameter list.
				parList = ParameterList.getParameters(m_contextId, reportId, "", language);
				
				// Separate the displayable parameters by their tab.
				paramMap = parList.getParameterMap();
				paramCount = parList.getCount();
				// A parameter that is not displayable, or whose tab id is not exactly "F", "T" or
				// "G", goes to no tab. Each tab keeps the order of the parameter list.
				for (i = 0; i < paramCount; i++) {
					if (parList.getItem(i).getIsDisplayable()) {
						if (parList.getItem(i).getTabID().equals("F")) {
							filterList.add(parList.getItem(i));

						} else if (parList.getItem(i).getTabID().equals("T")) {
							timeList.add(parList.getItem(i));

						} else if (parList.getItem(i).getTabID().equals("G")) {
							tabList.add(parList.getItem(i));
						}
					}
				}
			} catch (RepGenException exp) {
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2510247",
						"The report may deleted or got roles permissns.");
				errorCode = "28986";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			} catch (Exception exp) {
				errorCode = "28019";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}
			
			Element report_name = new Element("report_name");
			report_name.setText(rep.getTranName());
			response.addContent(report_name);

			// Add the report explanation.
			Element descChild = new Element("description");
			Parameter explain = parList.getItem("report_explanation");

			// The description is only added when the explanation is longer than one character. An
			// empty or one-character value leaves the element out.
			if (explain != null && explain.getRealValue().length() > 1) {
				descChild.setText(repDict.get(explain.getRealValue(), paramMap, null));
				response.addContent(descChild);
			}

			// Now display the different lists. Be sure to only display
			// if there are any parameters.
			try {
				// Display the General Tab if there were parameters.
				if (tabList.isEmpty() == false) {
					// Tabs are added in the order general, time, filter, and a tab with no
					// parameters gets no element.
					Element generalChild = buildTabElement("general", tabList, parList, paramMap, rep, repDict);
					response.addContent(generalChild);
				}

				// Display the Time Tab if there were parameters to be
				// displayed.
				if (timeList.isEmpty() == false) {
					Element timeChild = buildTabElement("time", timeList, parList, paramMap, rep, repDict);
					response.addContent(timeChild);
				}

				// Display the Filter Tab if there were parameters to be
				// displayed.
				if (filterList.isEmpty() == false) {
					Element filterChild = buildTabElement("filter", filterList, parList, paramMap, rep, repDict);
					response.addContent(filterChild);
				}
			} catch (ParseException e) {

				// Build the error element and send it to
				// the client that knows how to display the message.
				ForesightLogger
						.log(e, ForesightLogger.SEVERE, "2520003", "Error while trying to parse the time parameters.", null);
				// Any tab already added stays in the response, ahead of this error element.
				errorCode = "28015";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}

			// Finally, handle our distribution displays if we can find them.
			

			Element distChild = new Element("distribution");
			try {
				
				// The distribution element is attached only after both the send flag and every
				// address are read. On failure the name, description and tabs are still returned,
				// followed by 28019.
				String sendMail = rl.getReportSendMail(rep);
				distChild.setAttribute("send", sendMail);
				
				ArrayList<String> addressList = rl.getReportMailAddresses(rep);
				for (String data : addressList) {
					Element address = new Element("address");
					address.setAttribute("name", data);					
					distChild.addContent(address);
				}
			} catch (Exception e) {

				// Build the error element and send it to
				// the client that knows how to display the message.
				ForesightLogger.log(e, ForesightLogger.SEVERE, "2520002",
						"Error while trying to get information for report id: " + reportId, new Object[] { reportId });
				errorCode = "28019";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}

          // On success the response ends with the distribution element and then error code 0.
          response.addContent(distChild);
			// Return our error element.
			response.addContent(buildErrorElement(errorCode, null, null));
		} finally {

		}
		// And finally our response.
		return response;
	}

	@Override
	protected Permission getPermission() {
		return UserPermissionsManager.MONITOR_VIEW;
	}
	
	/**
	 * Every getResponse call overwrites these fields, so one instance must not serve two requests
	 * at the same time.
	 */
	protected Report rep;
	protected ParameterList parList;
	protected Map<String, Object> paramMap;
	protected MultiLevelDictionary repDict; 
}
