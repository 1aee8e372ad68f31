/*
 * Single-field detector entry for the tuxedo-directory parameter, and isAllowEditChange returns
 * true so the value can be edited.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTuxedoDirectory extends CollectionEntryDetectOneField
{
	public EntryTuxedoDirectory(SetupProcess parent) throws PssInternalException
	{
		super(parent);
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		// EntryTuxedoServer maps the detected homeDir value into this parameter name.
		return "tuxedo-directory";
	}

	@Override
	protected boolean isAllowEditChange()
	{
		return true;
	}
}
