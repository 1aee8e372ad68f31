/*
 * Provides symmetric-api-path and is always enabled. When install-storage is true, it seeds the
 * default with a path found by running ud-detect-emc on the collector DB server; with
 * install-storage false, no default is set here. EntryDb2SymmetricVerify checks the path only when
 * install-storage is true.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2SymmetricApiPath extends CollectionEntryDetectOneField
{
public EntryDb2SymmetricApiPath(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);
}

@Override
protected String getRequiredField() throws PssInternalException
{
	return "symmetric-api-path";
}

@Override
protected void handleDefaults() throws PssInternalException
{
	if (this.getFromDefaultsOrParametersAsBoolean("install-storage", true))
	{
		this.getDefaults().setDefaultValue(getRequiredField(), getDetectedPath());
	}
}

private String getDetectedPath() throws PssInternalException
{
	SetupProcessTierWithCollector setupProcess;
	setupProcess = (SetupProcessTierWithCollector)this.getSetupProcess();
	ScriptInput inputs = new ScriptInput();

	inputs.setAutoInput(false);
	// Automatic input is off and one line without a value is added, so the script receives just
	// this results path.
	inputs.addLineWithoutValue("/products/i3fp/install/properties/results/");

	ScriptCollection script;

	script = new ScriptCollection(setupProcess, "ud-detect-emc", inputs, setupProcess.getCollectorDbServer());
	script.setOptionalDetection(true);
	script.invoke();

	// An empty result list gives an empty default path instead of failing on getFirst.
	if (script.getScriptResults().size() == 0)
	{
		return "";
	}

	ScriptResultDetect detect;
	// Only the first result is used, cast to ScriptResultDetect; any further results are ignored.
	detect = (ScriptResultDetect)script.getScriptResults().getFirst();

	return detect.getDetectedValue();
}

@Override
protected boolean isEnabled() throws PssInternalException
{
	// NOTE: runs always
	return true;
}
}
