/*
 * Builds a rowset of reports, one row per report, for one set or, with technology "CA", for
 * reports of all technologies. getResponse resolves the context through its own setContextId and
 * checks the viewing permission. It then fetches reports from ReportLister for that context and
 * role, fills their summary values, and turns each report into a row. The status parameter chooses
 * between a run-status layout and a schedule-plus-summary layout whose summary columns vary by
 * set. Errors stop the request early with an error element; otherwise an error element with code
 * "0" closes the rowset.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.shared.SummaryValues;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Element;

public class ReportListRequest extends AbstractRequester {

	public ReportListRequest() {
		super();
	}

	public Element getResponse(Element request, String userId) throws PssInternalException {
		Element params;
		String techFilter, setFilter, language;
		String id = request.getAttributeValue("id");
		String envId = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		// Dispatches to the override below, so apptier "-88" or "ALL" makes the environment the
		// context and anything else makes the apptier the context.
		setContextId(apptierId, envId);
		params = request.getChild("params");
		techFilter = params.getChild("tech").getText();
		String statusFilter = params.getChild("status").getText();
		setFilter = params.getChild("set").getText();
		language = params.getChild("lang").getText();
		String role = params.getChild("role").getText();
		ForesightLogger.log(ForesightLogger.DEBUG, "2520015", "Reading list of reports for set: " + setFilter, new Object[] { setFilter, techFilter });
		MultiLevelDictionary repDict = new MultiLevelDictionary();
		repDict.setDict(language, DictionaryManager.getTheDictionary());
		String errorCode = "0";
		Element child3, child2;
		Element response = new Element("rowset");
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
		ArrayList<Report> list = new ArrayList<Report>();
		try {
			ReportLister rl = new ReportLister(language);
			// A non-numeric role throws NumberFormatException, which the outer catch turns into
			// error code 28020.
			int roleInt = Integer.parseInt(role);
			if (!techFilter.equals("CA")) {
				String[] set = new String[1];
				try {
					// Failures while resolving the category or listing its reports land in the
					// inner catch. They answer with code 28010, and the error element names both
					// the set and the tech values.
					String cat = ReportLister.getCategoryId(setFilter, techFilter);
					set[0] = cat;
					list = rl.getReports(m_contextId, techFilter, set, roleInt);
				}
				catch (Exception e) {
					ForesightLogger.log(e, ForesightLogger.SEVERE, "2520010", "Error while trying to get set id for setFilter: " + setFilter + " and techFilter: " + techFilter, new Object[] { setFilter, techFilter });
					errorCode = "28010";
					String name[] = { "set", "tech" };
					String value[] = { setFilter, techFilter };
					Element error = buildErrorElement(errorCode, name, value);
					response.addContent(error);
					return response;
				}
			}
			else
				list = rl.getReports(m_contextId, "ALL", null, roleInt);
			// Runs on the listed reports in both branches; an exception here also ends the request
			// with code 28020.
			buildSummaryValues(list, m_contextId);
			if (!techFilter.equals("CA")) {
				if (setFilter.equals("customized")) {
				}
			}
		}
		catch (Exception exp) {
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520014", "Unable to read summary values for set: " + setFilter + ".", new Object[] { setFilter });
			errorCode = "28020";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		Report report;
		child2 = null;
		for (int i = 0; i < list.size(); i++) {
			report = list.get(i);
			child2 = new Element("row");
			// rownum is the list index, so rows are numbered from 0 upward without gaps.
			child2.setAttribute("rownum", String.valueOf(i));
			child3 = new Element("REPORT_NAME");
			String trans = report.getTranShortName();
			if (trans != null)
				child3.addContent(trans);
			else
				child3.addContent("");
			child2.addContent(child3);
			// Only the exact value "status" selects the run-status columns. Any other value
			// selects the schedule and summary columns in the else branch.
			if (statusFilter.equals("status")) {
				child3 = new Element("STARTED");
				if (report.getLast_execution() != null)
					child3.addContent(PsDateFormat.formatGMT(report.getLastStart_execution()));
				else
					child3.addContent("");
				child2.addContent(child3);
				child3 = new Element("COMPLETED");
				if (report.getLast_execution() != null) {
					long last = report.getLast_execution().getTime();
					long lastStart = report.getLastStart_execution().getTime();
					// Both times are in milliseconds, and the subtraction and division happen on
					// longs before widening to double. So 90500 ms becomes 90 and the text is
					// "90.0".
					double duration = (last - lastStart) / 1000;
					child3.addContent(String.valueOf(duration));
				}
				else
					child3.addContent("");
				child2.addContent(child3);
				child3 = new Element("ERROR");
				child3.addContent(report.getLast_error());
				child2.addContent(child3);
			}
			else {
				child3 = new Element("LAST_RUN");
				if (report.getLast_execution() != null)
					child3.addContent(PsDateFormat.formatGMT(report.getLast_execution()));
				else
					child3.addContent("");
				child2.addContent(child3);
				child3 = new Element("NEXT_RUN");
				if (report.getNext_execution() != null)
					child3.addContent(PsDateFormat.formatGMT(report.getNext_execution()));
				else
					child3.addContent("");
				child2.addContent(child3);
				SummaryValues sv = report.getSummaryValues();
				// A report without summary values gets one built from an empty map, so the getter
				// calls below have an object to call on. If even that fails, the response is
				// returned with the rows built so far, followed by a 28020 error element.
				if (sv == null) {
					try {
						sv = new SummaryValues(new HashMap<String, Double>());
					}
					catch (Exception svExp) {
						ForesightLogger.log(svExp, ForesightLogger.SEVERE, "2520014", "Unable to read summary values for set: " + setFilter + ".", new Object[] { setFilter });
						errorCode = "28020";
						Element error = buildErrorElement(errorCode, null, null);
						response.addContent(error);
						return response;
					}
				}
				boolean isError = false;
				int result = report.getLast_result();
				String status = report.getStatus();
				// A report counts as in error when its last result is non-zero or its status is
				// RUNNING, so result 0 with status RUNNING gives isError true. This flag is passed
				// to every summary getter below.
				if (result == 0 && !status.equals("RUNNING"))
					isError = false;
				else
					isError = true;
				// CA is tested before the set name, so for CA the set is ignored and only PAGES_NO
				// is added. PAGES_NO is blank for reports whose original flag is "N".
				if (techFilter.equals("CA")) {
					child3 = new Element("PAGES_NO");
					if (report.getOriginal().equals("N"))
						child3.addContent("");
					else
						child3.addContent(String.valueOf(sv.getSummaryValueInteger("pgNum", isError)));
					child2.addContent(child3);
				}
				else if (setFilter.equals("exceptions")) {
					child3 = new Element("EXCEPTIONS");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("Exp", isError)));
					child2.addContent(child3);
					child3 = new Element("NEW_ENTITY");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("newEnt", isError)));
					child2.addContent(child3);
					child3 = new Element("MEAN_DEVIATION");
					child3.addContent(sv.getSummaryValueString("avgExp", isError));
					child2.addContent(child3);
					child3 = new Element("MAX_DEVIATION");
					child3.addContent(sv.getSummaryValueString("maxExp", isError));
					child2.addContent(child3);
					child3 = new Element("PAGES_NO");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("pgNum", isError)));
					child2.addContent(child3);
				}
				else if (setFilter.equals("profile")) {
					child3 = new Element("NEW_ENTITY");
					// Profile rows report new entities as the sum of two summary values; for
					// example, newEnt 3 plus newInTop 2 gives NEW_ENTITY 5.
					int d = sv.getSummaryValueInteger("newEnt", isError) + sv.getSummaryValueInteger("newInTop", isError);
					child3.addContent(String.valueOf(d));
					child2.addContent(child3);
					child3 = new Element("MAJOR_UPGRADE");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("majorUgrd", isError)));
					child2.addContent(child3);
					child3 = new Element("PAGES_NO");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("pgNum", isError)));
					child2.addContent(child3);
				}
				else if (setFilter.equals("customized")) {
					child3 = new Element("PAGES_NO");
					if (report.getOriginal().equals("N"))
						child3.addContent("");
					else
						child3.addContent(String.valueOf(sv.getSummaryValueInteger("pgNum", isError)));
					child2.addContent(child3);
				}
				else if (setFilter.equals("load")) {
					child3 = new Element("MACHINES");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("svrNum", isError)));
					child2.addContent(child3);
					child3 = new Element("OVERLOADED");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("expUp", isError)));
					child2.addContent(child3);
					child3 = new Element("UNDERLOADED");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("expDown", isError)));
					child2.addContent(child3);
					child3 = new Element("PAGES_NO");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("pgNum", isError)));
					child2.addContent(child3);
				}
				else if (setFilter.equals("capacity")) {
					child3 = new Element("INCREASE");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("AvgAdd", isError)));
					child2.addContent(child3);
					child3 = new Element("FORECASTED");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("nextWk", isError)));
					child2.addContent(child3);
					child3 = new Element("PAGES_NO");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("pgNum", isError)));
					child2.addContent(child3);
				}
				else if (setFilter.equals("availability")) {
					child3 = new Element("AVG_AVAILABILITY");
					child3.addContent(sv.getSummaryValueString("availAvg", isError));
					child2.addContent(child3);
					child3 = new Element("MIN_AVAILABILITY");
					child3.addContent(sv.getSummaryValueString("availMin", isError));
					child2.addContent(child3);
					child3 = new Element("PAGES_NO");
					child3.addContent(String.valueOf(sv.getSummaryValueInteger("pgNum", isError)));
					child2.addContent(child3);
				}
				// Only original flag "T" makes a report non-deletable; any other flag, including
				// "N", yields "T".
				child3 = new Element("DELETEABLE");
				if (report.getOriginal().equals("T"))
					child3.addContent("F");
				else
					child3.addContent("T");
				child2.addContent(child3);
				child3 = new Element("REPORT_TYPE");
				// REPORT_TYPE is xls for original flag "N" and pdf for every other flag.
				if (report.getOriginal().equals("N"))
					child3.addContent("xls");
				else
					child3.addContent("pdf");
				child2.addContent(child3);
				String isParam = "true";
				child3 = new Element("IS_PARAM");
				child3.addContent(isParam);
				child2.addContent(child3);
				child3 = new Element("REPORT_ID");
				child3.addContent(report.getId());
				child2.addContent(child3);
				child3 = new Element("FULL_REPORT_ID");
				child3.addContent(ReportUtil.reportFileName(m_contextId, report.getId()));
				child2.addContent(child3);
			}
			// Rows in the status layout carry only name, start, completion and error, because
			// REPORT_ID and the later columns are built only in the schedule branch.
			response.addContent(child2);
		}
		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}
	
	/**
	 * Apptier "-88" or "ALL" selects the environment as context with apptier mode off. Any other
	 * value, including an empty string, selects the apptier with apptier mode on. A null apptier
	 * id throws NullPointerException at the first equals call.
	 */
	protected void setContextId(String apptierId, String envId) {
		if (apptierId.equals("-88") || apptierId.equals("ALL")) {
			m_contextId = envId;
			m_apptierMode = false;
		}
		else {
			m_contextId = apptierId;
			m_apptierMode = true;
		}
	}
	
	/**
	 * Listing reports for one set requires MONITOR_VIEW.
	 */
	protected Permission getPermission() {
		return UserPermissionsManager.MONITOR_VIEW;
	}
}
