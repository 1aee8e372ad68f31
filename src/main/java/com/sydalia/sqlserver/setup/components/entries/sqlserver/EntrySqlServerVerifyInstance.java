/*
 * Verifies a SQL Server instance by running the "sq-verify-instance" collection script on the
 * collector database server, then stores the instance's server machine name and version as
 * parameters. The scope check adds credential parameters according to the chosen authentication
 * mode and whether OS authentication is needed. runScript builds the script input in a fixed line
 * order, and execute hands its results to extricateResults. When the script did not need to run,
 * the server name comes from existing parameters and the version is a fixed value. The server name
 * is finally resolved through ServerLocator against the proxy.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.infra.setup.core.server.ServerLocator;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;
import com.sydalia.sqlserver.setup.components.types.authentication.SqlServerAuthenticationNt;
import com.sydalia.sqlserver.setup.components.types.authentication.SqlServerAuthenticationSql;

import java.util.LinkedList;

public class EntrySqlServerVerifyInstance extends CollectionEntryVerifierNoResponse {

	public EntrySqlServerVerifyInstance(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess, null);
		addScope("detected-proxy-id");
		addScope("instance-name");
		addScope("collector-server-machine-name");
		addScope("sqlserver-authentication");

	}

	@Override
	protected boolean isScopeExist(boolean mandatory) throws PssInternalException {
		// Remove existing scopes
		removeScope("sqlserver-i3-user");
		// Removing these scopes first stops credential scopes added by an earlier call from
		// lingering after the authentication choice changes.
		removeScope("sqlserver-i3-encrypted-password");
		removeScope("os-user");
		removeScope("os-domain");
		removeScope("os-encrypted-password");

		// The first base check makes sure "sqlserver-authentication" exists before it is read as
		// mandatory just below.
		if (!super.isScopeExist(mandatory)) {
			return false;
		}

		String authentication = getParameters().getParameterValue("sqlserver-authentication", true);
		// Only SQL authentication needs the SQL user and encrypted password in scope.
		if ((new SqlServerAuthenticationSql()).equals(authentication)) {
			addScope("sqlserver-i3-user");
			addScope("sqlserver-i3-encrypted-password");
		}

		SetupProcessTierSqlServer process = (SetupProcessTierSqlServer) getSetupProcess();
		if (process.isOsAuthenticationRequired(false)) {
			addScope("os-user");
			addScope("os-domain");
			addScope("os-encrypted-password");
		}

		// Re-checked so that the credential scopes added above are now required too.
		return super.isScopeExist(mandatory);
	}

	/**
	 * Static and taking the process directly, so a caller can run the verification without an
	 * entry instance. The input lines are added in a fixed order, so their sequence matters.
	 */
	public static Script runScript(SetupProcess setupProcess) throws PssInternalException {
		SetupProcessTierSqlServer process = (SetupProcessTierSqlServer) setupProcess;
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);

		// For example, a collector machine "host1" gives the first line
		// "\instances\sql-server\host1".
		input.addLineWithoutValue("\\instances\\sql-server\\"
				+ process.getParameters().getParameterValue("collector-server-machine-name", true));

		input.addLineWithoutValue(process.getParameters().getParameterValue("instance-name", true));

		input.addLine("authentication",
				process.getParameters().getParameterValue("sqlserver-authentication", true));

		String authentication = process.getParameters().getParameterValue("sqlserver-authentication", true);
		// With NT authentication, the username and clear-password lines are added without values.
		// Otherwise the SQL user and the stored encrypted password are passed.
		if ((new SqlServerAuthenticationNt()).equals(authentication)) {
			input.addLineWithoutValue("username");
			input.addLineWithoutValue(Parameters.getClearParameterName("sqlserver-i3-encrypted-password"));
		} else {
			input.addLine("username",
					process.getParameters().getParameterValue("sqlserver-i3-user", true));

			input.addLineDirect("sqlserver-i3-encrypted-password", process);
		}

		// When OS authentication is not required, the three OS lines are still sent with empty
		// values, the password under its clear parameter name.
		if (process.isOsAuthenticationRequired(false)) {
			input.addLineDirect("os-user", process);
			input.addLineDirect("os-domain", process);
			input.addLineDirect("os-encrypted-password", process);

		} else {
			input.addLine("os-user", "");
			input.addLine("os-domain", "");
			input.addLine(Parameters.getClearParameterName("os-encrypted-password"), "");
		}

		// These two result paths name the values the script is asked to report back.
		input.addLineWithoutValue("/products/i3fp/install/properties/result/instance-server");

		input.addLineWithoutValue("/products/i3fp/install/properties/result/instance-version");

		input.addLine("ischeckversion", "true");

		// The script runs against the collector's database server. The returned Script lets
		// callers read the results and whether a run was required.
		ScriptCollection script = new ScriptCollection(process, "sq-verify-instance", input,
				process.getCollectorDbServer());
		script.invoke();

		return script;

	}

	@Override
	protected void execute() throws PssInternalException {
		Script script = runScript(getSetupProcess());
		LinkedList<ScriptResult> scriptResults = script.getScriptResults();

		// isRunScriptRequired decides whether results come from the script or from the parameter
		// fallback.
		extricateResults(scriptResults, script.isRunScriptRequired());
	}

	private void extricateResults(LinkedList<ScriptResult> scriptResults, boolean scriptInvoked)
			throws PssInternalException {
		String detectedInstanceServer = "";
		String detectedInstanceVersion = "";

		if (scriptInvoked) {
			// A required run that returned no result list is an error.
			if (scriptResults == null) {
				throw new InfraException(null, "Unable to verify instance, Script return no response.");
			}

			for (ScriptResult result : scriptResults) {
				if (result instanceof ScriptResultDetect) {
					String name = ((ScriptResultDetect) result).getDetectedName();
					String value = ((ScriptResultDetect) result).getDetectedValue();

					// Only detect results are read, matched by name suffix; a later match
					// overwrites an earlier one. If none match, both values stay empty strings.
					if (name.endsWith("version")) {
						detectedInstanceVersion = value;
					}
					if (name.endsWith("server-name")) {
						detectedInstanceServer = EnhancedString.lower(value);
					}
				}
			}
		} else {
			// Fallback order: an existing instance-server-machine-name first, then the host part
			// of instance-name. For example, "HOST\INST" gives "HOST", lowercased to "host".
			detectedInstanceServer = getParameters().getParameterValue("instance-server-machine-name",
					false);

			if (detectedInstanceServer == null) {
				detectedInstanceServer = getParameters().getParameterValue("instance-name", true);

				int slashPosition = detectedInstanceServer.indexOf('\\');
				if (slashPosition != -1) {
					detectedInstanceServer = detectedInstanceServer.substring(0, slashPosition);
				}
			}
			detectedInstanceServer = EnhancedString.lower(detectedInstanceServer);
			// No script reported a version, so a fixed version value is stored instead.
			detectedInstanceVersion = "9.00.2047.00";
		}

		ServerLocator serverLocator = new ServerLocator(detectedInstanceServer, detectedInstanceServer, 0, true, false,
				true, true, getSetupProcess().getProxy());
		DbServer dbServer = serverLocator.locate();
		// When the locator finds a server, its stored name replaces the lowercased one; otherwise
		// the lowercased name is kept.
		if (dbServer != null) {
			detectedInstanceServer = dbServer.getName();
		}

		Parameter parameter = new Parameter("instance-server-machine-name", detectedInstanceServer);
		// Both results are written with forced defaults, so later entries see the verified values.
		setParameterAndForceDefaults(parameter);

		parameter = new Parameter("sqlserver-version", detectedInstanceVersion);
		setParameterAndForceDefaults(parameter);

	}

}
