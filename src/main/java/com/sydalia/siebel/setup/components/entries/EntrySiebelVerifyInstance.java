/*
 * Checks the entered Siebel connection details by running a script on the collector DB server.
 * execute builds an input from the subclass's lines followed by the username, password, gateway
 * server and path, all read from the setup parameters, then invokes the script; no result is read
 * back here. The scopes added for those four parameters match the values the script consumes.
 */
package com.sydalia.siebel.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

public abstract class EntrySiebelVerifyInstance extends CollectionEntryVerifierNoResponse
{
	public EntrySiebelVerifyInstance(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess,null);

		addScope("collector-server-machine-name");
		addScope(SetupProcessTierSiebel.PARAMETER_SIEBEL_USER);
		addScope(SetupProcessTierSiebel.PARAMETER_SIEBEL_ENCRYPTED_PASSWORD);
		addScope(SetupProcessTierSiebel.PARAMETER_SIEBEL_GATEWAY_SERVER);
		addScope(SetupProcessTierSiebel.PARAMETER_SIEBEL_PATH);
	}
	
	protected abstract void setAdditionalInputLines(ScriptInput scriptInput) throws PssInternalException;
	protected abstract String getServiceIdForScript();
	protected abstract boolean supportNewScriptStdoutFormat();
	
	@Override
	protected void execute() throws PssInternalException
	{
		SetupProcessTierSiebel process = (SetupProcessTierSiebel) getSetupProcess();

		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false); // do not add input lines automatically
		// Subclass lines go first, so they always precede the four fixed lines.
		setAdditionalInputLines(scriptInput);
		scriptInput.addLine("username", getParameters().getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_USER,true));
		// The password is added with addPasswordLine, unlike the other three values.
		scriptInput.addPasswordLine("password", getParameters().getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_ENCRYPTED_PASSWORD,true));
		scriptInput.addLine("gateway-server", getParameters().getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_GATEWAY_SERVER,true));
		scriptInput.addLine("path", getParameters().getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_PATH,true));
		
		ScriptCollection script = new ScriptCollection(process, getServiceIdForScript(), scriptInput ,process.getCollectorDbServer());

		// Same switch as in EntrySiebelGetSystemDetails: the old format is set only when the
		// subclass does not support the new one.
		if (!supportNewScriptStdoutFormat())
			script.setOldStdoutFormat(true,true);
		
		script.invoke();
	}
}
