/*
 * Variant of the replication detection entry for processes that need OS authentication. It adds
 * the OS user, password and domain to the scope, sends their stored values to the script and
 * always sends true for connect-to-pw. When OS authentication is not required, execute does
 * nothing, so no rssd parameters are written and the instance name is not refreshed.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.services.core.setup.InterfaceSetupProcessWithOsAuthetication;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryReplicationDetectDbWithOs extends EntryReplicationDetectDb 
{

	public EntryReplicationDetectDbWithOs(SetupProcess p_setupProcess)throws PssInternalException 
	{
		super(p_setupProcess);
	}

		
	@Override
	protected boolean isScopeExist(boolean p_isSilent) throws PssInternalException 
	{
		// The base scope is checked first, so the OS fields are added only when the base fields
		// are present and OS authentication is required; the second check then covers the enlarged
		// scope.
		if(!super.isScopeExist(p_isSilent))
		{
			return false;
		}
		
		InterfaceSetupProcessWithOsAuthetication setupProcess = (InterfaceSetupProcessWithOsAuthetication)getSetupProcess();
		
		if(setupProcess.isOsAuthenticationRequired(false))
		{
			addScope("os-user");
			addScope("os-encrypted-password");
			addScope("os-domain");
		}
			
		return super.isScopeExist(p_isSilent);
	}

	@Override
	protected void execute() throws PssInternalException 
	{
		InterfaceSetupProcessWithOsAuthetication setupProcess = (InterfaceSetupProcessWithOsAuthetication)getSetupProcess();
		if(setupProcess.isOsAuthenticationRequired(false))
		{
			super.execute();
		}
	}

	
	@Override
	protected boolean getStdinConnectToPw() throws PssInternalException 
	{		
		return true;
	}

	@Override
	protected void addScriptInputOs(ScriptInput scriptInput) throws PssInternalException 
	{
		// Values come from the stored parameters instead of the base class's empty strings, and
		// the password key is passed as written rather than through getClearParameterName.
		scriptInput.addLineDirect("os-user", getParameters());
		scriptInput.addLineDirect("os-encrypted-password", getParameters());
		scriptInput.addLineDirect("os-domain", getParameters());		
	}
}
