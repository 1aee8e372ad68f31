package com.sydalia.portal.portlets.upgrade;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.EscapeStrategy;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Parse and manipulates preferences XML stored in liferay
 */
public class Preferences {

    public final static String TAG_VALUE = "value";
    public final static String TAG_NAME = "name";
    public final static String TAG_PREFERENCE = "preference";

    /** List of all preferences parsed from XML: Name -> JDOM value element */
    private Map<String, Element> m_preferencesMap = new HashMap<String, Element>();  // [preference name, JDOM element]

    /** Preference list by our JDOM objects */
    private Element m_preferences = null;

    /**
     * CTOR containing preferences in the XML format
     * 
     * @param preferences
     */
    public Preferences(String preferences) {

        // Malformed XML makes the parser return null, and the loop below then throws a
        // NullPointerException.
        m_preferences = getElementFromString(preferences);

        for (Object pref: m_preferences.getChildren(TAG_PREFERENCE)) {

            Element prefElement = (Element)pref;

            String name = prefElement.getChildText(TAG_NAME);
            // With duplicate names the last one wins; a preference with no name element is stored
            // under the null key.
            m_preferencesMap.put(name, prefElement.getChild(TAG_VALUE));
        }
    }

    /**
     * Find the preference by the name in the list of preferences
     *
     * @param prefName Name of preference to find in the list
     * @param throwExc throw exception or not if the preference is not found in context
     * @return Value of the found preference or "" (if throwExc is set to false)
     * @throws UpgradeHandledException If the preference is not found in the list
     */
    public String getPreferenceValue(String prefName, boolean throwExc) throws UpgradeHandledException {

        Element prefValue = m_preferencesMap.get(prefName);

        if (prefValue != null) {
            return prefValue.getText();
        }

        if (throwExc) {
            throw new UpgradeHandledException("Preference '" + prefName + "' not found in preferences list");
        }

        // An empty string means either a missing preference or one whose value is empty.
        return "";
    }

    /**
     * Changes the value of the preference defined by the preference name in the current list
     * of preferences
     *
     * @param prefName   Preference name to find in current list of preferences
     * @param prefValue  Preference value to set
     * @throws UpgradeHandledException If the preference is not found in the list of preferences
     */
    public void setPreferenceValue(String prefName, String prefValue) throws UpgradeHandledException {

        Element prefElement = m_preferencesMap.get(prefName);
        if (prefElement != null) {
            prefElement.setText(prefValue);
        } else {
            // Unlike getPreferenceValue, this always throws when the name is unknown, and it never
            // adds the preference.
            throw new UpgradeHandledException(Utils.getResource().get("preference_not_found", new Object[]{prefName}));
        }
    }

    /**
     * Set preference (replace its value if found) by the preference name in the list
     * of preferences
     *
     * @param prefName   Name of preference to find in the list
     * @param prefValue  New value of the found preference
     * @throws UpgradeHandledException
     */
    public void setOrAddPreferenceValue(String prefName, String prefValue) throws UpgradeHandledException {

        // Checks the key first, so neither branch can throw for being present or absent.
        if (m_preferencesMap.containsKey(prefName)) {
            setPreferenceValue(prefName, prefValue);
        } else {
            addPreference(prefName, prefValue);
        }
    }

    /**
     * Add new preference into the preferences list
     *
     * @param prefName   Name of the new preference
     * @param prefValue  Value of the new preference
     * @throws UpgradeHandledException When the preference exist
     */
    public void addPreference(String prefName, String prefValue) throws UpgradeHandledException {

        if (m_preferencesMap.containsKey(prefName)) {
            throw new UpgradeHandledException(
                    Utils.getResource().get("preference_already_found", new Object[]{prefName}));
        }

        // Create new preference element
        Element pref = new Element(TAG_PREFERENCE);
        Element prefNameElement = new Element(TAG_NAME);
        Element prefValueElement = new Element(TAG_VALUE);
        pref.addContent(prefNameElement);
        pref.addContent(prefValueElement);
        prefNameElement.setText(prefName);
        // The name and value elements are attached to the new preference in the same order the
        // constructor reads them.
        prefValueElement.setText(prefValue);

        // Append the preference to the list
        m_preferences.addContent(pref);
        // The map is updated together with the document so later lookups and duplicate checks see
        // the new preference.
        m_preferencesMap.put(prefName, prefValueElement);
    }

    /**
     * Get all preferences in the XML format
     * 
     * @return XML String
     */
    public String getPreferences() {
        return getStringFromElement(m_preferences);
    }

    /**
     * Parses a string to create XML Element out of it
     *
     * @param strXml string that should be parsed
     * @return newly created XML Element
     */
    private static Element getElementFromString(String strXml) {

        Element elxRoot = null;
        // External entities and DTD loading are turned off, so parsing never reads outside files
        // or URLs.
        try {
            SAXBuilder saxBuilder = new SAXBuilder();
            // do not resolve external entities or DTDs
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = saxBuilder.build(new StringReader(strXml));
            elxRoot = doc.getRootElement();
        } catch (Exception e) {
            // just ignore this
        }
        // Any parse failure is swallowed and null is returned.
        return elxRoot;
    }

    /**
     * Translates XML element to string equivalent
     *
     * @param elxRoot XML root that should be translated
     * @return created string out of the XML
     */
    private static String getStringFromElement(Element elxRoot) {

        // If output fails, an empty string is returned instead of throwing.
        String strXml = "";
        try {
            // Outputs XML in "compact" format to a string
            Format format = Format.getCompactFormat();
            // replace escape strategy so that only the registered sign is written as &#174;
            format.setEscapeStrategy(new EnhancedEscapeStrategy());

            // Outputs XML in "compact" format to a string
            XMLOutputter outputter = new XMLOutputter(format);
            strXml = outputter.outputString(elxRoot);
        } catch (Exception e) {
            // just ignore this
        }
        return strXml;
    }

    /**
     * Escaping only U+00AE means every other non-ASCII character is written raw, which depends on
     * the output encoding handling it.
     */
    private static class EnhancedEscapeStrategy implements EscapeStrategy {
        @Override
        public boolean shouldEscape(char ch) {
            // escape only the registered sign (U+00AE), leave all other chars as they are
            if (ch == 174) {
                return true;
            }
            return false;
        }
    }
}
