/*
 * Verifies the replication server's RSSD database by running the "rs-verify-rssd" script on the
 * collector's database server. The constructor registers the RSSD parameters as this entry's
 * scope. execute builds the script input from collected parameter values and runs the script, and
 * no response is collected from it.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.processes.SetupProcessTierReplication;

public class EntryReplicationVerifyDatabase extends CollectionEntryVerifierNoResponse {

	public EntryReplicationVerifyDatabase(SetupProcess process) throws PssInternalException {

		super(process, null);

		// These five parameters form the entry's scope; getInput also reads the rssd-i3-user
		// parameter, which is not registered here.
		addScope("sybase-replication-server-rssd-instance");
		addScope("sybase-replication-server-rssd-database");
		addScope("sybase-replication-server-rssd-host");
		addScope("sybase-replication-server-rssd-port");
		addScope("sybase-replication-server-rssd-encrypted-password");
	}

	private ScriptInput getInput() throws PssInternalException {

		ScriptInput input = new ScriptInput();

		// Auto input is switched off, so the script gets the lines set explicitly below.
		input.setAutoInput(false);
			
		// Each value is read under its full parameter name and sent under a short key, e.g.
		// sybase-replication-server-rssd-host goes out as rssd-host.
		input.addLine("rssd-host", getParameters().getParameterValue("sybase-replication-server-rssd-host", true));
		input.addLine("rssd-instance", getParameters().getParameterValue("sybase-replication-server-rssd-instance", true));
		input.addLine("rssd-port", getParameters().getParameterValue("sybase-replication-server-rssd-port", true));
		input.addLine("rssd-database", getParameters().getParameterValue("sybase-replication-server-rssd-database", true));
		input.addLine("rssd-user", getParameters().getParameterValue("sybase-replication-server-rssd-i3-user", true));
		// The encrypted password is passed with addLineDirect under its own parameter name, not as
		// a value read here.
		input.addLineDirect("sybase-replication-server-rssd-encrypted-password", getParameters());

		return(input);
	}
	
	@Override
	protected void execute() throws PssInternalException {
		
		// The cast requires the running process to be a SetupProcessTierReplication, otherwise a
		// ClassCastException is thrown before any script runs.
		SetupProcessTierReplication process =
			(SetupProcessTierReplication) getSetupProcess();
		
		runScript(getSetupProcess(), "rs-verify-rssd", getInput(), process.getCollectorDbServer());
	}
}
