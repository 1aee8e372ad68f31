/*
 * Verifies the properties of a non-IIS web server instance by running the
 * ww-verify-instance-properties script on the collector database server. The script receives type,
 * configuration, application, OS and cluster details. isMandatory excludes IIS and types with an
 * empty configuration. isScopeExist adds web-configuration-file for non-IIS types and walks the
 * version/application chain when the configured type enables version lists. execute assembles the
 * input from parameters and the collector server and invokes the script.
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
import com.sydalia.web.setup.components.installers.InstallerWebGeneral;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class EntryWebVerifyInstanceProperties extends CollectionEntryVerifierNoResponse
{
	public EntryWebVerifyInstanceProperties(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, null);

		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
		addScope("web-type");
		addScope("is-cluster");
		addScope("cluster-name");
	}

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		if (!super.isMandatory()) return false;
		
		WebServerTypeCode type = WebServerTypeCode.produce(getParameters());
		
		// IIS has no configuration file to inspect, and types reporting an empty configuration
		// have nothing to verify.
		if (type.equals(WebServerTypeCode.IIS)) return false;
		if (type.isEmptyConfiguration()) return false;
		
		return true;
	}

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		// Type-dependent scopes are cleared first, so scopes from a previous type or version
		// choice are not kept.
		removeScope("web-configuration-file");
		removeScope("web-application-used-version");
		removeScope("web-application-used");
		removeScope("web-server-version");

		Parameters parameters = getParameters();

		String type = parameters.getParameterValue("web-type", false);

		// Without a type, neither the IIS test nor getWebServerType can be evaluated.
		if (type == null) return false;

		// The configuration file is needed only if not IIS server
		if (!WebServerTypeCode.IIS.equals(type)) addScope("web-configuration-file");

		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(parameters);
		if (webServerType.isVersionListEnabled())
		{
			addScope("web-server-version");

			// The version lookup passes forceMandatory through, while the application lookup below
			// always passes false.
			if (parameters.getParameterValue("web-server-version", forceMandatory) == null)
			{
				return false;
			}

			if (webServerType.getWebServerVersion(parameters).isApplicationsListEnabled())
			{
				addScope("web-application-used");

				String applicationType = parameters.getParameterValue("web-application-used", false);

				// An empty application name is treated as missing and stops the chain before
				// getApplication is called.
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
		Parameters parameters = getParameters();

		String type = parameters.getParameterValue("web-type", true);

		ScriptInput input = new ScriptInput();

		input.setAutoInput(false);

		SetupProcessTierWeb setupProcess = (SetupProcessTierWeb)getSetupProcess();
		input.addLine("i3root", setupProcess.getCollectorDbServer().getInstallationFolder());
		// Optional chain values default to an empty string, so every key is sent even when the
		// type does not use it.
		input.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));
		input.addLine("server-type", type);
		input.addLine("configuration-file", parameters.getParameterValueWithDefault("web-configuration-file", ""));

		// Oracle AS also needs the apache configuration file
		if (WebServerTypeCode.ORACLE_AS.equals(type))
			input.addLine("apache-conf-file", parameters.getParameterValue("web-apache-configuration-file", true));

		// Application values are filled from the chain, or left empty when the version has no
		// application list.
		input.addLine("app-type", parameters.getParameterValueWithDefault("web-application-used", ""));
		input.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));

		// restart-server is always false, so verification does not restart the web server.
		input.addLine("restart-server", false);
		input.addLine("web-server-bits", parameters.getParameterValueWithDefault("web-server-bits", ""));
		
		// Add os input
		DbServer server = setupProcess.getCollectorDbServer();
		// OS type, flavor, version, hardware model and bits come from the collector database
		// server, the host the script runs on.
		input.addLine("os-type", server.getOsType().toString());
		input.addLine("os-flavor", server.getOsFlavor().toString());
		input.addLine("os-version", server.getOsVersion().toString());
		input.addLine("os-model", server.getOsHardwareModel());
		input.addLine("os-bits", server.getBits());
		
		// Adding cluster parameters
		InstallerWebGeneral.addClusterInput(input, parameters);

		// The script runs on the same collector server whose OS details were added above.
		ScriptCollection scriptVerifyInstanceProperties = new ScriptCollection(getSetupProcess(), "ww-verify-instance-properties", input, server);
		scriptVerifyInstanceProperties.setIncludeIgnore(true);
		scriptVerifyInstanceProperties.setOldStdoutFormat(true, false);
		scriptVerifyInstanceProperties.invoke();
	}
}
