/*
 * Adds collector-server handling to a tier setup process. The collector server is named by a
 * parameter and resolved to a server record on demand. It also receives its own group of
 * collection entries, followed by verify and syntax entries. On parameter load, it finds the
 * instance by server, technology and name and records the id of the proxy that instance belongs
 * to.
 */
package com.sydalia.infra.setup.core.process;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.entries.tier.EntryTierServerVerify;
import com.sydalia.infra.setup.components.entries.tier.EntryTierSyntaxMandatoryCollectorServer;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class SetupProcessTierWithCollector extends SetupProcessTier
{
	/**
	 * Parameter key for the collector server's machine name. Subclasses such as
	 * SetupProcessTierRemote may fill it while loading parameters.
	 */
	public final static String PARAMETER_SERVER_COLLECTOR = "collector-server-machine-name";
	public static final String PARAMETER_ADDON_NETWORK = "install-network";
	public static final String PARAMETER_ADDON_ALERT_CUSTOMIZED = "install-alerts-customized";

	public String getCollectorServerName() throws PssInternalException
	{
		return getParameters().getParameterValue(PARAMETER_SERVER_COLLECTOR, true);
	}

	public DbServer getCollectorDbServer() throws PssInternalException
	{
		// The name is resolved through the current proxy on every call; the resulting record is
		// not kept on this object.
		return DbServer.loadByProxyAndName(getProxy(), getCollectorServerName(), true, true);
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		// Server entries are generated for the collector-server parameter, and the tier verify and
		// mandatory-syntax entries are appended after them.
		entries.addEntries(SetupProcessServer.getCollectionEntries(this, PARAMETER_SERVER_COLLECTOR, null));
		entries.addEntry(new EntryTierServerVerify(this));
		entries.addEntry(new EntryTierSyntaxMandatoryCollectorServer(this));
		return entries;
	}

	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		// The instance server, technology and name come from parameters loaded by the superclass,
		// so super.loadSelfParameters must run first. The detected proxy id is then taken from the
		// instance found.
		DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(getInstanceDbServer(), getInstanceTechnology(), getInstanceName(), true, true);
		getParameters().setParameter("detected-proxy-id", dbInstance.getProxy().getId());
	}
}
