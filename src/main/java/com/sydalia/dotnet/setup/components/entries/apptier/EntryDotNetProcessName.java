/*
 * Collects the process-name field and lets it be edited only when the instance type is general.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.dotnet.setup.components.types.DotNetInstanceType;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDotNetProcessName extends CollectionEntryDetectOneField
{	
	public EntryDotNetProcessName(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "process-name";
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException
	{
		// Any other type value, including web, an empty value or an unknown code, returns false.
		String type = this.getParameters().getParameterValue("type", true);
		if(DotNetInstanceType.GENERAL.equals(type))
		{
			return true;
		}
		
		return false;
	}
}
