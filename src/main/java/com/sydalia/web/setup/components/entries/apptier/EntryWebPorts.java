/*
 * Collects the web ports of a web server as a complex parameter with ip, port, ssl and host-header
 * fields per domain. isScopeExist grows the required scope step by step from the web type's
 * configuration, so later fields are only demanded once the fields they depend on are present.
 * getComplexParameter then feeds those same parameters to the ww-detect-domains script on the
 * collector server. When the script run is not required, bypass adds fixed results. The outcome is
 * stored as the default. In cluster mode handleDefaults instead sets an empty web-ports default.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectComplex;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;
import com.sydalia.web.setup.components.configuration.WebServerVersion;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class EntryWebPorts extends CollectionEntryDetectComplex {

	/**
	 * These base scopes are always required; the scopes that depend on the web type are added and
	 * removed in isScopeExist.
	 */
	public EntryWebPorts(SetupProcess parent) throws PssInternalException {
		super(parent);
		addScope("detected-proxy-id");
		addScope("web-type");
		addScope("collector-server-machine-name");
		addScope("instance-name");
		addScope("is-cluster");
	}

	@Override
	protected boolean isScopeExist(boolean isMustExist) throws PssInternalException {

		// Removing every conditional scope first makes each call rebuild the set from the current
		// web type, so scopes added for a previously chosen type do not linger.
		removeScope("web-server-version");
		removeScope("web-application-used");
		removeScope("web-application-used-version");
		removeScope("web-real-name");
		removeScope("web-iis-instance-number");
		removeScope("web-configuration-file");
		removeScope("web-apache-configuration-file");

		if (!super.isScopeExist(isMustExist))
			return false;

		WebServerTypeCode webTypeCode = WebServerTypeCode.produce(getParameters());
		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(getParameters());

		if (webServerType.isVersionListEnabled()) {
			addScope("web-server-version");
			// Checked before reading the version, because getWebServerVersion reads
			// web-server-version from the parameters; e.g. a type with a version list but no
			// chosen version returns false here.
			if (!super.isScopeExist(isMustExist))
				return false;

			WebServerVersion webServerVersion = webServerType.getWebServerVersion(getParameters());
			if (webServerVersion.isApplicationsListEnabled()) {
				addScope("web-application-used");
				if (!super.isScopeExist(isMustExist))
					return false;

				if (webServerVersion.getApplication(getParameters()).isVersionListEnabled())
					addScope("web-application-used-version");
			}
		}

		// The IIS code needs its real name and instance number. Every other code needs a
		// configuration file unless its configuration is empty, and ORACLE_AS also needs the
		// second configuration file.
		if (WebServerTypeCode.IIS.equals(webTypeCode)) {
			addScope("web-real-name");
			addScope("web-iis-instance-number");
		} else {
			if (!webTypeCode.isEmptyConfiguration())
				addScope("web-configuration-file");

			if (WebServerTypeCode.ORACLE_AS.equals(webTypeCode))
				addScope("web-apache-configuration-file");
		}

		return super.isScopeExist(isMustExist);
	}

	@Override
	protected String[] getComplexParameterFieldsNames() throws PssInternalException {
		return new String[] { "ip", "port", "ssl", "host-header" };
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// A cluster gets an empty web-ports value as its default; EntryWebPortsValidate accepts
		// that by returning early when is-cluster is true.
		if (getParameters().getParameterValueAsBoolean("is-cluster", true))
			getDefaults().setDefaultValue(new ComplexParameter("web-ports", ""));
	}

	@Override
	protected ComplexParameter getComplexParameter() throws PssInternalException {

		SetupProcessTierWeb setupProcess = (SetupProcessTierWeb) getSetupProcess();
		Parameters parameters = getParameters();
		String webType = parameters.getParameterValue("web-type", true);
		String serverMachineAppTier = parameters.getParameterValue("collector-server-machine-name", true);

		ScriptInput inputDetectDomains;

		inputDetectDomains = new ScriptInput();
		inputDetectDomains.setAutoInput(false);
		SetupProcessTierWeb spAppTiw = ((SetupProcessTierWeb) getSetupProcess());
		String i3Root = spAppTiw.getCollectorDbServer().getInstallationFolder();
		inputDetectDomains.addLine("i3root", i3Root);

		inputDetectDomains.addLine("server-type", webType);
		inputDetectDomains.addLine("server-name", serverMachineAppTier);
		inputDetectDomains.addLine("instance-name", parameters.getParameterValue("instance-name", true));
		// Optional fields fall back to empty strings so the script always receives these lines,
		// even when isScopeExist did not require them.
		inputDetectDomains.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));
		inputDetectDomains.addLine("app-type", parameters.getParameterValueWithDefault("web-application-used", ""));
		inputDetectDomains.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));

		if (WebServerTypeCode.IIS.equals(webType)) {
			inputDetectDomains.addLine("real-name", parameters.getParameterValue("web-real-name", true));
			inputDetectDomains.addLine("iis-id", parameters.getParameterValue("web-iis-instance-number", true));
		} else {
			inputDetectDomains.addLine("configuration-file", parameters.getParameterValueWithDefault("web-configuration-file", ""));
			if (WebServerTypeCode.ORACLE_AS.equals(webType))
				inputDetectDomains.addLine("apache-conf-file", parameters.getParameterValue("web-apache-configuration-file", true));
		}

		inputDetectDomains.addLine("web-server-bits", parameters.getParameterValueWithDefault("web-server-bits", ""));

		ScriptCollection sc = new ScriptCollection(getSetupProcess(), "ww-detect-domains", inputDetectDomains, setupProcess.getCollectorDbServer());
		sc.setOptionalDetection(true);
		sc.setOldStdoutFormat(true, true);

		// invoke must run before bypass, since bypass appends to the same result list that the
		// ComplexParameter below reads.
		sc.invoke();
		bypass(sc);

		// Builds the parameter from results whose names sit under the ports path, e.g.
		// .../ports/domain1/port, and also stores it as the default value.
		ComplexParameter complexParameter = new ComplexParameter("web-ports", sc.getScriptResults(), "/products/i3fp/install/properties/web-data/ports", null, getConnections());
		getDefaults().setDefaultValue(complexParameter);

		return complexParameter;
	}

	/**
	 * When the script run is not required, appends detect results for a single domain1 with ip
	 * ALL, port 7070 and ssl false, so the results describe one domain; host-header is not set.
	 */
	private void bypass(ScriptCollection sc) throws PssInternalException {
		if (sc.isRunScriptRequired())
			return;

		ScriptResultDetect scriptResultDetect;
		scriptResultDetect = new ScriptResultDetect();
		scriptResultDetect.setDetectedName("/products/i3fp/install/properties/web-data/ports/domain1/ip");
		scriptResultDetect.setDetectedValue("ALL");
		sc.getScriptResults().add(scriptResultDetect);

		scriptResultDetect = new ScriptResultDetect();
		scriptResultDetect.setDetectedName("/products/i3fp/install/properties/web-data/ports/domain1/port");
		scriptResultDetect.setDetectedValue("7070");
		sc.getScriptResults().add(scriptResultDetect);

		scriptResultDetect = new ScriptResultDetect();
		scriptResultDetect.setDetectedName("/products/i3fp/install/properties/web-data/ports/domain1/ssl");
		scriptResultDetect.setDetectedValue("false");
		sc.getScriptResults().add(scriptResultDetect);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-ports";
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}
}
