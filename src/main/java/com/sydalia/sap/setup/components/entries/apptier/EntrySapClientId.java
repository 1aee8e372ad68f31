/*
 * Declares the single-field setup entry for "client-id", the field the detecting base class fills,
 * and allows the value to be changed when editing.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapClientId extends CollectionEntryDetectOneField
{
	public EntrySapClientId(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		// The same key is read as the client-id script input line by EntrySapDetectSystem and
		// EntrySapLogonGroupDetectScript.
		return "client-id";
	}
	
    @Override
	protected boolean isAllowEditChange() throws PssInternalException
	{
	    return true;
	}
}
