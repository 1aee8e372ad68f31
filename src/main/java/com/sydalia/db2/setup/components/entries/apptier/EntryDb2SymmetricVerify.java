/*
 * Verifies symmetric-api-path by running ud-verify-emc on the collector DB server, under
 * verify-advanced, only when install-storage is true. isMandatory and execute test the same flag.
 * The path parameter is passed as the script's single path line.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.db2.setup.components.processes.SetupProcessTierDb2;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2SymmetricVerify extends CollectionEntryVerifierNoResponse
{
public EntryDb2SymmetricVerify(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess, "verify-advanced");

	this.addScope("install-storage");
	this.addScope("symmetric-api-path");
}

@Override
public boolean isMandatory() throws PssInternalException
{
	/**
	 * Returns whether or not we should validate depend on UI
	 */
	if (!super.isMandatory())
	{
		return false;
	}

	// The entry is mandatory only when the base class agrees and install-storage is true.
	if (this.getParameters().getParameterValueAsBoolean("install-storage", true))
	{
		return true;
	}

	return false;
}

@Override
protected void execute() throws PssInternalException
{
	if (!this.getParameters().getParameterValueAsBoolean("install-storage", true))
	{
		return;
	}

	SetupProcessTierDb2 setupProcess;
	ScriptInput scriptInput;

	// The cast to SetupProcessTierDb2 provides getCollectorDbServer, the server the script runs
	// on.
	setupProcess = (SetupProcessTierDb2)this.getSetupProcess();

	scriptInput = new ScriptInput();
	scriptInput.addLine("path", this.getParameters().getParameterValue("symmetric-api-path", true));

	runScript(this.getSetupProcess(),"ud-verify-emc", scriptInput, setupProcess.getCollectorDbServer());
}

}
