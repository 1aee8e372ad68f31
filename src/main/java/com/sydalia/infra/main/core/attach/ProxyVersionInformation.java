/*
 * Captures what an attaching proxy must report: the main server version and the updates that block
 * attaching. It also validates such a report received as XML. The no-argument constructor reads
 * the local values. The Element constructor parses a report and rejects it if the version is below
 * a fixed minimum or above the local main version, or if any listed update is unknown or not
 * installed on every proxy server. toXml and the Element constructor use the same version-info
 * layout.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class ProxyVersionInformation
{
	private final static String ROOT="version-info";
	private final static String I3_VERSION="i3-version";
	
	private UpdateVersion m_version;
	private UpdatesIds m_proxyUpdates=new UpdatesIds();
	
	public ProxyVersionInformation() throws PssInternalException
	{
		ServersVersions serversVersions=UpdatesCache.getServersVersions(false);
		m_version=serversVersions.getMainServerVersion();

		// The blocking updates are taken from KnownUpdates rather than from the installed state.
		m_proxyUpdates=KnownUpdates.getInstance().getBlockAttachUpdates();
	}
	
	public ProxyVersionInformation(Element p) throws PssInternalException
	{
		// Accepts either the version-info element or a parent that contains it.
		if (!p.getName().equals(ROOT))
		{
			p=p.getChild(ROOT);
		}
		
		String version=XmlUtility.getChildTextMandatory(p,I3_VERSION);
		m_version=new UpdateVersion(version);
		// The version checks run before the updates are parsed, so a version error is reported
		// even if the update list is also invalid.
		validateNotTooLow();
		validateNotHigher();
		
		// The update IDs are read from the same element that holds the version.
		m_proxyUpdates=new UpdatesIds(p);
		validateUpdates();
	}
	
	public Element toXml() throws PssInternalException
	{
		Element p=new Element(ROOT);
		
			Element versionElement=new Element(I3_VERSION);
			versionElement.setText(m_version.toString());
		p.addContent(versionElement);

		p.addContent(m_proxyUpdates.toXml());
		
		return p;
	}

	private void validateUpdates() throws PssInternalException
	{
		KnownUpdates knownUpdates=KnownUpdates.getInstance();
		UpdatesIds updates=new UpdatesIds();
		
		// Every offending ID is collected before throwing, so one exception lists them all. For
		// example, with IDs u1 and u2, where u1 is unknown and u2 is installed everywhere, only u1
		// is reported.
		for (UpdateId updateId : m_proxyUpdates)
		{
			Update update=knownUpdates.getUpdate(updateId,false);
			if (update==null || update.isInstalledOnAllProxysServers()==false)
			{
				updates.add(updateId);
			}
		}
		
		if (updates.size()==0)
		{
			return; // OK
		}
		InfraException e=new InfraException(null,"cannot attach since update installation is required");
		e.setErrorNumber(11723);
		e.setParameter("updates",(new EnhancedSet(updates)).toNiceString());
		throw e;		
	}

	private void validateNotHigher() throws PssInternalException
	{
		// Equal versions pass; only a main version lower than the proxy's is rejected.
		UpdateVersion mainVersion=UpdatesCache.getServersVersions(false).getMainServerVersion();
		if (mainVersion.isLowerThan(m_version))
		{
			InfraException e=new InfraException(null,"cannot attach to higher version");
			e.setErrorNumber(11722);
			e.setParameter("main-version",mainVersion.toString());
			e.setParameter("proxy-version",m_version.toString());
			throw e;
		}
	}

	private void validateNotTooLow() throws PssInternalException
	{
		// Versions equal to this minimum are accepted.
		UpdateVersion minVersion=new UpdateVersion("9.6.3.000");
		if (m_version.isLowerThan(minVersion))
		{
			InfraException e=new InfraException(null,"not supported for attach to this version");
			e.setErrorNumber(11757);
			e.setParameter("proxy-version",m_version.toString());
			e.setParameter("required-version",minVersion.toString());
			throw e;
		}
	}
	
	public UpdateVersion getVersion()
	{
		return m_version;
	}
}
