/*
 * Answers a title request with a rowset holding one row whose TITLE is a localized sentence chosen
 * by technology and set. getResponse reads the request attributes and params and loads a
 * dictionary for the requested language. It then checks the user's permission for the apptier or
 * the environment and asks getDescOfTable for the sentence. Each failure returns the rowset with
 * only an error element. On success the row is followed by an error element with code "0".
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import org.jdom.Element;

public class GetTitleRequest extends AbstractRequester {

	public GetTitleRequest() {
		super();
	}

	public Element getResponse(Element request, String userId) throws PssInternalException {
		Element params;
		String techFilter, setFilter, language;
		String id = request.getAttributeValue("id");
		String envId = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		// Sets up the context from the two ids before the permission check that follows uses
		// apptierId or envId.
		setContextId(apptierId, envId);
		params = request.getChild("params");
		techFilter = params.getChild("tech").getText();
		params.getChild("status").getText();
		setFilter = params.getChild("set").getText();
		language = params.getChild("lang").getText();
		params.getChild("role").getText();
		ForesightLogger.log(ForesightLogger.DEBUG, "2520009", "Getting the title for the set: " + setFilter, new Object[] { setFilter });
		MultiLevelDictionary repDict = new MultiLevelDictionary();
		repDict.setDict(language, DictionaryManager.getTheDictionary());
		String errorCode = "0";
		Element response = new Element("rowset");
		response.setAttribute("id", id);
		try {
			// A denial arrives as PssInternalException, which is caught so the request answers
			// with error code 28059 instead of propagating the exception.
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
		String title = null;
		try {
			// Any exception from the dictionary lookup ends the request with error code 28020 and
			// no row.
			title = getDescOfTable(setFilter, techFilter, repDict);
		}
		catch (Exception exp) {
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520014", "Unable to read summary values for set: " + setFilter + ".", new Object[] { setFilter });
			errorCode = "28020";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		Element child2 = new Element("row");
		child2.setAttribute("rownum", "0");
		Element child3;
		child3 = new Element("TITLE");
		child3.addContent(title);
		child2.addContent(child3);
		response.addContent(child2);
		// The error element with code "0" is added on success too, after the TITLE row.
		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}

	/**
	 * Technology "CA" takes priority and returns the cross sentence whatever the set is. Otherwise
	 * each of the six listed set names maps to its own dictionary key. Any other set name leaves
	 * title at its initial value, so set "foo" with tech "X" returns "".
	 */
	private String getDescOfTable(String setFilter, String techFilter, MultiLevelDictionary repDict) throws Exception {
		String title = "";
		String key = "";
		if (techFilter.equals("CA")) {
			key = "${CrossSentence}";
			title = repDict.get(key, null, null);
			return title;
		}
		if (setFilter.equals("exceptions")) {
			key = "${ExceptionsSentence}";
			title = repDict.get(key, null, null);
		} else if (setFilter.equals("profile")) {
			key = "${ProfileSentence}";
			title = repDict.get(key, null, null);
		} else if (setFilter.equals("availability")) {
			key = "${AvailabilitySentence}";
			title = repDict.get(key, null, null);
		} else if (setFilter.equals("load")) {
			key = "${LoadSentence}";
			title = repDict.get(key, null, null);
		} else if (setFilter.equals("capacity")) {
			key = "${CapacitySentence}";
			title = repDict.get(key, null, null);
		} else if (setFilter.equals("customized")) {
			key = "${CustSentence}";
			title = repDict.get(key, null, null);
		}
		return title;
	}
	
	/**
	 * Reading a title needs MONITOR_VIEW, the same permission the single-set report list checks.
	 */
	protected Permission getPermission() {
		return UserPermissionsManager.MONITOR_VIEW;
	}
}
