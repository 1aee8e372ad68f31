package com.sydalia.portal.shared;

import com.liferay.portal.kernel.language.LanguageUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.portlet.PortletConfig;
import javax.portlet.PortletRequest;

import org.apache.log4j.Logger;

/**
 * Localized texts for the portlets. A text that is not found is returned as its key, so callers
 * can tell a missing text by comparing the result with the key.
 */
public class Resource
{
	private static final Logger m_loggerResource = Logger.getLogger(Resource.class.getName());

	/** Bundle of the portlet webapp; null for the general (portal wide) resource. */
	private ResourceBundle m_bundle;

	/** Texts read from a properties file; null unless built from a file. */
	private Properties m_properties;

	/** Locale of the request, used for the portal wide texts. */
	private Locale m_locale;

	/**
	 * General resource: the portal wide language texts for the locale of the request.
	 */
	public Resource(PortletRequest request)
	{
		m_locale = request.getLocale();
	}

	/**
	 * Webapp resource: the resource bundle of the portlet for the locale of the request.
	 */
	public Resource(PortletRequest request, PortletConfig portletConfig)
	{
		m_locale = request.getLocale();
		m_bundle = portletConfig.getResourceBundle(m_locale);
	}

	/**
	 * Resource read from a properties file, used outside the portal (e.g. the upgrade tool).
	 * If the file cannot be read every key is returned as is.
	 */
	public Resource(String strPropertiesFilePath)
	{
		m_locale = Locale.getDefault();
		m_properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(strPropertiesFilePath);
			m_properties.load(in);
		} catch (Exception e) {
			m_loggerResource.error("Failed to load resource file " + strPropertiesFilePath, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * @return the text of the key, or the key itself if there is none
	 */
	public String get(String strKey)
	{
		if (strKey == null) {
			return null;
		}
		String strValue = null;
		try {
			if (m_properties != null) {
				strValue = m_properties.getProperty(strKey);
			} else if (m_bundle != null) {
				strValue = m_bundle.getString(strKey);
			} else {
				strValue = LanguageUtil.get(m_locale, strKey);
			}
		} catch (MissingResourceException e) {
			strValue = null;
		}
		return strValue == null ? strKey : strValue;
	}

	/**
	 * @return the text of the key with {0}, {1}... replaced by the arguments
	 */
	public String get(String strKey, Object[] arguments)
	{
		String strPattern = get(strKey);
		try {
			return MessageFormat.format(strPattern, arguments);
		} catch (IllegalArgumentException e) {
			return strPattern;
		}
	}

	/**
	 * @return the locale the texts are given in
	 */
	public Locale getLocale()
	{
		return m_locale;
	}
}
