/*
 * Detects the "instance-identifier" field with the inherited one-field detector; naming that field
 * is its only customization.
 */
package com.sydalia.infra.cluster.core.install.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInstanceIdentifier extends CollectionEntryDetectOneField
{
	public EntryInstanceIdentifier(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "instance-identifier";
	}
}
