package com.sydalia.shared.util.ui;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Hashtable;

/**
 * This class corresponds to UiMessageConstants and has a compatible interface, but it is to be used ONLY by the
 * Admin infra for getting the Admin application resources. It pulls those resources directly from the
 * resServer_IN.xml file.
 */
public class InfraOnlyAdminResources {

	private Hashtable<String, String> m_resources;
	private UiLanguage m_language;

	/**
	 * C'tor - gets resources of specific language.
	 * 
	 * @param language
	 * @throws PssInternalException
	 */
	public InfraOnlyAdminResources(final UiLanguage language) throws PssInternalException {
		m_language = language;
		m_resources = new Hashtable<String, String>();
		// NOTE: path is relative to the working directory.
		String path = "./products/gui/website/webapps/i3/Admin/language/" + m_language.getCode() + "/resServer_IN.xml";
		// Unlike the two GUI resource classes, this passes false as the last argument to loadFile.
		UiMessageConstants.loadFile(path, m_resources, null, false);
	}

	/**
	 * Get resource value by code.
	 * 
	 * @param code
	 * @return value, or _code if not exists
	 */
	public String getResource(String code) {
		// Lookups are lowercased, so keys in resServer_IN.xml only match in lowercase. The "_"
		// fallback also shows the lowercased code.
		code = EnhancedString.lower(code);
		String result = m_resources.get(code);
		if (result == null) {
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
