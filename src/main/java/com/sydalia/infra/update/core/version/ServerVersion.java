/*
 * Tracks one server's infrastructure version, update and status as known update installations are
 * replayed onto it. The constructor seeds it from a database installation as up to date with no
 * update. update() then moves it forward, and it ignores entries older than the current version or
 * not meant for it. The resulting state is exposed as parameters for list and XML output, and as a
 * ServerUpdatePair whose status can be recomputed against a chosen version.
 */
package com.sydalia.infra.update.core.version;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.server.ServerStatus;
import com.sydalia.infra.update.core.server.ServerUpdatePair;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;

import java.io.PrintStream;

import org.jdom.Element;

public class ServerVersion implements InterfaceObjectWithParameters
{
	public static final String VERSION = "version";
	public static final String UPDATE = "update";
	public static final String STATUS_CODE = "status-code";
	public static final String STATUS_DESCRIPTION = "status-text";
	public static final String FAILED = "failed";
	public static final String NAME = "name";
	public static final String PROXY_ALIAS = "proxy";
	public static final String ID = "id";

	private UpdateVersion m_version;
	private Update m_update;
	private ServerStatus m_status;
	private boolean m_failed;

	private DbServer m_server;
	private long m_updateTime;
	
	/**
	 * Starts as up to date and not failed, with no update, so a server that no known update
	 * touches keeps its installed version and counts as needing no action.
	 */
	public ServerVersion(UpdateVersion version, DbInstallation dbInstallation) throws PssInternalException 
	{
		m_server = dbInstallation.getServer();
		m_updateTime = dbInstallation.getUpdateTime();
		m_version = version;

		m_update = null;
		m_status = ServerStatus.UP_TO_DATE_STAGING;
		m_failed = false;
	}
	
	/**
	 * Entries must arrive from oldest to newest, because the version only moves forward and each
	 * later entry is checked against the version the earlier ones left.
	 */
	public void update(ServerUpdatePair newerEntry) throws PssInternalException
	{
		// Once a failed entry is recorded, a later entry replaces it only if that entry is itself
		// up to date or failed.
		if ((m_failed) && (newerEntry.getStatus().isUpToDate() == false) && (newerEntry.isFailed() == false))
		{
			// ignore older non-up-to-date same server
			return;
		}
		
		UpdateVersion newerUpdateVersion = newerEntry.getUpdate().getManifest().getVersions().getI3UpgradeVersion();
		if (m_version.isHigherThan(newerUpdateVersion))
		{
			// ignore updates that are older than current version
			return;
		}
		
		// An update whose version list does not cover the current version leaves every field as it
		// was.
		if (newerEntry.getUpdate().getManifest().getVersions().appliesTo(m_version) == false)
		{
			return;
		}
		
		m_update = newerEntry.getUpdate();
		m_status = newerEntry.getStatus();
		m_failed = newerEntry.isFailed();			
		m_updateTime = newerEntry.getUpdateTime();
		
		// A pending status keeps the old version and records only the update and status, so a
		// server with an unapplied update still reports what it actually runs.
		if ((newerEntry.getStatus().isUpToDate()) || (newerEntry.isFailed()))
		{
			// up to date
			m_version = newerUpdateVersion;
		}
	}
	
	public UpdateVersion getVersion() {
		return m_version;
	}

	public void print(PrintStream out, UiLanguage language) throws PssInternalException
	{
		XmlPrinter serverVersionPrinter = new XmlPrinter(toXml(language));
		serverVersionPrinter.print(out);
	}
	
	public Parameters getParameters(Object configuration) throws PssInternalException
	{
		// The configuration object must be a UiLanguage, otherwise the cast throws
		// ClassCastException.
		UiLanguage language = (UiLanguage) configuration;
		Parameters parameters = new Parameters();
		parameters.setParameter(STATUS_DESCRIPTION, m_status.getResourceText(language));
		parameters.setParameter(FAILED, m_failed);
		parameters.setParameter(ID, m_server.getId());
        parameters.setParameter(NAME, m_server.getName());
        parameters.setParameter(PROXY_ALIAS, m_server.getProxy().getAlias());
        parameters.setParameter(STATUS_CODE, m_status);
        // A server with no update gets an empty string here, so every row carries the same
        // parameter set.
        if (m_update == null)
		    parameters.setParameter(UPDATE, "");
        else
		    parameters.setParameter(UPDATE, m_update.getId().toString());
        parameters.setParameter(VERSION, m_version.toString());
		return parameters;
	}

	public Element toXml(UiLanguage language) throws PssInternalException
	{
		return ParametersXml.toXml(getParameters(language), "row", XmlSyntax.ROWSET);
	}
	
	public boolean isActionRequired() throws PssInternalException
	{
		if (m_status.isUpToDate()) return false;
		return true;
	}

	public ServerStatus getStatus()
	{
		return m_status;
	}

	public DbServer getServer()
	{
		return m_server;
	}

	public Update getUpdate()
	{
		return m_update;
	}

	public String toString()
	{
		try
		{
			return m_server.getName() + " version("+ m_version + ") update(" + m_update + ") status(" + m_status + ") failed(" + m_failed +")";
		}
		catch (Exception e)
		{
			// If any part of the full description throws, it falls back to the bare server id.
			return Integer.toString(m_server.getId());
		}
	}

	public void setStatus(ServerStatus status) 
	{
		m_status = status;
	}

	public ServerUpdatePair toServerUpdatePair(String relatedVersion) throws PssInternalException 
	{
		ServerUpdatePair pair = new ServerUpdatePair(getServer(), getStatus(), getUpdate(), m_updateTime);
		// With no related version, the pair keeps the status built up by update().
		if (relatedVersion == null) return pair;
		
		UpdateVersion relatedUpdateVersion = new UpdateVersion(relatedVersion);
		// Status is recomputed from the version alone. For example, version 3.2.5 against related
		// 3.2.4 gives 30205 >= 30204, so UP_TO_DATE_STAGING. Against 3.3.0 (30300) it gives
		// APPLY_REQUIRED.
		if (m_version.isHigherOrEqualThan(relatedUpdateVersion))
		{
			pair.setStatus(ServerStatus.UP_TO_DATE_STAGING);
		}
		else
		{
			pair.setStatus(ServerStatus.APPLY_REQUIRED);
		}
		
		return pair;
	}
}
