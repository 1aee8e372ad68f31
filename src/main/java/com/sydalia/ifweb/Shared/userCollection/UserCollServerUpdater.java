/*
 * Writes the server-side user-collection method into the INI key UserCollection/method. The value
 * is the registry method name, lowercased and defaulting to "automatic". For "user defined
 * server", the validated type and collect are appended with '|' separators. Any validation failure
 * writes "automatic" instead.
 */
package com.sydalia.ifweb.Shared.userCollection;

import com.sydalia.api.sharedutil.configuration.IniManager;
import com.sydalia.end2end.ConfigurationManager.Registry;

import java.util.Arrays;

import org.jdom.Element;

public class UserCollServerUpdater {
	private static final char DELIMITER = '|';
	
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
	
	private int checkRange(String value, String[] range) throws Exception {
		for (int i = 0; i < range.length; i++) {
			if (value.equals(range[i]))  return i;
		}
		
		throw new Exception("'" + value + "' is not one of " + Arrays.toString(range));
	}

	public void updateConfiguration(Registry registry, IniManager ini) {
		ini.addSection("UserCollection");

		Element collMethod = registry.getElement("general\\user-collection\\method");
		String methodName = "automatic";
		// A missing method element or name child keeps "automatic", so the try block writes that
		// value with no further checks.
		if (collMethod != null  &&  collMethod.getChild("name") != null)
			methodName = collMethod.getChild("name").getTextTrim().toLowerCase();
		
		String value = methodName;
		
		try {
			if (methodName.equals("user defined server")) {
				String type = childText(collMethod, "type").toLowerCase();
				checkRange(type, new String[] {"cookie-name", "parameter-name", "req-header-name"});
				
				String collect = childText(collMethod, "collect");
				if (collect.equals(""))  throw new Exception("'collect' property of user-defined method is empty");
				
				// For example, type cookie-name with collect SID gives "user defined
				// server|cookie-name|SID".
				value += DELIMITER + type + DELIMITER + collect;
			} // if user defined server
			
			ini.setKey("UserCollection", "method", value);
			
		} catch (Exception e) {
			// An unknown type, a missing child or an empty collect all fall back to automatic, and
			// the exception is not logged.
			ini.setKey("UserCollection", "method", "automatic");
		}
	}
}
