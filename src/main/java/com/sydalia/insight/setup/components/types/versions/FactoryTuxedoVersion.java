/*
 * Reads the supported Tuxedo version codes once from the Insight product's "apptiers" registry
 * tree into a static map shared by every instance. It then serves them sorted, as plain codes, or
 * one at a time by code.
 */
package com.sydalia.insight.setup.components.types.versions;

import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.types.TechnologyCodeTuxedo;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class FactoryTuxedoVersion
{
	private static HashMap<String, TuxedoVersion> m_allVersions = null;
	
	public FactoryTuxedoVersion() throws PssInternalException
	{
		// Every construction after the first returns here at once and reuses the map.
		if (m_allVersions != null)
		{
			return;
		}
		
		m_allVersions = new HashMap<String, TuxedoVersion>();
		
		// The registry path runs from "apptiers" to the child named by the Tuxedo technology code,
		// then to "supported-tuxedo-versions".
		Element tuxedoElement = SetupRegistrySettings.getInstance().getProductTree(RegisteredProductInsight.PRODUCT_CODE, "apptiers").getChild(new TechnologyCodeTuxedo().getCode());
		Element supportedVersionsElement = tuxedoElement.getChild("supported-tuxedo-versions");
		
		for (Iterator<?> iter = supportedVersionsElement.getChildren("tuxedo-version").iterator(); iter.hasNext();)
		{
			Element curVer = (Element) iter.next();
			// The "code" child text of each "tuxedo-version" element becomes both the map key and
			// the version's code; a repeated code replaces the earlier entry.
			String code = curVer.getChildText("code");
			m_allVersions.put(code, new TuxedoVersion(code));
		}
	}
	
	
	public LinkedList<TuxedoVersion> getAllVersions()
	{
		// return sorted linked list 
		LinkedList<TuxedoVersion> versions = new LinkedList<TuxedoVersion>();
		versions.addAll(m_allVersions.values());
		// Sorts with TuxedoVersion.compareTo, which compares code strings, so "12.1" comes before
		// "8.1".
		Collections.sort(versions);
		return versions;
	}

	public LinkedList<String> getAllVersionsCodes()
	{
		LinkedList<String> versions = new LinkedList<String>();
		// Unlike getAllVersions, this list follows HashMap iteration order and is not sorted.
		for (TuxedoVersion ver : m_allVersions.values())
		{
			versions.add(ver.getCode());
		}
		
		return versions;
	}
	

	public TuxedoVersion getVersion(String versionCode) throws PssInternalException
	{
		// Returns null for a code that was not listed in the registry.
		return m_allVersions.get(versionCode);
	}
		
}
