/*
 * Single-field entry for db2-sap-default-application-server. It defaults to an empty string and is
 * always enabled. EntryDb2SapSyntax requires it to be non-empty only when install-sap-inter-point
 * is true.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2SapApplicationServer extends CollectionEntryDetectOneField
{

public EntryDb2SapApplicationServer(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);
}

@Override
protected String getRequiredField() throws PssInternalException
{
	return "db2-sap-default-application-server";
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
