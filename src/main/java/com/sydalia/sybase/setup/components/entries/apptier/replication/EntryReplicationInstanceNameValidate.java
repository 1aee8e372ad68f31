/*
 * Validates the replication instance name: the base class's checks run first, and then the
 * instance-name parameter is rejected if it contains any of a fixed set of characters.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class EntryReplicationInstanceNameValidate extends EntryInstanceNameValidate 
{

	public EntryReplicationInstanceNameValidate(SetupProcess p_setupProcess) throws PssInternalException 
	{
		super(p_setupProcess);
	}

	@Override
	protected void execute() throws PssInternalException 
	{
		super.execute();
		
		String instanceName = getParameters().getParameterValue("instance-name", true);
		// Rejected are /, :, ?, <, >, | and one fixed escaped sequence. For example, rep/01 throws
		// an InfraException built from getUiValidationErrorMessage, while rep01 passes. If
		// super.execute throws, this check is never reached.
		if ((instanceName.indexOf("/")!=-1) || (instanceName.indexOf(":")!=-1) || (instanceName.indexOf("?")!=-1)||(instanceName.indexOf("\u00ef\u00bf\u00bd")!=-1) || (instanceName.indexOf("<")!=-1) || (instanceName.indexOf(">")!=-1) || (instanceName.indexOf("|")!=-1))
		{
			throw new InfraException (getUiValidationErrorMessage());
		}
	}
	
	@Override
	protected UiMessage getUiValidationErrorMessage() 
	{
		return new UiMessage (17669);
	}
}
