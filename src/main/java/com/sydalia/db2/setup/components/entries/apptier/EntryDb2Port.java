/*
 * Supplies db2-port for the chosen instance. getValue builds a lookup name from the db2-instance
 * parameter and scans the EntryDb2Db2Instance detection results for it. When none matches, it
 * falls back to the base class value. Edits to the value are allowed.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class EntryDb2Port extends CollectionEntryDetectOneField
{

public EntryDb2Port(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);

	this.addScope("db2-instance");
	this.addScope("collector-server-machine-name");
}

@Override
protected String getRequiredField() throws PssInternalException
{
	return "db2-port";
}

@Override
protected String getValue() throws PssInternalException
{
	EntryDb2Db2Instance entry;
	String instanceName;
	String detectedPort;

	entry = (EntryDb2Db2Instance)this.getEntries().getFirstEntryByClass(EntryDb2Db2Instance.class);

	LinkedList<ScriptResult> scriptResult = entry.getScriptResult();
	instanceName = this.getParameters().getParameterValue("db2-instance", true);
	// For instance "inst1" the lookup name is "inst1/db2-port"; results for other instances or
	// other fields are skipped.
	detectedPort = instanceName +"/" + this.getRequiredField();

	for (ScriptResult scriptResultItem : scriptResult)
	{
		if (scriptResultItem instanceof ScriptResultDetect)
		{
			ScriptResultDetect detect;

			detect = (ScriptResultDetect)scriptResultItem;

			if (detect.getDetectedName().equals(detectedPort))
			{
				// The first match wins, so any later result with the same name is ignored.
				return detect.getDetectedValue();
			}
		}
	}

	return super.getValue();
}

@Override
protected boolean isAllowEditChange() throws PssInternalException
{
	return true;
}

}
