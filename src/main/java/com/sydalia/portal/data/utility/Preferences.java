/*
 * Parses an XML string whose root holds preference elements, each with a name and a value child,
 * and indexes the value elements by their name text. Reads and updates go through the map but
 * change the same value elements inside the parsed tree, so getPreferences serializes the current
 * state back to a compact string.
 */
package com.sydalia.portal.data.utility;

import java.util.HashMap;
import java.util.Map;

import org.jdom.input.SAXBuilder;

/*****************************************************************************************
 * 
 *       Holds a list of 'preference' elements and a map to get access to them
 *
 ****************************************************************************************/
public class Preferences {

	public static final String TAG_VALUE 		= "value";
	public static final String TAG_NAME 		= "name";
	public static final String TAG_PREFERENCE 	= "preference";
	
	private Map<String,org.jdom.Element> m_preferencesMap = new HashMap<String,org.jdom.Element>();

	private org.jdom.Element m_preferences = null;
	
	public Preferences(String preferences){
		m_preferences = getElementFromString(preferences);
		// If a name occurs twice, only the later preference's value element stays in the map; a
		// preference without a name child is stored under a null key.
		for (Object pref : m_preferences.getChildren(TAG_PREFERENCE)) {
			org.jdom.Element prefElement = (org.jdom.Element)pref;
			String name = prefElement.getChildText(TAG_NAME);
			m_preferencesMap.put(name, prefElement.getChild(TAG_VALUE));
		}
	}
	
	public String getPreferenceValue(String prefName, boolean mandatory) throws Exception{
		org.jdom.Element prefValue = m_preferencesMap.get(prefName);
		// A preference with no value child is stored as null and so reads as missing, which throws
		// only when mandatory is true and otherwise returns an empty string, just as an empty
		// value would.
		if (prefValue != null){
			return prefValue.getText();
		}else{
			if (mandatory){
				throw new Exception("Preference '" + prefName + "' not found in preferences list");
			}else{
				return "";
			}
		}
		
	}
	
	public void setPreferenceValue(String prefName, String prefValue) throws Exception{
		org.jdom.Element prefElement = m_preferencesMap.get(prefName);
		if (prefElement != null){
			prefElement.setText(prefValue);			
		}else{
			throw new Exception("Preference not found in the preferences list.");
		}	
	}
	
	public void addPreference(String prefName, String prefValue) throws Exception{
		// A name already in the map throws, so names added through this method stay unique.
		if (m_preferencesMap.containsKey(prefName)){
			throw new Exception("Preference not found in the preferences list.");
		}else{
			org.jdom.Element pref = new org.jdom.Element(TAG_PREFERENCE);
			org.jdom.Element prefNameElement = new org.jdom.Element(TAG_NAME);
			org.jdom.Element prefValueElement = new org.jdom.Element(TAG_VALUE);
			
			pref.addContent(prefNameElement);
			pref.addContent(prefValueElement);
			
			prefNameElement.setText(prefName);
			prefValueElement.setText(prefValue);
			
			// The new element goes into the parsed tree as well as the map, so getPreferences
			// includes it.
			m_preferences.addContent(pref);
			
			// the map holds the 'value' elements, as filled in the constructor
			m_preferencesMap.put(prefName, prefValueElement);
		}	
	}
	
	public String getPreferences(){
		return getStringFromElement(m_preferences);
	}
	
	private static org.jdom.Element getElementFromString(String strXml) {
		org.jdom.Document doc ;
		try {
			doc = new SAXBuilder().build( new java.io.StringReader(strXml));
			return doc.getRootElement();	
		} catch (Exception e) {
			// Any parse failure yields null, so malformed input makes the constructor fail with an
			// exception.
			return null;
		}
		
	}
	private static String getStringFromElement(org.jdom.Element elxRoot) {
		try {
			org.jdom.output.Format format = org.jdom.output.Format.getCompactFormat();
			format.setEscapeStrategy(new EnhancedEscapeStrategy());
			org.jdom.output.XMLOutputter outputter = new org.jdom.output.XMLOutputter(format);
			// On a serialization error the method falls through to return an empty string.
			return outputter.outputString(elxRoot);
		}catch(Exception e) {
		} return "";
	}
	
	private static class EnhancedEscapeStrategy implements org.jdom.output.EscapeStrategy {

		public EnhancedEscapeStrategy() {
		}

		@Override
		public boolean shouldEscape(char ch) {
			switch (ch) {
			// Only the single character tested here is reported as needing escaping, so the
			// outputter writes that one as a character reference.
			case 0xAE:
				return true;

			default:
				return false;
			}
		}
	}
}
