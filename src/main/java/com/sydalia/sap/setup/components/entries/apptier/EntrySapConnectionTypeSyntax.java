/*
 * Clears the logon group whenever the selected connection type is custom application, and returns
 * no response of its own. Its scope lists "sap-connection-type", the only parameter it reads.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.types.SapConnectionType;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapConnectionTypeSyntax extends CollectionEntryNoResponse 
{

	public EntrySapConnectionTypeSyntax(SetupProcess p_setupProcess) throws PssInternalException {
		super(p_setupProcess);
		addScope("sap-connection-type");
	}

	@Override
	protected void execute() throws PssInternalException 
	{
		// The constant is the receiver, so a null value simply fails the test. Any type other than
		// custom application returns with sap-logon-group untouched.
		if (!SapConnectionType.CUSTOM_APPLICATION.equals(getParameters().getParameterValue("sap-connection-type", true)))
			return;
		// a custom application connection uses no logon group, so clear it
		setParameterAndForceDefaults("sap-logon-group", ""); 

	}

}
