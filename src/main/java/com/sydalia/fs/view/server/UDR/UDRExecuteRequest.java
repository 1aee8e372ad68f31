/*
 * Executes a user-defined report and builds its XML response. getResponse calls
 * getRequestParameters and then createResponse, which runs initResponse, checkPermission,
 * getReport, checkCartesian and runReport in that order. Each step reads state that earlier steps
 * left in the m_ fields. A failing step first stores m_errorCode and m_errorElement and then
 * throws a bare UDRExecRepException; getResponse catches it and appends the stored element.
 * Subclasses override createResponse, initResponse, getResponseSubElement and initSubReports to
 * reshape the output or skip steps. Because all per-request state lives in fields, concurrent
 * calls on one instance would overwrite each other.
 */
package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.repgen.udr.DependedFieldUDRException;
import com.sydalia.fs.repgen.udr.SubReport;
import com.sydalia.fs.repgen.udr.UDRException;
import com.sydalia.fs.repgen.udr.UDRReport;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.fs.view.server.AbstractRequester;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Element;

public class UDRExecuteRequest extends AbstractRequester {

	/**
	 * Request values filled by getRequestParameters and read by the later steps.
	 */
	protected String m_userId = null;
	protected String m_id = null;
	protected String m_envId = null;
	protected String m_apptierId = null;
	protected String m_reportIdStr = null;
	protected String m_language = null;

	/**
	 * m_subRepList starts as the request's subreport children, is rebuilt by initResponse, and for
	 * a saved report is replaced by the merged list from getSubListElements.
	 */
	protected List<Element> m_subRepList = null;
	protected List<Element> m_removed = null;
	/**
	 * Always set just before a UDRExecRepException is thrown, so getResponse has an element to
	 * append.
	 */
	protected String m_errorCode = null;

	protected Element m_response = null;
	protected UDRReport m_report = null;
	protected Element m_errorElement = null;

	/**
	 * Each pair holds a log id at index 0 and a log message or prefix at index 1.
	 */
	protected static final String[] EXECUTE_REPORT_ERROR = {
			"2520029",
			"Error while trying to execute the report: "};

	private static final String[] GET_REP_INFO_ERROR = {
			"2520002",
			"Error while trying to get information for report: "};

	private static final String[] CHECK_CARTESIAN_ERROR = {
			"2520040",
			"Error while trying to check if queries are cartesian."};

	private static final String[] GEN_SREP_QUERY_ERROR = {
			"2520039",
			"Error while trying to generate query for Sub Report: "};

	/**
	 * The method gets the user id and builds the xml to be passed on to the
	 * client.
	 * 
	 * @param request
	 *            request form the client
	 * @param userId
	 *            id of the requested user.
	 * @return the response element
	 * @throws PssInternalException
	 *             if an error occurs
	 */
	@Override
	public Element getResponse(Element request, String userId)
			throws PssInternalException {
		try {
			getRequestParameters(request, userId);
			createResponse();
		} catch (UDRExecRepException e) {
			// m_response already exists because initResponse runs first, and it keeps anything
			// added before the failure, such as the cartesian element, ahead of the error.
			m_response.addContent(m_errorElement);
		}
		return m_response;
	}

	protected void checkPermission() throws UDRExecRepException {
		try {
			// The permission checked is whatever getPermission returns, which is MONITOR_EXECUTE
			// unless a subclass overrides it.
			if (isApptierMode()) {
				hasPermissionByApptier(m_userId, m_apptierId,
						getPermission());
			} else {
				hasPermissionByEnvironment(m_userId, m_envId,
						getPermission());
			}
		} catch (PssInternalException exp) {
			ForesightLogger
					.log(exp,
							ForesightLogger.CONFIG,
							"2520048",
							"User does not have permission to perform this operation.");
			m_errorCode = "28059";
			m_errorElement = buildErrorElement(m_errorCode, null, null);
			throw new UDRExecRepException();
		}
	}
	
	@Override
	protected Permission getPermission() {
		return UserPermissionsManager.MONITOR_EXECUTE;
	}

	public void getRequestParameters(Element request, String userId) {
		m_userId = userId;
		m_id = request.getAttributeValue("id");
		m_envId = request.getAttributeValue("env_id");
		m_apptierId = request.getAttributeValue("apptier");
		// A missing apptier attribute becomes "-88" before it is passed with env_id to
		// setContextId.
		if (m_apptierId == null) {
			m_apptierId = "-88";
		}
		setContextId(m_apptierId, m_envId);
		m_reportIdStr = request.getAttributeValue("rep_id");
		m_language = request.getAttributeValue("language");
		// m_removed is only read when a saved report is merged in getSubListElements.
		m_subRepList = XmlUtility.getChildren(request, "subreport");
		m_removed = XmlUtility.getChildren(request, "removed");
	}

	/**
	 * Creates the XML responce.
	 * 
	 * @throws UDRExecRepException
	 */
	public void createResponse() throws UDRExecRepException {
		// getReport must run before checkCartesian and runReport because both use m_report.
		initResponse();
		checkPermission();
		getReport();
		checkCartesian();
		runReport();
		m_response.addContent(buildErrorElement(
				"0", null, null));
	}

	/**
	 * Initializes the xml.
	 */
	public void initResponse() {
		m_response = new Element("response");
		m_response.setAttribute("id", m_id);
		m_subRepList = buildSubListElements(m_subRepList, true);
	}

	/**
	 * Creates the report with the given id.<BR>
	 * If the report id less then zero then it creates empty report.
	 * 
	 * @throws UDRExecRepException
	 *             if errors occure
	 */
	protected void getReport() throws UDRExecRepException {
		// rep_id must parse as an integer; a missing or non-numeric value throws
		// NumberFormatException, which getResponse does not catch. A negative id builds an empty
		// report from the context id, and the request's subreports are used unchanged.
		if (Integer.parseInt(m_reportIdStr) < 0) {
			m_report = new UDRReport(Integer.parseInt(m_contextId), 0);
		} else {
			try {
				// A saved report is loaded from the file named by the context id and the report
				// id, and its subreports are then merged with the request's.
				m_report = new UDRReport(ReportUtil.reportFileName(m_contextId, m_reportIdStr));
				m_subRepList = getSubListElements();
			} catch (RepGenException exp) {
				// A load or merge failure gives 28024, with rep_id as a message parameter.
				m_errorCode = "28024";
				setErrorElement(exp, GET_REP_INFO_ERROR[0], GET_REP_INFO_ERROR[1], m_reportIdStr,
						new String[]{"rep_id"}, new String[]{m_reportIdStr});
				throw new UDRExecRepException();
			}
		}
	}

	/**
	 * Merges the saved subreports with the request. For each removed entry, it first drops the
	 * first saved subreport whose id matches. Then each request subreport with a non-empty
	 * selection replaces the saved one with the same id in place, or is appended when it has no id
	 * or no match. Example: saved A,B,C with B removed and request A' plus an id-less D gives
	 * A',C,D. Every saved subreport needs an id attribute and every request subreport a selection
	 * child.
	 */
	private List<Element> getSubListElements() throws RepGenException {
		List<Element> subReportElements = m_report.getSubReportsElements();
		for (int k = 0; k < m_removed.size(); k++) {
			Element rem = m_removed.get(k);
			String removedId = rem.getAttributeValue("id");
			for (int l = 0; l < subReportElements.size(); l++) {
				Element elem = subReportElements.get(l);
				String subElemId = elem.getAttributeValue("id");
				if (subElemId.equals(removedId)) {
					// The break stops the scan right after the removal, so only one saved element
					// is dropped for each removed id.
					subReportElements.remove(elem);
					break;
				}
			}
		}
		for (int i = 0; i < m_subRepList.size(); i++) {
			Element newSub = m_subRepList.get(i);
			Element selection = newSub.getChild("selection");
			// A request subreport with an empty selection is ignored, and any saved version with
			// the same id is kept.
			if (selection.getChildren().size() > 0) {
				String subId = newSub.getAttributeValue("id");
				boolean isRename = false;
				if (subId != null) {
					for (int j = 0; j < subReportElements.size(); j++) {
						Element subElem = subReportElements.get(j);
						String subElemId = subElem.getAttributeValue("id");
						if (subElemId.equals(subId)) {
							subReportElements.set(j, newSub);
							isRename = true;
							break;
						}
					}
					if (isRename == false) {
						subReportElements.add(newSub);
					}
				} else {
					subReportElements.add(newSub);
				}
			}
		}
		return subReportElements;
	}

	private void checkCartesian() throws UDRExecRepException {
		List<SubReport> cartList = null;
		try {
			cartList = m_report.checkCartesian(m_subRepList, m_envId);
		} catch (DependedFieldUDRException e) {
			// Dependent-field failures carry their own resource id and message parameters into the
			// error element.
			m_errorCode = e.getResourceId();
			setErrorElement(e, CHECK_CARTESIAN_ERROR[0],
					CHECK_CARTESIAN_ERROR[1], e.getParamName(), e.getParamValue());
			throw new UDRExecRepException();
		} catch (UDRException exp) {
			m_errorCode = exp.getResourceId();
			setErrorElement(exp, CHECK_CARTESIAN_ERROR[0],
					CHECK_CARTESIAN_ERROR[1], null, null);
			throw new UDRExecRepException();
		} catch (Exception exp) {
			// Other failures choose 28035 for an unsaved report (negative id) and 28026 for a
			// saved one; only 28026 carries rep_id as a parameter.
			if (Integer.parseInt(m_reportIdStr) < 0) {
				m_errorCode = "28035";
				setErrorElement(exp, EXECUTE_REPORT_ERROR[0],
						EXECUTE_REPORT_ERROR[1], m_reportIdStr, null, null);
			} else {
				m_errorCode = "28026";
				setErrorElement(exp, EXECUTE_REPORT_ERROR[0],
						EXECUTE_REPORT_ERROR[1], m_reportIdStr, new String[]{
								"rep_id"}, new String[]{m_reportIdStr});
			}
			throw new UDRExecRepException();
		}
		// Cartesian subreport names are quoted and comma-joined, so names s1 and s2 give
		// "s1","s2". The names go into a cartesian element, and the request then fails so the
		// report is not run.
		if (cartList.size() > 0) {
			String carts = "";
			for (int i = 0; i < cartList.size(); i++) {
				String name = cartList.get(i).getName();
				if (i != cartList.size() - 1) {
					carts = carts + "\"" + name + "\"" + ",";
				} else {
					carts = carts + "\"" + name + "\"";
				}
			}
			Element cart = new Element("cartesian");
			cart.setText(carts);
			m_response.addContent(cart);

			// Uses the same code choice as above, but without logging or message parameters.
			m_errorCode = Integer.parseInt(m_reportIdStr) < 0 ? "28035" : "28026";
			m_errorElement = buildErrorElement(m_errorCode, null, null);
			throw new UDRExecRepException();
		}
	}

	/**
	 * Creates the report first.<BR>
	 * Then creates the xml for each subreport and adds it to the parent
	 * response xml.
	 * 
	 * @throws UDRExecRepException
	 *             if errors occure
	 */
	public void runReport() throws UDRExecRepException {
		try {
			// initSubReports is empty here, and subclasses use it to hand m_subRepList to the
			// report. One response child is then added per subreport, in the report's order.
			initSubReports();

			m_report.run();

			List<SubReport> subList = m_report.getSubReports();
			for (int i = 0; i < subList.size(); i++) {
				m_response.addContent(getResponseSubElement(subList
						.get(i)));
			}
		} catch (UDRException uExp) {
			// A UDRException supplies its own resource id and parameter names and values.
			m_errorCode = uExp.getResourceId();
			setErrorElement(uExp, EXECUTE_REPORT_ERROR[0],
					EXECUTE_REPORT_ERROR[1], m_reportIdStr, uExp
							.getParamName(), uExp.getParamValue());
			throw new UDRExecRepException();
		} catch (Exception exp) {
			if (Integer.parseInt(m_reportIdStr) < 0) {
				m_errorCode = "28035";
				setErrorElement(exp, EXECUTE_REPORT_ERROR[0],
						EXECUTE_REPORT_ERROR[1], m_reportIdStr, null, null);
			} else {
				m_errorCode = "28026";
				setErrorElement(exp, EXECUTE_REPORT_ERROR[0],
						EXECUTE_REPORT_ERROR[1], m_reportIdStr, new String[]{
								"rep_id"}, new String[]{m_reportIdStr});
			}
			throw new UDRExecRepException();
		}
	}

	/**
	 * Initializes a new xml sub-element for data.
	 */
	public void initSubReportElement(Element subElement, SubReport rep) {
		String subname = rep.getName();
		subElement.setAttribute("name", subname);
		subElement.setAttribute("id", rep.getId());

	}

	/**
	 * Creates the query sub-element for the xml.
	 * 
	 * @param rep
	 *            report
	 * @return the xml element for query.
	 * @throws UDRExecRepException
	 *             if errors occure
	 */
	private Element getQueryElement(Element subElement, SubReport rep)
			throws UDRExecRepException {
		Element query = null;
		String subname = rep.getName();
		try {
			query = new Element("query");
			// The query text comes from the subreport itself, and updated_manually is copied as an
			// attribute.
			query.setText(rep.generateQuery());
			query.setAttribute("updated_manually", rep.getUpdatedManually());

		} catch (UDRException exp) {
			m_errorCode = exp.getResourceId();
			setErrorElement(exp, GEN_SREP_QUERY_ERROR[0],
					GEN_SREP_QUERY_ERROR[1], subname, null, null);
			throw new UDRExecRepException();
		} catch (Exception exp) {
			// Non-UDR failures use 28029; both cases log with the subreport name appended to the
			// message prefix.
			m_errorCode = "28029";
			setErrorElement(exp, GEN_SREP_QUERY_ERROR[0],
					GEN_SREP_QUERY_ERROR[1], subname, null, null);
			throw new UDRExecRepException();
		}
		return query;
	}

	/**
	 * Creates the external sub-element for the xml.
	 * 
	 * @param rep
	 *            report
	 * @return the created xml element.
	 * @throws UDRExecRepException
	 *             if errors occure
	 */
	public Element getResponseSubElement(SubReport rep)
			throws UDRExecRepException {
		// The children are added in the order query, data, selection. A query failure aborts the
		// whole response, not just this subreport.
		Element subElement = new Element("subreport");

		initSubReportElement(subElement, rep);
		subElement.addContent(getQueryElement(subElement, rep));
		subElement.addContent(buildDataElement(rep, m_language));
		subElement.addContent(rep.getSelectionElem());
		return subElement;
	}

	/**
	 * Sets error parameters to the m_errorElement.
	 * 
	 * @param exp
	 * @param logMsg
	 */
	private void setErrorElement(Exception exp, String logError, String logMsg,
			String[] name, String[] value) {
		// This overload logs without message parameters and without appending a report id.
		ForesightLogger.log(exp, ForesightLogger.SEVERE, logError, logMsg);
		m_errorElement = buildErrorElement(m_errorCode, name, value);
	}

	/**
	 * Sets error parameters to the m_errorElement.
	 * 
	 * @param exp
	 * @param logMsg
	 * @param repId
	 */
	protected void setErrorElement(Exception exp, String logError,
			String logMsg, String repId, String[] name, String[] value) {
		// The report id is appended to the message prefix and also passed as the only message
		// parameter, so id 12 logs "Error while trying to execute the report: 12".
		String message = logMsg + repId;
		Object[] msgParams = {repId
		};
		ForesightLogger.log(exp, ForesightLogger.SEVERE, logError, message,
				msgParams);
		m_errorElement = buildErrorElement(m_errorCode, name, value);
	}

	/**
	 * Empty by default, so the base flow never hands m_subRepList to m_report here.
	 */
	protected void initSubReports() throws UDRException {

	}

}
