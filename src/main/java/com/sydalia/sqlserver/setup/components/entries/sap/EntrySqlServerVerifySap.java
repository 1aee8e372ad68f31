/*
 * Verifies the SAP connection settings by running the sq-verify-sap script against the collector
 * database server. The entry runs only in a SQL Server proxy environment. It is mandatory only
 * when the base verifier requires it and install-sap-inter-point is true. execute packs the six
 * SAP fields into a ScriptInput and passes it to runScript together with the tier process.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;

import org.jdom.Element;

public class EntrySqlServerVerifySap extends CollectionEntryVerifierNoResponse {

	public EntrySqlServerVerifySap(SetupProcess process) throws PssInternalException {
		super(process, "verify-advanced");
		
		addScope("install-sap-inter-point");
		addScope("sqlserver-sap-default-application-server");
		addScope("sqlserver-sap-system-name");
		addScope("sqlserver-sap-system-number");
		addScope("sqlserver-sap-user");
		addScope("sqlserver-sap-encrypted-password");
		addScope("sqlserver-sap-client-id");
		addScope("detected-proxy-id");
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		if (!super.isMandatory())
			return false;
		
		// This is a required read, unlike the with-default read in EntrySqlServerSapSyntax.
		if (getParameters().getParameterValueAsBoolean("install-sap-inter-point", true))
			return true;
		else 
			return false;
	}

	@Override
	public Element invoke() throws PssInternalException {
		ProxyConfiguration configuration = new ProxyConfiguration(getSetupProcess().getProxy());
		// Outside a SQL Server environment, invoke returns null and the script is never run.
		if (!configuration.isSqlServerEnvironment())
			return null;
        return super.invoke();
    }

	@Override
	protected void execute() throws PssInternalException {
		// The cast requires the setup process to be a SetupProcessTierSqlServer; any other process
		// type throws ClassCastException here.
		SetupProcessTierSqlServer process = (SetupProcessTierSqlServer)getSetupProcess();
		Parameters parameters = getParameters();
		
		// When the add-on is declined, there is nothing to verify and no script runs.
		if (!parameters.getParameterValueAsBoolean("install-sap-inter-point", true))
			return;
		
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);		
		// The script keys differ from the parameter names; for example, the system name is sent as
		// system_id.
		input.addLine("system_id", parameters.getParameterValue("sqlserver-sap-system-name", true));
		input.addLine("default-app-server", parameters.getParameterValue("sqlserver-sap-default-application-server", true));
		input.addLine("system-number", parameters.getParameterValue("sqlserver-sap-system-number", true));
		input.addLine("username", parameters.getParameterValue("sqlserver-sap-user", true));
		// The encrypted password goes through addPasswordLine rather than addLine, keeping it
		// apart from the plain lines.
		input.addPasswordLine("password", parameters.getParameterValue("sqlserver-sap-encrypted-password", true));
		input.addLine("client-id", parameters.getParameterValue("sqlserver-sap-client-id", true));
		// The script is run with the tier process and its collector database server as the target.
		runScript(process, "sq-verify-sap", input, process.getCollectorDbServer());
	}
	
}
