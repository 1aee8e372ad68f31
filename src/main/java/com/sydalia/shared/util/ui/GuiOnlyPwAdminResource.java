package com.sydalia.shared.util.ui;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

/**
 * This class corresponds to UiMessageConstants and has a compatible interface, but it is to be used ONLY by the
 * Admin GUI for getting the PW resources. It pulls those resources directly from the resServer_PW.xml file.
 */
public class GuiOnlyPwAdminResource {

	private static volatile GuiOnlyPwAdminResource m_instance;
	private Hashtable<String, String> m_resources;

	public static GuiOnlyPwAdminResource getInstance() throws PssInternalException {
		// The instance is built on first use and kept until clearCache.
		if(m_instance == null) {
			m_instance = new GuiOnlyPwAdminResource();
		}
		return m_instance;
	}
	
	/**
	 * C'tor - gets resources of the default language.
	 * 
	 * @throws PssInternalException
	 */
	private GuiOnlyPwAdminResource() throws PssInternalException {
		m_resources = new Hashtable<String, String>();
		// NOTE: path is relative to the working directory.
		String path = "./products/gui/website/webapps/i3/Admin/language/" + new UiLanguage().getCode() + "/resServer_PW.xml";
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
			// A missing code shows as "_" plus the code instead of null.
			result = "_" + code;
		}
		return result;
	}

	public static void clearCache() {
		// The next getInstance call rereads the resource file.
		m_instance = null;
	}
}
