/*
 * Collects the instance type and sets its default from the detection results: web when any web
 * instance was detected, otherwise general.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.dotnet.setup.components.types.DotNetInstanceType;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDotNetDetectType extends CollectionEntryDetectOneField
{
	public EntryDotNetDetectType(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "type";
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException
	{
		// Needs an EntryDotNetDetectInstances among the same entries, and reads its web rowset as
		// it stands at the moment defaults are handled.
		EntryDotNetDetectInstances detectEntry = (EntryDotNetDetectInstances)getEntries().getFirstEntryByClass(EntryDotNetDetectInstances.class);
		
		// Only the web count is checked, so one web row with three general rows still gives web.
		if(detectEntry.getWebDetectedInstances().getChildren().size() > 0)
		{
			this.getDefaults().setDefaultValue("type", DotNetInstanceType.WEB.toString());
		}
		else
		{
			this.getDefaults().setDefaultValue("type", DotNetInstanceType.GENERAL.toString());
		}
	}	

}
