/*
 * Single-field entry for db2-sap-encrypted-password, always enabled. Its default is the I3Encrypt
 * encryption of an empty string, not a bare empty string, so the stored value has the same
 * encrypted form that EntryDb2SapValidate passes to addPasswordLine.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2SapPassword extends CollectionEntryDetectOneField
{

public EntryDb2SapPassword(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);
}

@Override
protected String getRequiredField() throws PssInternalException
{
	return "db2-sap-encrypted-password";
}

@Override
protected void handleDefaults() throws PssInternalException
{
	this.getDefaults().setDefaultValue(getRequiredField(), new I3Encrypt().encrypt(""));
}

@Override
protected boolean isEnabled() throws PssInternalException
{
	return true;
}

}
