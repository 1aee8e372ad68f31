/*
 * Checks a chosen recovered instance id before the install goes on, re-running when the instance
 * name, server or id changes. It enforces the permission strictly, then looks up the proxy's
 * instance that currently carries that translated id. The id is accepted when no instance holds
 * it, or when the holder is the unmonitored instance with this exact identity. Any other holder
 * raises error 17708.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierRecoveredInstanceIdValidate extends CollectionEntryNoResponse
{
	public EntryTierRecoveredInstanceIdValidate(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("instance-name");
		SetupProcessTier processAppTier = (SetupProcessTier)process;
		addScope(processAppTier.getInstanceServerNameParameterName());
		addScope("recovered-instance-id");
	}
	
	@Override
	protected boolean isMandatory() throws PssInternalException
	{
		return false;
	}

	/**
	 * Returns null when recovery is explicitly disabled (a missing flag counts as enabled) or when
	 * no id is set; otherwise it returns the chosen id.
	 */
	public static Integer getRecoveredInstanceId(Parameters parameters) throws PssInternalException
	{
		if (!parameters.getParameterValueAsBooleanWithDefault("recovered-instance-id-enabled", true)) return null;
		
		return parameters.getParameterValueAsInteger("recovered-instance-id", false);
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		Integer proxyInstanceId = getRecoveredInstanceId(getParameters());
		if (proxyInstanceId == null) return;

		// security
		EntryTierRecoveredInstanceEnabled.hasPermissions(getParameters(), true);
		
		DbProxy dbProxy = getSetupProcess().getProxy();
		
		DbInstance dbInstance = DbInstance.loadByProxyAndTranslatedId(dbProxy, proxyInstanceId, false);
		// Null means no instance currently holds the id, so it is free to reuse.
		if (dbInstance == null) return; // deleted
		
		if (isAutoRecoverForUnmonitored(dbInstance)) return;
		
		InfraException e = new InfraException(17708, "delete the instance before using recovered id");
		e.setParameter("technology-code", dbInstance.getTechnologyCode());
		e.setParameter("instance-id", dbInstance.getId());
		e.setParameter("recovered-instance-id", proxyInstanceId.intValue());
		// The error names both the holder and the request. For example, requested id 42 held by
		// instance 7 yields instance-id 7 and recovered-instance-id 42, plus the holder's
		// technology.
		throw e;
		
	}
	
	/**
	 * True only for an unmonitored instance whose server name, instance name and technology all
	 * equal the process's, the same identity getRecoveredUnmonitored looks up.
	 */
	private boolean isAutoRecoverForUnmonitored(DbInstance dbInstance) throws PssInternalException
	{
		if (dbInstance.getMonitored()) return false;
		
		// unmonitored instance with the same identity
		SetupProcessTier process = (SetupProcessTier)getSetupProcess();
		
		if (!dbInstance.getServer().getName().equals(process.getInstanceServerName())) return false;
		
		if (!dbInstance.getName().equals(process.getInstanceName())) return false;
		
		if (!dbInstance.getTechnologyCode().equals(process.getInstanceTechnology())) return false;
		
		return true;
	}
}
