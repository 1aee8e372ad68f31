/*
 * Instance-name validation, scoped on is-cluster, that runs the base check only for non-cluster
 * installs.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeInstanceNameValidate extends EntryInstanceNameValidate
{

	public EntryJ2eeInstanceNameValidate(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("is-cluster");
	}

	@Override
	protected void execute() throws PssInternalException
	{
		// is-cluster is read as a required boolean; when true, the whole base validation is
		// skipped.
		boolean isCluster = getParameters().getParameterValueAsBoolean("is-cluster", true);
		if (isCluster)
			return;
		
		super.execute();
	}
}
