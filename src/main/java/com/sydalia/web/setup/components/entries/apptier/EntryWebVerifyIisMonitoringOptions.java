/*
 * Verifies IIS monitoring options by running the ww-verify-monitoring-options script on the
 * collector database server. The constructor fixes the IIS-related scope. isScopeExist adds the
 * version/application chain when the configured server type enables version lists, returning false
 * while any value needed to walk that chain is missing. isMandatory limits the entry to IIS.
 * execute builds script input and invokes the script only when web-type is IIS, and does nothing
 * for other types.
 */
package com.sydalia.web.setup.components.entries.apptier;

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

public class EntryWebVerifyIisMonitoringOptions extends CollectionEntryVerifierNoResponse
{
	public EntryWebVerifyIisMonitoringOptions(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, null);

		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
		addScope("instance-name");
		addScope("web-type");
		addScope("web-real-name");
		addScope("web-iis-instance-number");
		addScope("install-dynamic-instrumentation");
		addScope("install-filters");
	}

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		// The chain scopes are removed before being re-added below, so they reflect only the
		// current type and version choices.
		removeScope("web-application-used");
		removeScope("web-application-used-version");
		removeScope("web-server-version");

		removeScope("web-application-used");
		removeScope("web-application-used-version");
		removeScope("web-application-used-version");

		Parameters parameters = getParameters();

		String type = parameters.getParameterValue("web-type", false);

		// Without a type, the configured server type cannot be resolved, so the entry is not yet
		// applicable.
		if (type == null) return false;

		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(parameters);
		if (webServerType.isVersionListEnabled())
		{
			addScope("web-server-version");

			// The chain stops at the first missing value, so deeper scopes are added only after
			// the earlier choice exists. For example, a version set with web-application-used
			// empty returns false before the application version is looked at.
			if (parameters.getParameterValue("web-server-version", false) == null) return false;

			if (webServerType.getWebServerVersion(parameters).isApplicationsListEnabled())
			{
				addScope("web-application-used");

				String applicationType = parameters.getParameterValue("web-application-used", false);

				// An empty application name counts as missing, because getApplication cannot
				// resolve it.
				if (applicationType == null || applicationType.equals("")) return false;

				if (webServerType.getWebServerVersion(parameters).getApplication(parameters).isVersionListEnabled())
				{
					addScope("web-application-used-version");
				}
			}
		}

		return super.isScopeExist(forceMandatory);
	}

	@Override
	protected void execute() throws PssInternalException
	{
		SetupProcessTierWeb setupProcess = (SetupProcessTierWeb)getSetupProcess();
		Parameters parameters = getParameters();

		String server = parameters.getParameterValue("collector-server-machine-name", true);
		String type = parameters.getParameterValue("web-type", true);

		// Non-IIS types are skipped here; isMandatory already reports false for them.
		if (WebServerTypeCode.IIS.equals(type))
		{
			ScriptInput input = new ScriptInput();

			input.setAutoInput(false);

			SetupProcessTierWeb setupProcessAppTierWeb = (SetupProcessTierWeb)getSetupProcess();
			// i3root is the installation folder of the collector database server, the same server
			// the script runs on.
			input.addLine("i3root", setupProcessAppTierWeb.getCollectorDbServer().getInstallationFolder());
			input.addLine("server-name", server);
			
			input.addLine("instance-name", parameters.getParameterValue("instance-name", true));			
			
			input.addLine("real-name", parameters.getParameterValue("web-real-name", true));
			// Chain parameters that the type may not use default to an empty string, so the script
			// still receives a line for each of them.
			input.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));
			input.addLine("server-type", type);
			input.addLine("iis-id", parameters.getParameterValue("web-iis-instance-number", true));
			input.addLine("app-type", parameters.getParameterValueWithDefault("web-application-used", ""));
			input.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));
			
			// Booleans are sent as 1 or 0. client-side and dynamic-inst both come from
			// install-dynamic-instrumentation.
			input.addLine("server-side", (parameters.getParameterValueAsBoolean("install-filters", true) ? 1 : 0));
			input.addLine("client-side", (parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0));
			input.addLine("dynamic-inst", (parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0));
			// The verification never asks for a server restart.
			input.addLine("restart-server", 0);
			input.addLine("web-server-bits", parameters.getParameterValueWithDefault("web-server-bits", ""));

			ScriptCollection scriptVerifyMonitoringOptions = new ScriptCollection(getSetupProcess(), "ww-verify-monitoring-options", input, setupProcess.getCollectorDbServer());
			scriptVerifyMonitoringOptions.setIncludeIgnore(true);
			scriptVerifyMonitoringOptions.setOldStdoutFormat(true, false);
			scriptVerifyMonitoringOptions.invoke();
		}
	}

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		// If the base class says the entry is not mandatory, the type is not consulted.
		if (!super.isMandatory()) return false;

		Parameters parameters = getParameters();
		String serverType = parameters.getParameterValue("web-type", true);
		// web-type is read with the mandatory flag, unlike the non-forcing reads in isScopeExist.
		return WebServerTypeCode.IIS.equals(serverType);
	}
}
