/*
 * Verifies monitoring options for non-IIS web servers by running the ww-verify-monitoring-options
 * script on the collector database server. The constructor fixes a scope that includes the
 * configuration file and both install flags. isScopeExist adds the version/application chain when
 * the configured type enables version lists, returning false at the first missing chain value.
 * isMandatory excludes IIS and types with an empty configuration. execute acts only for non-IIS
 * types, passing the chosen options to the script as input lines.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class EntryWebVerifyMonitoringOptions extends CollectionEntryVerifierNoResponse
{
	public EntryWebVerifyMonitoringOptions(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, null);

		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
		addScope("instance-name");
		addScope("web-type");
		addScope("web-configuration-file");
		addScope("install-dynamic-instrumentation");
		addScope("install-filters");
	}

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		// Chain scopes are cleared before being rebuilt, so they track the current version and
		// application choices.
		removeScope("web-application-used-version");
		removeScope("web-application-used");
		removeScope("web-server-version");
		
		Parameters parameters = getParameters();

		String type = parameters.getParameterValue("web-type", false);

		// Without a type, getWebServerType has nothing to resolve, so the entry is not yet
		// applicable.
		if (type == null) return false;

		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(parameters);
		if (webServerType.isVersionListEnabled())
		{
			addScope("web-server-version");

			// A missing version stops the chain before getWebServerVersion is asked for its
			// application list.
			if (parameters.getParameterValue("web-server-version", false) == null) return false;

			// If applications are supported, Checking that necessary parameters exist.
			if (webServerType.getWebServerVersion(parameters).isApplicationsListEnabled())
			{
				addScope("web-application-used");

				String applicationType = parameters.getParameterValue("web-application-used", false);

				// An empty string is treated like a missing application, so getApplication is
				// never reached with no name.
				if (applicationType == null || applicationType.equals("")) return false;

				if (webServerType.getWebServerVersion(parameters).getApplication(parameters).isVersionListEnabled())
				{
					addScope("web-application-used-version");
				}
			}
		}

		// The base check then covers the fixed scope plus whichever chain scopes were added.
		return super.isScopeExist(forceMandatory);
	}

	@Override
	protected void execute() throws PssInternalException
	{
		SetupProcessTierWeb setupProcess = (SetupProcessTierWeb)getSetupProcess();
		Parameters parameters = getParameters();

		String type = parameters.getParameterValue("web-type", true);

		// Verify only if not IIS
		if (!WebServerTypeCode.IIS.equals(type))
		{
			// Reached only for non-IIS types; IIS is verified with the same script by a separate
			// IIS-specific entry.
			ScriptInput input = new ScriptInput();

			input.setAutoInput(false);

			DbServer appTierDbServer = setupProcess.getCollectorDbServer();
			input.addLine("i3root", appTierDbServer.getInstallationFolder());
			// server-name is taken from the collector database server itself, not from the
			// collector-server-machine-name parameter in scope.
			input.addLine("server-name", appTierDbServer.getName());
			
			input.addLine("instance-name", parameters.getParameterValue("instance-name", true));			
			
			input.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));
			input.addLine("server-type", type);
			// The configuration file is read as mandatory here, with no empty default, unlike the
			// chain parameters.
			input.addLine("configuration-file", parameters.getParameterValue("web-configuration-file", true));
			
			input.addLine("app-type", parameters.getParameterValueWithDefault("web-application-used", ""));
			input.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));
			
			// Flags are sent as 1 or 0. client-side and dynamic-inst both mirror
			// install-dynamic-instrumentation.
			input.addLine("server-side", (parameters.getParameterValueAsBoolean("install-filters", true) ? 1 : 0));
			input.addLine("client-side", (parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0));
			input.addLine("dynamic-inst", (parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0));
			// The verification never asks for a server restart.
			input.addLine("restart-server", 0);
			input.addLine("web-server-bits", parameters.getParameterValueWithDefault("web-server-bits", ""));

			// The script runs on the collector database server that supplied i3root and
			// server-name.
			ScriptCollection scriptVerifyMonitoringOptions = new ScriptCollection(getSetupProcess(), "ww-verify-monitoring-options", input, appTierDbServer);
			scriptVerifyMonitoringOptions.setIncludeIgnore(true);
			scriptVerifyMonitoringOptions.setOldStdoutFormat(true, false);
			scriptVerifyMonitoringOptions.invoke();
		}
	}

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		if (!super.isMandatory()) return false;
		
		WebServerTypeCode type = WebServerTypeCode.produce(getParameters());
		
		// IIS is excluded here; types with an empty configuration are excluded on the next line.
		if (type.equals(WebServerTypeCode.IIS)) return false;
		if (type.isEmptyConfiguration()) return false;
		
		return true;
	}
}
