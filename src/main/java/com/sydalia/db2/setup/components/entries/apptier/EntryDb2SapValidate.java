/*
 * Checks the SAP connection settings by running the ud-sap-verify script, registered under
 * verify-advanced, only when install-sap-inter-point is true. execute gathers the collector server
 * name and the SAP parameters into a ScriptInput. It runs the script against the tier process's
 * instance DB server. isMandatory tests the same flag.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2SapValidate extends CollectionEntryVerifierNoResponse
{

public EntryDb2SapValidate(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess, "verify-advanced");

	this.addScope("install-sap-inter-point");
	this.addScope("db2-sap-default-application-server");
	this.addScope("db2-sap-client-id");
	this.addScope("db2-sap-encrypted-password");
	this.addScope("db2-sap-system-name");
	this.addScope("db2-sap-system-number");
	this.addScope("db2-sap-user");
	this.addScope("detected-proxy-id");
}

@Override
public boolean isMandatory() throws PssInternalException
{
	/**
	 * Returns whether or not we should validate
	 */
	if (!super.isMandatory())
	{
		return false;
	}

	if (this.getParameters().getParameterValueAsBoolean("install-sap-inter-point", true))
	{
		return true;
	}

	return false;
}

@Override
protected void execute() throws PssInternalException
{
	Parameters parameters = this.getParameters();

	SetupProcessTier setupProcess = (SetupProcessTier)this.getSetupProcess();

	if (!parameters.getParameterValueAsBoolean("install-sap-inter-point",true))
	{
		return;
	}

	// The server is found through the collector-server-machine-name parameter, and its full name
	// becomes the db-server line.
	Server dbServer = setupProcess.getServers().getServerByParameter("collector-server-machine-name", true);
	ScriptInput input = new ScriptInput();
	input.addLine("db-server", dbServer.getFullName());
	// db2-sap-system-name feeds both db-instance and system_id, so both carry the upper-cased name
	// after EntryDb2SapSystemFix has run.
	input.addLine("db-instance", parameters.getParameterValue("db2-sap-system-name", true));
	input.addLine("system_id", parameters.getParameterValue("db2-sap-system-name", true));
	input.addLine("default-app-server", parameters.getParameterValue("db2-sap-default-application-server", true));
	input.addLine("system-number", parameters.getParameterValue("db2-sap-system-number", true));
	input.addLine("username", parameters.getParameterValue("db2-sap-user", true));
	// The password goes through addPasswordLine instead of addLine and is passed as its stored
	// encrypted value.
	input.addPasswordLine("password", parameters.getParameterValue("db2-sap-encrypted-password", true));
	input.addLine("client-id", parameters.getParameterValue("db2-sap-client-id", true));

	// The script runs on getInstanceDbServer, while the db-server input names the collector
	// server; the two are looked up separately.
	runScript(getSetupProcess(), "ud-sap-verify", input, setupProcess.getInstanceDbServer());
}

}
