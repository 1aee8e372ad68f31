/*
 * Extends the collector-aware tier process for setups that record the instance's server separately
 * from the collector server. On parameter load it reads "instance-id", stores the server hosting
 * that instance, and then picks the collector server. An explicitly supplied collector name is
 * used if present; otherwise the server of the first collector-type installation attached to the
 * instance is used. It then loads that server's parameters. The static helpers work in opposite
 * directions on a shared parameter set: setInstanceName joins server and suffix as server\suffix
 * in upper case, and loadInstanceNameSuffix takes the part after the first backslash back out.
 */
package com.sydalia.infra.setup.core.process;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.entries.tier.EntryTierInstanceServerNameLowerCase;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public abstract class SetupProcessTierRemote extends SetupProcessTierWithCollector
{
	/**
	 * Parameter key for the name of the server hosting the instance. It is filled from the
	 * database in loadSelfParameters and read back by setInstanceName.
	 */
	public static final String PARAMETER_SERVER_INSTANCE = "instance-server-machine-name";
	
	/**
	 * Component type used to find the collector installation among the instance's installations
	 * when no collector server name was given.
	 */
	public abstract ComponentInstallationType getCollectorType() throws PssInternalException;
	
	@Override
	public String getInstanceServerNameParameterName() throws PssInternalException
	{
		return PARAMETER_SERVER_INSTANCE;
	}

	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		// The superclass loads first, so its own instance lookup and proxy detection run before
		// the instance-id handling here.
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		Integer instanceId = getParameters().getParameterValueAsInteger("instance-id", false);
		// Without an instance-id there is nothing to resolve, so neither the instance server name
		// nor any collector parameters are filled in.
		if (instanceId == null)
		{
			return;
		}
		DbInstance dbInstance = DbInstance.loadById(instanceId, true);
		// The instance server name is stored before the collector lookup, so it stays set even if
		// that lookup throws.
		getParameters().setParameter(PARAMETER_SERVER_INSTANCE, dbInstance.getServer().getName());
		loadCollectorServerParameters(dbInstance, blockByServerVersion, loadPasswords);
	}

	private void loadCollectorServerParameters(DbInstance dbInstance, boolean blockByServerVersion, LoadPasswords loadPasswords) throws PssInternalException
	{
		ComponentInstallationType type = getCollectorType();
		
		DbServer collector = null;
		// An explicitly supplied collector server name takes precedence; only when it is absent is
		// the collector derived from the instance's installations.
		String serverName = getParameters().getParameterValue(PARAMETER_SERVER_COLLECTOR, false);
		if (serverName == null)
		{
			// take the server of the first collector installation connected to the instance
			for (DbInstanceInstallation connection : dbInstance.getInstanceInstallations(true).filterByComponentType(type))
			{
				collector = connection.getInstallation().getServer();
				// Only the first matching installation is used, since the loop breaks right away.
				// Its server name is written back so later reads of the collector parameter, such
				// as getCollectorServerName, see it.
				getParameters().setParameter(PARAMETER_SERVER_COLLECTOR, collector.getName());
				break;
			}
		}
		else
		{
			collector = DbServer.loadByProxyAndName(getProxy(), serverName, true, true);
		}
		// Reached when no installation of the collector type is attached to the instance, or when
		// the lookup by name produced nothing.
		if (collector == null)
		{
			throw new InfraException(null, "unable to detect " + PARAMETER_SERVER_COLLECTOR);
		}
		// Merges the chosen collector server's own parameters into this process's parameter set,
		// passing the caller's blockByServerVersion and loadPasswords through.
		SetupProcessServer.loadServerParameters(collector, getParameters(), blockByServerVersion, false, loadPasswords);
	}

	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		// Adds the lower-case instance-server-name entry on top of the collector entries built by
		// the superclass.
		entries.addEntry(new EntryTierInstanceServerNameLowerCase(this));
		return entries;
	}
	
	//////////////////////////
	// common instance name //
	//////////////////////////
	
	public static void setInstanceName(Parameters parameters, Defaults defaults, String parameterNameInstanceNameSuffix) throws PssInternalException
	{
		String instanceNameSuffix = parameters.getParameterValue(parameterNameInstanceNameSuffix, true);
		String instanceServerName = parameters.getParameterValue(PARAMETER_SERVER_INSTANCE, true);
		// Example: server "db01" with suffix "sales" yields the instance-name "DB01\SALES". The
		// parameter is stored, and it is also registered as a default value when defaults is
		// non-null.
		String instanceName = instanceServerName  + "\\" + instanceNameSuffix;
		Parameter parameter = new Parameter("instance-name", EnhancedString.upper(instanceName));
		parameters.setParameter(parameter);
		if (defaults != null)
		{
			defaults.setDefaultValue(parameter);
		}
	}

	public static void loadInstanceNameSuffix(Parameters parameters, String parameterNameInstanceNameSuffix) throws PssInternalException
	{
		String instanceName = parameters.getParameterValue("instance-name", false);
		// An existing instance-name takes precedence; only when it is missing is the name read
		// from the instance record found through instance-id.
		if (instanceName ==  null)
		{
			Integer instanceId = parameters.getParameterValueAsInteger("instance-id", true);
			DbInstance dbInstance = DbInstance.loadById(instanceId, true);
			instanceName = dbInstance.getName();
		}
		
		// Everything after the first backslash is the suffix, so "DB01\SALES" gives "SALES". A
		// name with no backslash is stored whole as the suffix.
		int index = instanceName.indexOf("\\");
		if (index == -1)
		{
			parameters.setParameter(parameterNameInstanceNameSuffix, instanceName);
			return;
		}
		String instanceNameSuffix = instanceName.substring(index + 1, instanceName.length());
		parameters.setParameter(parameterNameInstanceNameSuffix, instanceNameSuffix);
	}
}
