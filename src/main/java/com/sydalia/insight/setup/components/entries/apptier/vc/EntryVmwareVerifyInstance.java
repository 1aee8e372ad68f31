/*
 * Verification entry that sends the VMware instance connection settings to the is-vc-verify
 * script. execute looks up the server named by collector-server-machine-name and builds a
 * ScriptInput from a fixed server type plus host, port, user and encrypted password taken from the
 * setup process. It then runs the script against that server's database server. The scope lists
 * every parameter the input reads, plus detected-proxy-id.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareVerifyInstance extends CollectionEntryVerifierNoResponse {

	/**
	 * Fixed vendor code sent as the vmware-center-server-type line of the script input.
	 */
	public static final String SERVER_TYPE_VENDOR_VMWARE = "10";

	public EntryVmwareVerifyInstance(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess, null);
		// Scope lists each parameter that execute reads, plus detected-proxy-id.
		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
		addScope("instance-server-machine-name");
		addScope("vmware-center-port");
		addScope("vmware-center-user");
		addScope("vmware-center-encrypted-password");
	}

	@Override
	protected void execute() throws PssInternalException {
		// The server returned by this lookup is the one whose database server runs the script.
		Server collectorServer = getSetupProcess().getServers().getServerByParameter("collector-server-machine-name", true);

		ScriptInput input = new ScriptInput();
		// Auto input is switched off before any lines are added; the input is built from the five
		// explicit lines below.
		input.setAutoInput(false);
		input.addLine("vmware-center-server-type", SERVER_TYPE_VENDOR_VMWARE);
		// addLineDirect takes each value from the setup process under the same key, unlike addLine
		// above, which supplies a literal value.
		input.addLineDirect("instance-server-machine-name", getSetupProcess());
		input.addLineDirect("vmware-center-port", getSetupProcess());
		input.addLineDirect("vmware-center-user", getSetupProcess());
		input.addLineDirect("vmware-center-encrypted-password", getSetupProcess());

		// Runs on the collector's database server, not on the instance host being verified.
		runScript(getSetupProcess(), "is-vc-verify", input, collectorServer.getDbServer());
	}
}
