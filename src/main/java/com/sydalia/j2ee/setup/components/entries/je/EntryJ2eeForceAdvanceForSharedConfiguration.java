/*
 * Forces advanced mode when shared configuration is on but the chosen shared configuration
 * instance fails validation by EntryJ2eeSharedConfigurationInstanceValidate. Instead of returning
 * text, getForceAdvancedText throws an InfraException with error number 17726.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryForceAdvanced;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeForceAdvanceForSharedConfiguration extends CollectionEntryForceAdvanced
{
	
	public EntryJ2eeForceAdvanceForSharedConfiguration(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("j2ee-type");
	}
	
	@Override
	protected String getForceAdvancedText() throws PssInternalException
	{
		InfraException exception = new InfraException(null, "set shared configuration");
		exception.setErrorNumber(17726);
		
		throw exception; 
	}

	@Override
	protected boolean isForceAdvancedRequired() throws PssInternalException
	{
		// Treated as false when no value is present, in which case advanced mode is not forced.
		boolean sharedUsed = getFromDefaultsOrParametersAsBooleanWithDefault("j2ee-use-shared-configuration", false);
		if (!sharedUsed)
			return false;
 
		EntryJ2eeSharedConfigurationInstanceValidate entryInstanceValidation = (EntryJ2eeSharedConfigurationInstanceValidate)
				getEntries().getFirstEntryByClass(EntryJ2eeSharedConfigurationInstanceValidate.class);
		// The instance id is a required value parsed as an int; non-numeric text makes
		// Integer.valueOf throw NumberFormatException.
		int sharedConfigurationInstanceId = Integer.valueOf(getFromDefaultsOrParameters("j2ee-shared-configuration-instance-id", true));
		if (entryInstanceValidation.isValidInstance(EntryJ2eeSharedConfigurationInstance.getSharedConfigurationInstance(sharedConfigurationInstanceId, getSetupProcess().getProxy())))
			return false;
			
		return true;
	}
}
