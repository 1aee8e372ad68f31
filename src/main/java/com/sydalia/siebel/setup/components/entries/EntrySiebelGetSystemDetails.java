/*
 * Runs a detection script on the collector DB server and turns its results into defaults for the
 * instance-name and Siebel path fields. getScript builds the input and the script; execute invokes
 * it, clears both defaults, then copies in the matching detected values. Subclasses choose the
 * script service id, the stdout format and any extra input lines.
 */
package com.sydalia.siebel.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

import java.util.LinkedList;

public abstract class EntrySiebelGetSystemDetails extends CollectionEntryNoResponse
{
	public EntrySiebelGetSystemDetails(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);

		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
		addScope(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME);
	}
	
	protected abstract String getServiceIdForScript();
	protected abstract boolean supportNewScriptStdoutFormat();
	protected abstract void setAdditionalInputLines(ScriptInput scriptInput) throws PssInternalException;
	
	@Override
	@SuppressWarnings("unchecked")
	protected void execute() throws PssInternalException
	{
		ScriptCollection script = getScript();
		script.invoke();
		LinkedList<ScriptResult> results = script.getScriptResults();

    	// Clearing after invoke but before the loop means a run that detects nothing leaves both
    	// defaults empty rather than keeping earlier values. If several results match, the last
    	// one wins.
    	setEmpty();
		for (ScriptResult result : results)
		{
			// Every result is cast to ScriptResultDetect. Matching is by name suffix, so for
			// example any name ending in "path" fills the path default.
			ScriptResultDetect detectionResult = (ScriptResultDetect) result;
			
			if (detectionResult.getDetectedName().endsWith("siebel-enterprise-name"))
			{
				getDefaults().setDefaultValue("instance-name",detectionResult.getDetectedValue());
			}
			
			if (detectionResult.getDetectedName().endsWith("path"))
			{
				getDefaults().setDefaultValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_PATH,detectionResult.getDetectedValue());
			}
		}
	}
	
	private void setEmpty() throws PssInternalException
	{
		getDefaults().setDefaultValue("instance-name","");
		getDefaults().setDefaultValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_PATH,"");
	}

	private ScriptCollection getScript() throws PssInternalException
	{
		SetupProcessTierSiebel process = (SetupProcessTierSiebel) getSetupProcess();
		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false); // do not add input lines automatically
		// The "dummy" line is added before the subclass lines, so it always comes first in the
		// input.
		scriptInput.addLineWithoutValue("dummy");
		setAdditionalInputLines(scriptInput);
		
		ScriptCollection script = new ScriptCollection(process, getServiceIdForScript(), scriptInput ,process.getCollectorDbServer());
		script.setOptionalDetection(true);
		
		if (!supportNewScriptStdoutFormat())
			script.setOldStdoutFormat(true,true);
		
		return script;
	}
}
