package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * The request / response handler class to use when a user wants to get the list
 * of reports for one or more roles. For every role the response holds, per
 * application, the reports of the role and all reports, each with its id and
 * localized name.
 */
public class GetRoleReports extends AbstractRequester {

	/**
	 * Builds the response to a role reports request. It will always
	 * return with a response that represents the result of the operation.
	 * 
	 * @param request
	 *            the jdom element representing the request sent.
	 * @param userId
	 * 			  the requesting user id.          
	 * @return the rowset element, holding an error element with the result
	 *         code.
	 * @throws PssInternalException 
	 */
	@Override
	public Element getResponse(Element request, String userId) throws PssInternalException {
		Element response;
		
		List<Element> rolesChildren;
		
		String id = null, errorCode, language, envId;
		Element roles;

		// Set the id first, we use it on all responses.
		id = request.getAttributeValue("id");
		// Unlike the other requests, the language and env id are attributes of the request itself,
		// not children of a params element.
		language = request.getAttributeValue("lang");
		envId = request.getAttributeValue("env_id");

		// Our parameters.
		roles = request.getChild("roles");
		// Each child of roles holds one role number as its text.
		rolesChildren = XmlUtility.getChildren(roles);

		ForesightLogger.log(ForesightLogger.DEBUG, "2520044", "Reading the list of reports for the role.");
		
		// Initialize our localizer.
		MultiLevelDictionary repDict = new MultiLevelDictionary();
		repDict.setDict(language, DictionaryManager.getTheDictionary());


		errorCode = "0";
		
		           // Start building our response.
		           response = new Element("rowset");
		           response.setAttribute("id", id);
		          
		
		
		for (Element roleElement : rolesChildren) {
			String role = roleElement.getText();

			HashMap<String, HashMap<String, ArrayList<String[]>>> rolelist = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
			try {
				ReportLister rl = new ReportLister(language);
				// A non-numeric role or env id fails with 28034. Role elements already added stay
				// in the response, ahead of the error.
				int roleInt = Integer.parseInt(role);
				rolelist = rl.getAllRoleReports(Integer.parseInt(envId), roleInt);
				
			} catch (Exception exp) {
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520045", "Error while trying to get the role list of reports.");
				errorCode = "28034";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}
			
			// XML element names cannot start with a digit, hence the underscore: role 5 becomes
			// "_5".
			Element roleNumberElem = new Element("_" + role);
			
			for (String appId : rolelist.keySet()) {
				HashMap<String, ArrayList<String[]>> roleMap = rolelist.get(appId);
				// Both the "role" and "all" lists must be present for every application. A missing
				// key throws out of getResponse.
				ArrayList<String[]> roleReportList = roleMap.get("role");
				ArrayList<String[]> allReportList = roleMap.get("all");
				
				Element appElem = null;
				
				// The environment's own entry is reported as "_CA".
				if (!appId.equals(envId))
					appElem = new Element("_" + appId);
				else
					appElem = new Element("_CA");
				
				//add the role reports
				Element roleElem = new Element("role");
				for(String[] roleReport : roleReportList) {
					Element report = new Element("report");
					// Index 0 is the report id, and index 1 is the dictionary key of its name.
					report.setAttribute("id", roleReport[0]);
					report.setAttribute("name", repDict.get(roleReport[1], null, null));
					roleElem.addContent(report);
				}
				
				//add all reports
				Element allElem = new Element("all");
				for (String[] allReport : allReportList) {
					Element report = new Element("report");
					report.setAttribute("id", allReport[0]);
					report.setAttribute("name", repDict.get(allReport[1], null, null));
					allElem.addContent(report);
				}
				
				appElem.addContent(roleElem);
				appElem.addContent(allElem);
				roleNumberElem.addContent(appElem);
			}			
				 

			// Add this roles list to our response.
			response.addContent(roleNumberElem);
		}

		response.addContent(buildErrorElement(errorCode, null, null));

        return response;
	}

}
