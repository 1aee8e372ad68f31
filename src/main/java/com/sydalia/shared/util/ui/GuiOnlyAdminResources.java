package com.sydalia.shared.util.ui;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

/**
 * This class corresponds to UiMessageConstants and has a compatible interface, but it is to be used ONLY by the
 * Admin GUI for getting the Admin GUI resources. It pulls those resources directly from the resGui.xml file.
 */
public class GuiOnlyAdminResources {

	private Hashtable<String, String> m_resources;
	private UiLanguage m_language;

	/**
	 * C'tor - gets resources of specific language.
	 * 
	 * @param language
	 * @throws PssInternalException
	 */
	public GuiOnlyAdminResources(final UiLanguage language) throws PssInternalException {
		m_language = language;
		m_resources = new Hashtable<String, String>();
		// NOTE: path is relative to the working directory.
		String path = "./products/gui/website/webapps/i3/Admin/language/" + m_language.getCode() + "/resGui.xml";
		// The file is read on every construction, and the language code selects the folder.
		// Nothing is cached between instances.
		UiMessageConstants.loadFile(path, m_resources, null, true);
	}

	/**
	 * Get resource value by code.
	 * 
	 * @param code
	 * @return value, or _code if not exists
	 */
	public String getResource(final String code) {
		String result = m_resources.get(code);
		if (result == null) {
			// A missing code shows as "_" plus the code, so absent texts are visible instead of
			// null.
			result = "_" + code;
		}
		return result;
	}

	/**
	 * Gets the language of the resources.
	 * 
	 * @return the language
	 */
	public UiLanguage getLanguage() {
		return m_language;
	}

}
