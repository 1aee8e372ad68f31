/*
 * Runs the collector verify script for the chosen process and type against the collector database
 * server. It skips the check for web instances in edit mode. The script receives the collector's
 * installation folder, the process name, the type and the setup mode code.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.dotnet.setup.components.processes.SetupProcessTierDotNet;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDotNetVerifyCollector extends CollectionEntryVerifierNoResponse
{

	public EntryDotNetVerifyCollector(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, null);
		
		this.addScope("detected-proxy-id");
		this.addScope("collector-server-machine-name");
		this.addScope("process-name");
		this.addScope("type");
		
	}

	@Override
	protected void execute() throws PssInternalException
	{
		SetupProcessTierDotNet process = (SetupProcessTierDotNet)getSetupProcess();
		SetupMode setupMode = process.getMode();
		
		// The type is compared with the literal web, and instanceof also matches subclasses of
		// SetupModeEdit. A web instance outside edit mode is still verified.
		if(setupMode instanceof SetupModeEdit &&
		   getParameters().getParameterValue("type", true).equals("web"))
		{
			// Verification is skipped for web instances in edit mode
			return;
		}

		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);
		scriptInput.addLine("home-dir", process.getCollectorDbServer().getInstallationFolder());
		scriptInput.addLine("process-name", getParameters().getParameterValue("process-name", true));
		scriptInput.addLine("type", getParameters().getParameterValue("type", true));
		scriptInput.addLine("install-mode", setupMode.getCode());
		
		// Unlike detection, this script targets the collector database server rather than the
		// instance one, and its home-dir comes from that same server.
		ScriptCollection communicationTest = new ScriptCollection(this.getSetupProcess(), "dn-col-verify", scriptInput, process.getCollectorDbServer());
		// Passes false as the second flag, where the detect script passes true for both.
		communicationTest.setOldStdoutFormat(true, false);		
		communicationTest.invoke();
	}

}
