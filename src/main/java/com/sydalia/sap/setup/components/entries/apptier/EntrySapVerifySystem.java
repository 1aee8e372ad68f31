/*
 * Verifies the SAP connection settings by running the "sp-verify-system" script on the focal point
 * server that EntrySapRunOnSapServer selects. executeOnServer builds the script input from eight
 * parameters: system, detected host, routing string, system number, user, password, logon group
 * and client id. These match its scopes, and the password is sent as a password line rather than a
 * plain one.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapVerifySystem extends EntrySapRunOnSapServer {

	public EntrySapVerifySystem(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("sap-system");
		addScope("detected-application-server-host-name");
		addScope("app-rout-string");
		addScope("db-system-number");
		addScope("sap-user");
		addScope("sap-encrypted-password");
		addScope("sap-logon-group");
		addScope("client-id");
	}

	@Override
	protected void executeOnServer(DbServer server) throws PssInternalException {
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		input.addLine("sap-system-name" , getParameters().getParameterValue("sap-system", true));
		input.addLine("default-app-server" , getParameters().getParameterValue("detected-application-server-host-name", true));
		input.addLine("routing-string" , getParameters().getParameterValue("app-rout-string", true));
		input.addLine("system-number" , getParameters().getParameterValue("db-system-number", true));
		input.addLine("username" , getParameters().getParameterValue("sap-user", true));
		input.addPasswordLine("password", getParameters().getParameterValue("sap-encrypted-password", true));
		input.addLine("logon-group", getParameters().getParameterValue("sap-logon-group", true));
		input.addLine("client-id", getParameters().getParameterValue("client-id", true));

		ScriptCollection script = new ScriptCollection(getSetupProcess(),"sp-verify-system", input, server);
		script.setOldStdoutFormat(true, false);
		script.invoke();
	}
	
	@Override
	public void setDone(boolean done, boolean simulate) {
		// a simulated run never marks the verification as done
		if (simulate) {
			return;
		}
		// Real runs still go through the base class, so done also requires that the last execute
		// found a server.
		super.setDone(done, simulate);
	}

}
