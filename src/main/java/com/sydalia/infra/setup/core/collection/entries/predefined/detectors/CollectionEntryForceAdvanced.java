/*
 * One-field detector for "force-advanced" that detects no value. Its default is set to
 * getForceAdvancedText when isForceAdvancedRequired is true, or to an empty string otherwise.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class CollectionEntryForceAdvanced extends CollectionEntryDetectOneField
{

	public CollectionEntryForceAdvanced(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	} 
	
	protected abstract String getForceAdvancedText() throws PssInternalException;
	
	protected abstract boolean isForceAdvancedRequired() throws PssInternalException;
	
	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "force-advanced";
	}
	
	@Override
	protected final String getValue() throws PssInternalException {
		// Final null, so getRowset yields no rowset and this entry never detects a value.
		return null;
	}
	
	@Override
	final protected void handleDefaults() throws PssInternalException
	{
		// The default is always written, so an earlier text is cleared to empty when no longer
		// required.
		String text = "";
		if (isForceAdvancedRequired())
		{
			text = getForceAdvancedText();
		}
		getDefaults().setDefaultValue(getRequiredField(), text);
	}
}
