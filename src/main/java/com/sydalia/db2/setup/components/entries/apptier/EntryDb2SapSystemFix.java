/*
 * Upper-cases db2-sap-system-name at VALUES_BYPASS priority and writes the value back only when it
 * changes. It is never mandatory. During simulation, setDone calls are dropped, so the entry is
 * not marked done.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class EntryDb2SapSystemFix extends CollectionEntryNoResponse
{

public EntryDb2SapSystemFix(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);

	this.addScope("db2-sap-system-name");
}

@Override
protected CollectionEntryPriority getPriority() throws PssInternalException
{
	return CollectionEntryPriority.VALUES_BYPASS;
}

@Override
protected void execute() throws PssInternalException
{
	String name;
	String upper;

	name = this.getParameters().getParameterValue("db2-sap-system-name", true);
	upper = EnhancedString.upper(name);

	// A value already in upper case, e.g. "PRD", returns without forcing defaults; "prd" is
	// rewritten as "PRD".
	if (name.equals(upper))
	{
		return;
	}

	this.setParameterAndForceDefaults("db2-sap-system-name", upper);
}

@Override
protected boolean isMandatory() throws PssInternalException
{
	return false;
}

@Override
public void setDone(boolean done, boolean simulate)
{
	if (simulate)
	{
		return;
	}
	super.setDone(done, simulate);
}
}
