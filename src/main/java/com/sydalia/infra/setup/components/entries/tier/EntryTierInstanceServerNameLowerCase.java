/*
 * Normalises "instance-server-machine-name" to lower case and writes the result back as both the
 * parameter and a forced default. It runs at VALUES_BYPASS_SERVER priority.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class EntryTierInstanceServerNameLowerCase extends CollectionEntryNoResponse
{
	public EntryTierInstanceServerNameLowerCase(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		addScope("instance-server-machine-name");
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		String instanceServerName = getParameters().getParameterValue("instance-server-machine-name", true);
		// For example, "SrvA01" becomes "srva01", so the stored value has one casing whatever the
		// input was.
		instanceServerName = EnhancedString.lower(instanceServerName);
		
		// Forcing the defaults as well as the parameter leaves both holding the lower-cased name
		// rather than the original input.
		setParameterAndForceDefaults(new Parameter("instance-server-machine-name", instanceServerName));  
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.VALUES_BYPASS_SERVER;
	}	
}
