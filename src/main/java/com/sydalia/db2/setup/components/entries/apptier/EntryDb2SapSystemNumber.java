package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Single-field entry for db2-sap-system-number, always enabled, with an empty default.
 * EntryDb2SapSyntax requires an integer only when SAP is on, and EntryDb2SapValidate sends it as
 * the system-number line.
 */
public class EntryDb2SapSystemNumber extends CollectionEntryDetectOneField
{

public EntryDb2SapSystemNumber(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);
}

@Override
protected String getRequiredField() throws PssInternalException
{
	return "db2-sap-system-number";
}

@Override
protected void handleDefaults() throws PssInternalException
{
	this.getDefaults().setDefaultValue(getRequiredField(), "");
}

@Override
protected boolean isEnabled() throws PssInternalException
{
	return true;
}

}
