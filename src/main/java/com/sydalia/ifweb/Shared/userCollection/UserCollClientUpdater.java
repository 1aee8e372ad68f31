/*
 * Reads an instance's user-collection registry settings, turns them into JavaScript literals and
 * writes them between marker comments in the instance's pssift_s1.js. updateConfiguration is the
 * entry point, and it does nothing if the auto-methods node is missing. Otherwise
 * processAutoMethod runs first, then the method name is resolved, and then the forms or
 * user-defined handler runs; each step adds entries to the shared updates map. If any step throws,
 * the map is reduced to a single "disabled" entry. updateScript then replaces each marked region
 * with its map value.
 */
package com.sydalia.ifweb.Shared.userCollection;

import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.Constants;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class UserCollClientUpdater {
	private WebInstanceInfo instance;
	/**
	 * Keys are script marker tags and values are JavaScript literal text. Insertion order sets the
	 * order in which regions are replaced; putting the same key again overwrites the value but
	 * keeps its first position.
	 */
	private LinkedHashMap<String, String> updates = new LinkedHashMap<String, String>();
	
	public UserCollClientUpdater(WebInstanceInfo instance) {
		this.instance = instance;
	}
	
	private Element checkChild(Element parent, String name) throws Exception {
		Element el = parent.getChild(name);
		if (el == null) {
			throw new Exception("Could not find '" + name + "' subelement of " + parent.getName());
		}
		return el;
	}
	
	private String childText(Element parent, String name) throws Exception {
		return checkChild(parent, name).getTextTrim();
	}
	
	/**
	 * Returns "" when the child is absent, where childText would throw.
	 */
	private String childTextAny(Element parent, String name) {
		Element el = parent.getChild(name);
		if (el == null)  return "";
		
		return el.getTextTrim();
	}
	
	/**
	 * Returns the index of an exact, case-sensitive match. For example, "logout" against
	 * {"login_type","login","logout_type","logout"} gives 3.
	 */
	private int checkRange(String value, String[] range) throws Exception {
		for (int i = 0; i < range.length; i++) {
			if (value.equals(range[i]))  return i;
		}
		
		throw new Exception("'" + value + "' is not one of " + Arrays.toString(range));
	}

	public void updateConfiguration() throws Exception {
		Registry registry = instance.getRegistry();
		Element autoCollMethods = registry.getElement("general\\user-collection\\auto-methods");
		// Without auto-methods, the script file is neither read nor written.
		if (autoCollMethods == null)  return;
		
		try {
			processAutoMethod(autoCollMethods);
			
			Element collMethod = registry.getElement("general\\user-collection\\method");
			
			String methodName = null;
			if (collMethod == null) {
				// The chosen default is saved to the registry. Because collMethod is null, the
				// forms and user-defined branches below are skipped.
				methodName = getDefaultUserCollMethod();
				updateMethodName(methodName);
			} else {
				methodName = childText(collMethod, "name").toLowerCase();
			}
			
			// The name is quoted as a JavaScript string, so forms becomes "forms" including the
			// quotes.
			updates.put("userCollectionMethod", "\"" + methodName + "\"");
			
			if (collMethod != null) {
				if (methodName.equals("forms")) {
					processFormsMethod(collMethod);
				} else if (methodName.equals("user defined client")) {
					processUserDefinedMethod(collMethod);
				}
			}
			
		} catch (Exception e) {
			instance.getLogger().warning(e);
			// Clearing drops any partial auto-method or forms entries, so only the disabled marker
			// reaches the script.
			updates.clear();
			updates.put("userCollectionMethod", "\"disabled\"");
		}

		// Runs on both the success and the fallback path. Its own exceptions propagate to the
		// caller.
		updateScript();
	}
	
	private void updateMethodName(String methodName) {
		String path = instance.getInstanceOrClusterRegistryPath();
		path += "general\\user-collection\\method\\name";
		
		// A failed registry write is only logged, so the default name is still written into the
		// script.
		try {
			QuickRegistry.setValue(path, methodName);
		} catch (PssInternalException e) {
			instance.getLogger().warning(e);
		}
	}
	
	private String getDefaultUserCollMethod() {
		// App type takes precedence. The SAP server-type check is reached only when the app type
		// is none of the three listed.
		switch (instance.getAppType()) {
			case PeopleSoft:   return "peoplesoft";
			case Siebel:		 return "siebel";
			case OracleApps: return "oracle applications";
			default:
		}
		
		
		// server type 8 is handled as SAP
		if (instance.getServerType() == Constants.SERVER_TYPE_SAP_J2EE) {
			return "sap";
		}
		
		return "automatic";
	}
	
	private void processFormsMethod(Element collMethod) throws Exception {
		List<?> children = checkChild(collMethod, "records").getChildren();
		StringBuilder b = new StringBuilder("[");
		
		for (Object o : children) {
			Element record = (Element) o;
			
			String url = childTextAny(record, "url");
			// A record with no URL applies to every URL through the "*" wildcard.
			if (url.equals(""))  url = "*";
			
			String type = childText(record, "type").toLowerCase();
			String field = "";
			String form = "";
			
			int iType = checkRange(type, new String[] {"login_type", "login", "logout_type", "logout"});	// first two are login types, the rest logout types
			
			// Indexes 0 and 1 are login types. For example, "LOGIN" is lowercased to "login",
			// giving index 1 and LOGIN_TYPE, so fieldname must be non-empty. Logout records keep
			// form and field empty.
			if (iType <= 1) {
				form = childTextAny(record, "formname");
				field = childText(record, "fieldname");
				if (field.equals(""))  throw new Exception("'fieldname' property of forms method is empty for login-type URL");
				type = "LOGIN_TYPE";
			} else {
				type = "LOGOUT_TYPE";
			}
			
			// type is emitted unquoted, as an identifier, while url, form and field are emitted as
			// quoted strings.
			b.append("{url: \"").append(url).append("\"")
			 .append(", type: ").append(type)
			 .append(", form: \"").append(form).append("\"")
			 .append(", field: \"").append(field).append("\"},");
		}
		
		// The trailing comma becomes ']'. With no records, no entry is added and the script region
		// keeps its current content.
		if (children.size() > 0) {
			b.setCharAt(b.length()-1, ']');
			updates.put("userCollectionForms", b.toString());
		}
	}
	
	private void updateScript() throws Exception {
		String scriptFile = Constants.instanceJavaScriptDir(instance.getInstanceFolderName()) + "pssift_s1.js";
		String script = E2EUtils.readFileToString(scriptFile);

		for (Map.Entry<String, String> entry : updates.entrySet()) {
			String tag = entry.getKey();
			String content = entry.getValue();
			String start = "/*" + tag + "-start*/";
			String end = "/*" + tag + "-end*/";
			script = E2EUtils.replaceStringBetweenStrings(script, start, end, content);
		}
		
		E2EUtils.saveToFile(script, scriptFile);
	}
	
	private void processUserDefinedMethod(Element collMethod) throws Exception {
		String type = childText(collMethod, "type").toLowerCase();
		// The index is discarded; the call only validates the type.
		checkRange(type, new String[] {"cookie-name", "parameter-name", "dom-element"});
		
		String collect = childText(collMethod, "collect");
		if (collect.equals(""))  throw new Exception("'collect' property of user-defined method is empty");
		
		// For example, type cookie-name with collect SID gives ["cookie-name", "SID"].
		String result = "[\"" + type + "\", \"" + collect + "\"]";
		updates.put("userCollectionUserDefined", result);
	}
	
	private void processAutoMethod(Element collMethod) throws Exception {
		// Method names are compared case-insensitively with this instance's default method name.
		// Only the forms entry and the entry matching that name are used; other entries are
		// ignored, but each must still have a name child.
		String packagedApp = getDefaultUserCollMethod();
		
		for (Object o : collMethod.getChildren()) {
			Element method = (Element) o;
			String name = childText(method, "name");
			
			if (name.equalsIgnoreCase("forms")) {
				updates.put("userCollectionAutomatic", "'" + childText(method, "fieldname") + "'");
			} else if (name.equalsIgnoreCase(packagedApp)) {
				updates.put("userCollectionPkgAppUserFieldDomPath", "'" + childText(method, "dompath") + "'");
			}
		}
	}
}
