/*
 * Single-field detector entry for the tuxedo-config-file parameter, and isAllowEditChange returns
 * true so the value can be edited.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTuxedoConfigFile extends CollectionEntryDetectOneField
{
	public EntryTuxedoConfigFile(SetupProcess parent) throws PssInternalException
	{
		super(parent);
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		// EntryTuxedoServer maps the detected configFile value into this parameter name.
		return "tuxedo-config-file";
	}

	@Override
	protected boolean isAllowEditChange()
	{
		return true;
	}
}
