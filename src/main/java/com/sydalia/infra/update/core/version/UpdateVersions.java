/*
 * Holds the list of versions an update applies to, or with the ignored flag the list of versions
 * it does not, plus an optional target version for an upgrade. It is read from a manifest's
 * "versions" or "ignored-versions" child and written back to the same shape. appliesTo is the
 * check ServerVersion.update uses to decide whether an update concerns a server.
 */
package com.sydalia.infra.update.core.version;

import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

import org.jdom.Element;

public class UpdateVersions extends LinkedList<UpdateVersion> {
	private static final String ELEMENT_I3_VERSION = "i3-version-upgrade";
	private UpdateVersion m_upgradeToVersion;
	private boolean m_ignored;

	public UpdateVersions(boolean ignored) 
	{
		m_upgradeToVersion = null;
		m_ignored = ignored;
	}

	public UpdateVersions(Element manifest, boolean ignoredVersions) throws PssInternalException {
		m_upgradeToVersion = null;
		m_ignored = ignoredVersions;

		Element versions = manifest.getChild(getElementName());
		// A manifest without the element gives an empty list and no target version.
		if (versions == null) return;
		
		String i3UpgradeToVersion = versions.getAttributeValue(ELEMENT_I3_VERSION);
		if (i3UpgradeToVersion != null) 
		{
			m_upgradeToVersion = new UpdateVersion(i3UpgradeToVersion);
		} 
		
		for (Object child : versions.getChildren()) 
		{
			Element childXml = (Element) child;
			// Every child element's text is parsed, whatever the child's name; a malformed one
			// throws.
			add(new UpdateVersion(childXml.getText()));
		}
	}

	private String getElementName() 
	{
		if (m_ignored) return "ignored-versions";
		return "versions";
	}

	public void setI3UpgradeVersion(UpdateVersion version) 
	{
		m_upgradeToVersion = version;
	}

	public UpdateVersion getI3UpgradeVersion() 
	{
		return m_upgradeToVersion;
	}
	
	public boolean isUpgrade()
	{
	    if (m_upgradeToVersion == null) return false;
	    
	    return true;
	}

	public Element toXml() 
	{
		Element versions = new Element(getElementName());
		if (m_upgradeToVersion != null) {
			versions.setAttribute(ELEMENT_I3_VERSION, m_upgradeToVersion.toString());
		}
		
		for (UpdateVersion version : this) {
			versions.addContent(version.toXml());
		}
		return versions;
	}

	public boolean appliesTo(UpdateVersion version) 
	{
		// An empty normal list applies to every version, while an empty ignored list applies to
		// none.
		if (size() == 0) {
			if (m_ignored == true) return false;
			return true;
		}
		
		// Membership uses UpdateVersion.equals, so "3.02.1" matches "3.2.1".
		if (contains(version)) return true;
		
		return false;
	}
	
	@Override
	public String toString() 
	{
		return new EnhancedList<UpdateVersion>(this).toNiceString();
	}

	public String getCdVersion() 
	{
		// Returns null when no target version was set.
		if (m_upgradeToVersion == null) return null;
		
		return m_upgradeToVersion.toString();
	}
}
