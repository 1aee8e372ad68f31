/*
 * Lists reports as rowset rows carrying name, ids, technology and first category, for one context
 * or, when technology is "ALL", across apptiers. getResponse resolves the context and fetches
 * reports through ReportLister with an allApptiers flag. It then filters the reports one by one
 * against the user's permission for each report's own context, with no single up-front check for
 * the request. Fetch errors end the request with an error element; otherwise an error element with
 * code "0" closes the rowset.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class ReportMultiListRequest extends AbstractRequester {

	public ReportMultiListRequest() {
		super();
	}

	public Element getResponse(Element request, String userId) throws PssInternalException {
		Element params;
		String techFilter, setFilter, language;
		String id = request.getAttributeValue("id");
		String envId = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		setContextId(apptierId, envId);
		params = request.getChild("params");
		techFilter = params.getChild("tech").getText();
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
		ArrayList<Report> list = new ArrayList<Report>();
		boolean allApptiers = false;
		try {
			ReportLister rl = new ReportLister(language);
			int roleInt = Integer.parseInt(role);
			// Technology "CA" or set "ALL" lists reports of every category with a null set array.
			// Within this branch, technology "ALL" also widens the listing to all apptiers.
			if (techFilter.equals("CA") || setFilter.equals("ALL")) {
				if (techFilter.equals("ALL"))
					allApptiers = true;
				list = rl.getReports(m_contextId, "ALL", null, roleInt, allApptiers);
			}
			else {
				String[] set = new String[1];
				try {
					String cat = null;
					if (techFilter.equals("ALL")) {
						// With technology "ALL", the category is looked up from the set alone with
						// a null technology, and the listing spans all apptiers.
						cat = ReportLister.getCategoryId(setFilter, null);
						allApptiers = true;
					}
					else
						cat = ReportLister.getCategoryId(setFilter, techFilter);
					set[0] = cat;
					list = rl.getReports(m_contextId, techFilter, set, roleInt, allApptiers);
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
		int rowNum = -1;
		Iterator<Report> reportsIter = list.iterator();
		while (reportsIter.hasNext()) {
			report = reportsIter.next();
			// Drop reports the user has no permission for in their environment or apptier
			if (( new Integer(report.getCtx_id()).toString() ).equals(envId)) {
				// A report whose context id equals the request's env_id is checked as an
				// environment; any other context id is checked as an apptier.
				if (!hasPermissionByEnvironmentReturnBoolVal(userId, new Integer(report.getCtx_id()).toString(), getPermission())) {
					// Removing through the iterator lets the list shrink during the loop without a
					// ConcurrentModificationException.
					reportsIter.remove();
					continue;
				}
			}
			else if (!hasPermissionByApptierReturnBoolVal(userId, new Integer(report.getCtx_id()).toString(), getPermission())) {
				reportsIter.remove();
				continue;
			}
			child2 = new Element("row");
			// rowNum advances only for kept reports, so rows stay consecutive. For example, with
			// three reports and the second denied, the rownums are 0 and 1.
			rowNum ++;
			child2.setAttribute("rownum", String.valueOf(rowNum));
			child3 = new Element("REPORT_NAME");
			String trans = report.getTranShortName();
			if (trans != null)
				child3.addContent(trans);
			else
				child3.addContent("");
			child2.addContent(child3);
			child3 = new Element("REPORT_ID");
			child3.addContent(report.getId());
			child2.addContent(child3);
			child3 = new Element("APPTIER_ID");
			// APPTIER_ID and ENV_ID both carry the report's context id.
			child3.addContent(new Integer(report.getCtx_id()).toString());
			child2.addContent(child3);
			child3 = new Element("APPTIER_NAME");
			child3.addContent(report.getTechnology());
			child2.addContent(child3);
			child3 = new Element("ENV_ID");
			child3.addContent(new Integer(report.getCtx_id()).toString());
			child2.addContent(child3);
			// If reading the first category throws, for example when the report has no categories,
			// the exception is swallowed and the row is sent without CATEGORY.
			try {
				child3 = new Element("CATEGORY");
				child3.addContent(report.getCategories().get(0).toString());
				child2.addContent(child3);
			}
			catch (Exception sqle) {}
			response.addContent(child2);
		}
		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}
	
	protected void setContextId(String apptierId, String envId) {
		// Unlike the single-set list, an apptier id that equals the environment id or is empty
		// also falls back to the environment context.
		if (apptierId.equals(envId) || apptierId.equals("-88") || apptierId.equals("ALL") || apptierId.equals("")) {
			m_contextId = envId;
			m_apptierMode = false;
		}
		else {
			m_contextId = apptierId;
			m_apptierMode = true;
		}
	}
	
	/**
	 * Requires MONITOR_EXECUTE rather than the MONITOR_VIEW permission used by the single-set
	 * listing.
	 */
	protected Permission getPermission() {
		return UserPermissionsManager.MONITOR_EXECUTE;
	}
}
