/*
 * Verifies a replication-server instance by running the rs-verify-instance script against the
 * collector's database server, then records the rssd instance, database and version. execute
 * builds the script input from six scoped parameters plus the OS connection lines and runs the
 * script. It then either parses the detection results or, when the script reports that running is
 * not required, writes fixed literal values. In both cases it then refreshes the instance name
 * from parameters and defaults. addScriptInputOs and getStdinConnectToPw are the hooks
 * EntryReplicationDetectDbWithOs overrides to send real OS credentials.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import java.util.Iterator;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.services.core.setup.InterfaceSetupProcessWithOsAuthetication;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.processes.SetupProcessTierReplication;

public class EntryReplicationDetectDb extends CollectionEntryVerifierNoResponse 
{

	public EntryReplicationDetectDb(SetupProcess p_setupProcess) throws PssInternalException 
	{
		super(p_setupProcess, null);
		
		// These six scoped parameters are the same ones getScriptInput later reads into the script
		// input.
		addScope("sybase-replication-server-instance-name");
		addScope("instance-server-machine-name");
		addScope("sybase-replication-server-port");
		addScope("sybase-replication-server-i3-user");
		addScope("sybase-replication-server-i3-encrypted-password");
		addScope("sybase-replication-server-sql-ini-path");
	}
	
	private Script getScript() throws PssInternalException 
	{
		ScriptInput input = getScriptInput();
		// The cast requires the running process to be a SetupProcessTierReplication, whose
		// collector database server is the script's target; any other process type throws a
		// ClassCastException here.
		SetupProcessTierReplication setupProcess = (SetupProcessTierReplication)getSetupProcess();
		ScriptCollection script = runScript(getSetupProcess(), "rs-verify-instance", input, setupProcess.getCollectorDbServer());
		
		return script;
	}

	private ScriptInput getScriptInput() throws PssInternalException 
	{
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		input.addLine("rs-host", getParameters().getParameterValue("instance-server-machine-name", true));
		input.addLine("rs-instance", getParameters().getParameterValue("sybase-replication-server-instance-name", true));
		input.addLine("rs-port", getParameters().getParameterValue("sybase-replication-server-port", true));
		input.addLine("rs-user", getParameters().getParameterValue("sybase-replication-server-i3-user", true));
		input.addLine("rs-encrypted-password", getParameters().getParameterValue("sybase-replication-server-i3-encrypted-password", true));
		input.addLine("rs-interface-file", getParameters().getParameterValue("sybase-replication-server-sql-ini-path", true));
		
		//	OS
		input.addLine("connect-to-pw", getStdinConnectToPw());
		addScriptInputOs(input);
		
		return input;
	}
	
	protected void addScriptInputOs(ScriptInput scriptInput) throws PssInternalException 
	{
		// Without OS authentication the three OS lines are still sent, each with an empty value.
		// The password key goes through Parameters.getClearParameterName instead of being used as
		// written.
		scriptInput.addLine("os-user", "");
		scriptInput.addLine(Parameters.getClearParameterName("os-encrypted-password"), "");
		scriptInput.addLine("os-domain", "");
	}

	protected boolean getStdinConnectToPw() throws PssInternalException 
	{
		InterfaceSetupProcessWithOsAuthetication setupProcess = (InterfaceSetupProcessWithOsAuthetication)getSetupProcess();
		// The result is negated: if OS authentication is required the method returns false, and if
		// it is not required it returns true.
		boolean res = !setupProcess.isOsAuthenticationRequired(false);
		
		return res;
	}

	@Override
	protected void execute() throws PssInternalException 
	{
		Script script = getScript();
		
		// isRunScriptRequired decides whether there are real detection results to read. Otherwise
		// the three rssd parameters still receive fixed literal values, so entries that read them,
		// such as EntryReplicationRssdDatabase, find a value either way.
		if(script.isRunScriptRequired())
		{
			getDetectionReal(script);
		}
		else
		{
			getDetectionDummy();
		}
		
		// renew instance names
		SetupProcessTierRemote.setInstanceName(getParameters(), getDefaults(), "sybase-replication-server-instance-name");
	}

	private void getDetectionDummy() throws PssInternalException 
	{
		getParameters().setParameter("sybase-replication-server-rssd-instance", "rssd-instance");
		getParameters().setParameter("sybase-replication-server-rssd-database", "rssd-db");
		getParameters().setParameter("sybase-replication-server-rssd-version", "rssd-version");
	}

	private void getDetectionReal(Script script) throws PssInternalException 
	{
		// Each result must be a ScriptResultDetect, or the cast throws. Names are matched by
		// suffix, in the order rssd-instance, rssd-database, version. For example, a result named
		// rs-rssd-database sets sybase-replication-server-rssd-database to its detected value.
		// Names matching no suffix are ignored, and when a suffix repeats, the last value wins.
		Iterator<ScriptResult> it = script.getScriptResults().iterator();
		
		while(it.hasNext())
		{
			ScriptResultDetect res = (ScriptResultDetect)it.next();
			
			if(res.getDetectedName().endsWith("rssd-instance"))
			{
				getParameters().setParameter("sybase-replication-server-rssd-instance", res.getDetectedValue());
			}
			else if(res.getDetectedName().endsWith("rssd-database"))
			{
				getParameters().setParameter("sybase-replication-server-rssd-database", res.getDetectedValue());
			}
			else if(res.getDetectedName().endsWith("version"))
			{
				getParameters().setParameter("sybase-replication-server-rssd-version", res.getDetectedValue());
			}
		}
	}

}
