/*
 * Collects the application-pool field through the generic one-field detector entry, naming the
 * field and overriding the value hook.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDotNetApplicationPool extends CollectionEntryDetectOneField
{
	public EntryDotNetApplicationPool(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	/**
	 * Key of the parameter this entry handles.
	 */
	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "application-pool";
	}

	@Override
	protected String getValue() throws PssInternalException
	{
		return "";
	}
}
