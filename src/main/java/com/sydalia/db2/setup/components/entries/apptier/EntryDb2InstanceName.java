/*
 * A one-field detection entry for the instance-name parameter; the base class does the detection,
 * and this class only names the field.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2InstanceName extends CollectionEntryDetectOneField
{

	public EntryDb2InstanceName(SetupProcess process) throws PssInternalException 
	{
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException 
	{
		return "instance-name";
	}

}
