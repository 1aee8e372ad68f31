/*
 * Returns the filter conditions of one subreport of a saved report as flat rows. getResponse
 * checks permission, then opens the report file through a RepGenSession and finds the subreport
 * whose name attribute equals the request subreport's id. Each top-level filter child is passed to
 * buildFilterRows. That method flattens nested condition groups into row elements, using OPEN and
 * CLOSE parenthesis markers and a LOGIC connector. The rowset response holds the rows followed by
 * one error element.
 */
package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.RepGenFactoryManager;
import com.sydalia.fs.repgen.RepGenSession;
import com.sydalia.fs.repgen.udr.UDRReport;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.fs.view.server.AbstractRequester;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The class for getting the filter conditions of a sub report in the given
 * report.
 */
public class UDRFilterRequest extends AbstractRequester {

	/**
	 * The method gets the user id and builds the xml to be passed on to the
	 * client.<BR>
	 * It goes through the Sub Report Filter and gathers information about
	 * conditions.
	 * 
	 * @param request
	 *            request form the client
	 * @param userId
	 *            id of the given user.
	 * @return the response element
	 * @throws PssInternalException
	 *             if an error occurs
	 */
	@Override
	public Element getResponse(Element request, String userId)
			throws PssInternalException {
		String id = request.getAttributeValue("id");
		String envId = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		setContextId(apptierId, envId);
		String language = request.getAttributeValue("language");
		// The language is used only for tooltip lookups and defaults to "en".
		if (language == null) {
			language = "en";
		}
		String errorCode = "0";
		// The subreport child must exist, and its rep_id must parse as an integer.
		Element subReport = request.getChild("subreport");
		String rep_id = subReport.getAttributeValue("rep_id");
		String subId = subReport.getAttributeValue("id");
		
		ForesightLogger.log(ForesightLogger.DEBUG, "2520030",
				"Getting filter information for report: " + rep_id,
				new Object[]{rep_id});
		List<Element> subReports = null;
		Element response = new Element("rowset");
		response.setAttribute("id", id);
		
		try {
			// The apptier value is passed as-is, with no default applied.
			if (isApptierMode()) {
				hasPermissionByApptier(userId, apptierId, getPermission());
			} else {
				hasPermissionByEnvironment(userId, envId, getPermission());
			}
		} catch (PssInternalException exp) {
			ForesightLogger
					.log(exp, ForesightLogger.CONFIG, "2520048",
							"User does not have permission to perform this operation.");
			errorCode = "28059";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		
		// A negative rep_id marks an unsaved report; no rows are returned, only code "0".
		if (Integer.parseInt(rep_id) < 0) {
			response.addContent(buildErrorElement(errorCode, null, null));
			return response;
		}
		UDRReport rep = null;
		try {
			// The factory is chosen by rep_id. Any failure while opening or reading the report
			// gives 28036, with rep_id as a parameter.
			RepGenSession session = RepGenFactoryManager.getInstance()
					.getFactory(rep_id).openSession();
			rep = (UDRReport) session.openReport(ReportUtil
					.reportFileName(m_contextId, rep_id));
			subReports = rep.getSubReportsElements();
		} catch (Exception rgExp) {
			ForesightLogger.log(rgExp, ForesightLogger.SEVERE, "2520002",
					"Error while trying to get information for report: "
							+ rep_id, new Object[]{rep_id});
			errorCode = "28036";
			String[] name = {"rep_id"};
			String[] value = {rep_id};
			Element error = buildErrorElement(errorCode, name, value);
			response.addContent(error);
			return response;
		}
		for (int i = 0; i < subReports.size(); i++) {
			Element sub = subReports.get(i);
			// The request's id attribute is matched against each subreport's name attribute. With
			// no match the response has no rows but still code "0"; only the first match is used.
			if (subId.equals(sub.getAttributeValue("name"))) {
				ArrayList<Element> list = new ArrayList<Element>();
				Element udrFilter = sub.getChild("filter");
				List<Element> filter = XmlUtility.getChildren(udrFilter);
				for (int j = 0; j < filter.size(); j++) {
					Element condition = filter.get(j);
					// Each top-level condition starts with empty markers, so parentheses come only
					// from its nested groups.
					String open = "";
					String close = "";
					try {
						// A failure in any condition returns 28022, with rows from earlier
						// conditions already in the response ahead of the error.
						buildFilterRows(condition, list, open, close, language, envId);
					} catch (Exception e) {
						ForesightLogger
								.log(e, ForesightLogger.SEVERE, "2520036",
										"Error while trying to get the Objects tree.",
										null);
						errorCode = "28022";
						Element error = buildErrorElement(errorCode, null, null);
						response.addContent(error);
						return response;
					}
					for (int k = 0; k < list.size(); k++) {
						Element row = list.get(k);
						// The list keeps rows from earlier conditions, so each pass re-adds them.
						// detach removes a row from its current parent first, which JDOM requires
						// before adding; after two conditions the response holds r1, r2 once each,
						// in order.
						row.detach();
						response.addContent(row);
					}
				}
				break;
			}
		}
		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}

	@Override
	protected Permission getPermission() {
		return UserPermissionsManager.MONITOR_EXECUTE;
	}
	
	/**
	 * Goes through the filed conditions list and gathers information.
	 * 
	 * @param cond
	 *            Element
	 * @param list
	 *            List
	 * @param open
	 *            String
	 * @param close
	 *            String
	 * @throws Exception
	 *             if the tool tip can not be resolved
	 */
	private void buildFilterRows(Element cond, ArrayList<Element> list,
			String open, String close, String language, String envId) throws Exception {
		// Builds one row per leaf condition and appends it to list, recursing through group
		// conditions. The open and close strings carry the parentheses that the enclosing groups
		// have accumulated.
		Element row = new Element("row");
		Element expression = cond.getChild("expression");
		if (expression != null) {
			row.addContent(new Element("OPEN").setText(open));
			row.addContent(new Element("TYPE").setText(expression
					.getAttributeValue("type")));
			String datatype = expression.getAttributeValue("datatype");
			row.addContent(new Element("DATATYPE").setText(datatype));
			row.addContent(new Element("NODE_ID").setText(expression
					.getAttributeValue("operand1")));
			row.addContent(new Element("NODE_NAME").setText(expression
					.getAttributeValue("operand1_name")));
			String toolTip = expression.getAttributeValue("tooltip");
			// When the expression has no tooltip attribute, one is looked up from operand1 and its
			// name for the given environment and language; lookup failures propagate to
			// getResponse.
			if (toolTip == null) {
				try {
					toolTip = UDRHeadersRequest.getToolTip(envId, language, expression
						.getAttributeValue("operand1"),expression
						.getAttributeValue("operand1_name"));
				} catch (Exception exp) {
					throw exp;
				} 
			}
			row.addContent(new Element("TOOL_TIP").setText(toolTip));
			String oper = expression.getAttributeValue("operator");
			String value = expression.getAttributeValue("operand2");
			// For a time value written with pss to_date, the text between the first two single
			// quotes is kept and ".0" is appended, so abc in pss to_date('abc','f') becomes abc.0.
			if (datatype.equals("time") && value.indexOf("pss to_date") != -1) {
				int index1 = value.indexOf("\'");
				String subValue = value.substring(index1 + 1);
				index1 = subValue.indexOf("\'");
				subValue = subValue.substring(0, index1);
				value = subValue + ".0";
			}
			// Doubled quotes are unescaped first. Then one leading parenthesis and one leading
			// quote are removed, each together with the last character. For an IN operator,
			// ('a','b') becomes 'a','b', then a','b, and finally a,b.
			value = value.replaceAll("\'\'", "\'");
			if (value.startsWith("(")) {
				value = value.replaceFirst("\\(", "");
				value = value.substring(0, value.length() - 1);
			}
			if (value.startsWith("\'")) {
				value = value.replaceFirst("\'", "");
				value = value.substring(0, value.length() - 1);
			}
			String val = "";
			row.addContent(new Element("OPER").setText(oper));
			if (oper.equals("IN") || oper.equals("NOT IN")) {
				value = value.replaceAll("\',\'", ",");
				val = value;
			} else {
				val = value;
			}
			row.addContent(new Element("VALUE").setText(val));
			row.addContent(new Element("CLOSE").setText(close));

			// LOGIC comes from the condition's own operator when it is non-empty. An empty
			// attribute gives "AND", and an absent one falls back to the parent element's operator
			// or "AND".
			String operator = cond.getAttributeValue("operator");
			if (operator != null && operator.length() > 0) {
				row.addContent(new Element("LOGIC").setText(operator));
			} else if (operator != null && operator.length() == 0) {
				row.addContent(new Element("LOGIC").setText("AND"));
			} else {
				Element parent = (Element) cond.getParent();
				String parentOperator = parent
						.getAttributeValue("operator");
				if (parentOperator != null && parentOperator.length() > 0) {
					row.addContent(new Element("LOGIC")
							.setText(parentOperator));
				} else {
					row.addContent(new Element("LOGIC").setText("AND"));
				}
			}
			list.add(row);
		} else {
			List<Element> children = XmlUtility.getChildren(cond,
					"condition");
			for (int i = 0; i < children.size(); i++) {
				Element elem = children.get(i);
				// A lone child gets both markers. Otherwise the first child gets "(" added to
				// open, the last gets ")" added to close, and middle children get none. For
				// example, a top group with c1, c2, c3 gives c1 OPEN "(" and c3 CLOSE ")".
				if (children.size() == 1) {
					buildFilterRows(elem, list, open + "(", close + ")", language, envId);
				} else {
					if (i == 0) {
						buildFilterRows(elem, list, open + "(",
								"", language, envId);
					} else if (i == children.size() - 1) {
						buildFilterRows(elem, list,
								"", close + ")", language, envId);
					} else {
						buildFilterRows(elem, list,
								"",
								"", language, envId);
					}
				}
			}
		}
	}
}
