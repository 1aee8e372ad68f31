/*
 * Asks the installer service once, at construction, for the upgrade applications and caches each
 * environment's high and low version strings, keyed by its proxy-side id. Lookups afterwards read
 * only these two maps, so they see a snapshot taken at construction that is never refreshed.
 */
package com.sydalia.shared.util.upgrade;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;

import org.jdom.Element;

public class UpgradeApplicationsProxy
{
 	private HashMap<Integer,String> m_versionHigh;
 	private HashMap<Integer,String> m_versionLow;

	public UpgradeApplicationsProxy() throws PssInternalException
	{
 		m_versionHigh = new HashMap<Integer, String>();
 		m_versionLow = new HashMap<Integer, String>();
 		
 		Requestor requestor = new Requestor("in-installer-online");
 		requestor.addRequest("get-upgrade-applications");
 		requestor.sendRequests();
 		Element response = requestor.getFirstResponse();
 		analyzeResponse(response);
	}

	private void analyzeResponse(Element response) throws PssInternalException
	{
 		Element applications = XmlUtility.getChildMandatory(response, "environments");
 		// Each environment feeds both maps; if two environments share an id, the later one's
 		// versions overwrite the earlier one's in each map.
 		for (Element application: XmlUtility.getChildren(applications, "environment"))
 		{
 			update(application, "TPM_VERSION", m_versionHigh);
 			update(application, "TPM_VERSION_LOW", m_versionLow);
 		}
	}
	
 	private void update(Element application, String elementName, HashMap<Integer,String> versions) throws PssInternalException
 	{
 		int id = XmlUtility.getChildTextMandatoryAsInt(application, "ENV_ID_IN_PROXY");
		String version = XmlUtility.getChildTextMandatory(application, elementName);
		versions.put(id, version);
	}

 	public String getApplicationVersion(int applicationIdInProxy) throws PssInternalException
 	{
 		return getVersion(m_versionHigh, applicationIdInProxy);
 	}

 	public String getApplicationVersionLow(int applicationIdInProxy) throws PssInternalException
 	{
 		return getVersion(m_versionLow, applicationIdInProxy);
 	}
 	
 	private String getVersion(HashMap<Integer,String> versions, int applicationIdInProxy) throws PssInternalException
 	{
 		// A missing id is reported as an InfraException instead of returning null; for example,
 		// asking for 7 when only ids 1 and 3 came back throws with the text proxy's application id
 		// 7 not found.
 		String version = versions.get(applicationIdInProxy);
 		if (version == null)
 			throw new InfraException(null, "proxy's application id " + applicationIdInProxy + " not found");
 			
 		return version;
 	}
}
