/*
 * Builds the table of instance ids that a new install can take over, and may preselect one.
 * buildTable lists either the single unmonitored instance matching the process's server,
 * technology and name, or else every deleted instance from RecoveredInstances. Each row is keyed
 * by its translated id and displayed as "name (server)". handleDefaults fills defaults for both
 * this field and the enable flag, but only when the registry setting "auto-recover-instance-id" is
 * on and nothing was supplied. The static getRecoveredUnmonitored is shared with the enabled
 * entry.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierRecoveredInstanceId extends CollectionEntryDetectTable
{
	public EntryTierRecoveredInstanceId(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("detected-proxy-id"); // to reset if proxy changed
		
		// setup conditions
		addScope("setup-mode");
		addScope("instance-name");
		SetupProcessTier processAppTier = (SetupProcessTier)process;
		// The server parameter name comes from the tier process, so this scope follows whichever
		// parameter that process uses for the instance server.
		addScope(processAppTier.getInstanceServerNameParameterName());
		
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "recovered-instance-id";
	}

	@Override
	protected void buildTable() throws PssInternalException
	{
		// The column names are set before the permission check, so a user without permission still
		// gets a table with its value and display columns, just with no rows.
		setNames(getRequiredField(), getRequiredField() + "-display");
		if (!EntryTierRecoveredInstanceEnabled.hasPermissions(getParameters(), false)) return;

		// unmonitored instance
		SetupProcessTier process = (SetupProcessTier)getSetupProcess();
		DbInstance unmonitored = EntryTierRecoveredInstanceId.getRecoveredUnmonitored(process);
		if (unmonitored != null)
		{
			// For example, instance "ORA1" on server "host1" gives a row valued with its
			// translated id and displayed as "ORA1 (host1)". The display uses the process's names,
			// which equal the instance's because it was looked up by them.
			addRow(Integer.toString(unmonitored.getTranslatedId()), process.getInstanceName() + " (" + process.getInstanceServerName() + ")");
			// When the unmonitored match exists it is the only row, and deleted instances are not
			// listed beside it.
			return;
		}
		
		// all deleted instances
		RecoveredInstances instances = new RecoveredInstances(getSetupProcess());
		while (instances.skipToNext())
		{
			int instanceId = instances.getCurrentInstanceId();
			String instanceName = instances.getCurrentInstanceName();
			String instanceServerName = instances.getCurrentInstanceServer();
			addRow(Integer.toString(instanceId), instanceName + " (" + instanceServerName + ")");
		}
	}

	/**
	 * Looks up the server by proxy and name, then the instance by server, technology and name. It
	 * returns null when either is absent or when the instance is monitored, so a non-null result
	 * is always an unmonitored instance with this exact identity.
	 */
	public static DbInstance getRecoveredUnmonitored(SetupProcessTier process) throws PssInternalException
	{
		DbServer server = DbServer.loadByProxyAndName
				(process.getProxy(), process.getInstanceServerName(), true, false);
		if (server == null) return null;
		
		DbInstance instance = DbInstance.loadByServerTechnologyAndName
				(server, process.getInstanceTechnology(), process.getInstanceName(), true, false);
		if (instance == null) return null;
		
		if (instance.getMonitored()) return null;
		
		// unmonitored instance with the same identity
		return instance;
	}
	
	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		if (!getSetupProcess().getMode().equals(FactorySetupMode.INSTALL)) return false;
		
		if (!EntryTierRecoveredInstanceEnabled.hasPermissions(getParameters(), false)) return false;
		
		// instances exist ?
		if (!new RecoveredInstances(getSetupProcess()).skipToNext()) return false;
		
		return true;
	}

	@Override
	protected void handleDefaults() throws PssInternalException
	{
    	if (!getSetupProcess().getMode().equals(FactorySetupMode.INSTALL)) return;
		
		if (!EntryTierRecoveredInstanceEnabled.hasPermissions(getParameters(), false)) return;
		
		// only if no value was passed
		// and no defaults already set
		if ((getParameters().getParameter("recovered-instance-id", false) != null) ||
				(getDefaults().getParameter("recovered-instance-id") != null))
		{
			return;
		}
		
		SetupProcessTier process = (SetupProcessTier)getSetupProcess();
		String instanceName = process.getInstanceName();
		String instanceServer = process.getInstanceServerName();
		DbProxy dbProxy = process.getProxy();
		Integer recoveredId = getAutoRecoveredId(dbProxy, instanceName, instanceServer, process.getInstanceTechnology());
		// Null when the auto-recover setting is off or when getTranslation finds no id for this
		// identity; no defaults are set in either case.
		if (recoveredId == null) return;
		
		Parameter userEnableRecoverySettings = getDefaults().getParameter("recovered-instance-id-enabled");
		// Both defaults are set only when no default for the enable flag exists. If one was set
		// elsewhere, it is kept and the id default stays unset too.
		if (userEnableRecoverySettings == null)
		{
			getDefaults().setDefaultValue("recovered-instance-id-enabled", true);
			getDefaults().setDefaultValue("recovered-instance-id", recoveredId.intValue());
		}
	}

	/**
	 * Returns null without touching the database when the registry setting
	 * "auto-recover-instance-id" is off. Otherwise it returns whatever DbInstance.getTranslation
	 * gives for this proxy, name, server and technology.
	 */
	public static Integer getAutoRecoveredId(DbProxy dbProxy, String instanceName,
			String instanceServer, TechnologyCode technology) throws PssInternalException 
	{
		if (!SetupRegistrySettings.getInstance().getSettingBoolean("auto-recover-instance-id")) return null;
		
		return DbInstance.getTranslation(dbProxy, instanceName, instanceServer, technology, false);
	}
}
