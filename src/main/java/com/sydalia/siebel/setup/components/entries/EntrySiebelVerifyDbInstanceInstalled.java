/*
 * Checks the chosen database instance against Siebel. execute reads the database-instance-name
 * parameter, lets the subclass resolve it to a DbInstance, and hands the result to
 * InterPointInstance.verifyInterpointAllowed.
 */
package com.sydalia.siebel.setup.components.entries;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

public abstract class EntrySiebelVerifyDbInstanceInstalled extends CollectionEntryNoResponse
{
	/**
	 * Resolves the name read in execute into an instance; how a name maps to an instance is left
	 * to the subclass.
	 */
	public abstract DbInstance getDatabaseInstance(String dbInstanceName) throws PssInternalException;

	public EntrySiebelVerifyDbInstanceInstalled(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);

		addScope(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME);
	}

	@Override
	protected void execute() throws PssInternalException
	{
		// verifies that the selected database instance may be connected to Siebel

		String dbInstanceName = getParameters().getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME,true);
		DbInstance dbInstance = getDatabaseInstance(dbInstanceName);
		// Uses the verify call, not the isInterpointAllowed filter that EntrySiebelGetDatabases
		// uses to skip instances in its list.
		InterPointInstance.verifyInterpointAllowed(dbInstance,RegisteredProductInfrastructure.TECHNOLOGY_SIEBEL);
	}
}
