/*
 * Single-field detector entry for instance-name, and unlike the config-file and directory entries
 * its isAllowEditChange returns false.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTuxedoInstanceName extends CollectionEntryDetectOneField
{
	public EntryTuxedoInstanceName(SetupProcess parent) throws PssInternalException
	{
		super(parent);
	}

	@Override
	protected boolean isAllowEditChange()
	{
		return false;
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		// EntryTuxedoVerifyInstance lists this same parameter among its scopes.
		return "instance-name";
	}
}
