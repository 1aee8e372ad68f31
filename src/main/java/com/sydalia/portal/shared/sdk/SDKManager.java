package com.sydalia.portal.shared.sdk;

import com.sydalia.portal.shared.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Reads the SDK files of the portlets: webapps/&lt;portlet webapp&gt;/sdk/&lt;adapter&gt;/&lt;portlet
 * name&gt;.xml under the Tomcat home. Each file is read once; every call gets its own copy of the
 * XML, so callers may change it.
 */
public class SDKManager
{
	private static final Logger m_loggerSDKManager = Logger.getLogger(SDKManager.class.getName());

	private static final String ABS_WEBAPPS_PATH = System.getProperty("catalina.home") + "/webapps/";

	private static final Map<String, Element> m_sdkCache = new HashMap<String, Element>();

	/**
	 * @param strPortletName name of the portlet (portlet.xml)
	 * @param strContextName name of the portlet webapp
	 * @param strWsName name of the adapter the portlet reads from
	 * @return the SDK; its init XML is null if the file cannot be read
	 */
	public static SDKObject getSDKObject(String strPortletName, String strContextName, String strWsName)
	{
		String strPath = ABS_WEBAPPS_PATH + strContextName + "/sdk/" + strWsName + "/" + strPortletName + ".xml";
		Element root;
		synchronized (m_sdkCache) {
			root = m_sdkCache.get(strPath);
			if (root == null && new File(strPath).isFile()) {
				root = Util.getXmlElementFromFile(strPath);
				if (root != null) {
					m_sdkCache.put(strPath, root);
				}
			}
		}
		if (root == null) {
			m_loggerSDKManager.error("SDK file not found - " + strPath);
			return new SDKObject(null);
		}
		return new SDKObject((Element) root.clone());
	}
}
