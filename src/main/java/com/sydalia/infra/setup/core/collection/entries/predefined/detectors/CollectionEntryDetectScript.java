/*
 * Detector that runs a subclass-supplied script and formats its results into the detected section
 * using the connections, with a hook for adjusting results in between.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class CollectionEntryDetectScript extends CollectionEntryDetect
{
	
	public CollectionEntryDetectScript(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	protected abstract Script getScript() throws PssInternalException;
	
	@Override
	protected Element getDetectedSection() throws PssInternalException
	{
		Script  script = getScript();
		// A null script means nothing detected, and the script is not run.
		if (script == null)
		{
			return null;
		}
		// The expected time is zeroed before invoke on every detection run.
		script.setExpectedTimeSeconds(0);
		script.invoke();
		changeScriptResults(script);
		return UiResponseFormatter.getDetectedResponse(script, getConnections());
	}
	
	/**
	 * Runs after the script and before formatting, so overrides see and may alter the raw results.
	 */
	protected void changeScriptResults(Script  script) throws PssInternalException{
		// DO NOTHING
	}
	
}
