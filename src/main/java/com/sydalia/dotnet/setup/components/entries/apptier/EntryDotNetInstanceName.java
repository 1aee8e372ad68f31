/*
 * Collects the instance-name field through the one-field detector; EntryDotNetDetectInstances
 * connects the detected default-instance-name to this same key.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDotNetInstanceName extends CollectionEntryDetectOneField
{
	public EntryDotNetInstanceName(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "instance-name";
	}
}
