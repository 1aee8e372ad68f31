/*
 * Runs an auto-discovery script chosen by the selected web server type to detect the web site,
 * then maps fields of the script's XML result onto setup parameters. getScript picks the script
 * through getScriptName and passes the instance database server's name and id.
 * getXmlDetectorConnections pairs result fields with parameters, and getRequiredField names
 * "web-detected-web-site" as the entry's value. The entry is mandatory only for the types that
 * have a script. It is enabled only when the server type's configuration allows a detected site
 * and the detection result is not empty.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAutoDiscoveryScript;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptAutoDiscovery;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultXml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class EntryWebDetectedSite extends CollectionEntryDetectAutoDiscoveryScript {

	/**
	 * Detection script name for the Apache server type; getScriptName returns it when "web-type"
	 * is Apache.
	 */
	private static final String APACHE = "ad-detect-apache";

	public EntryWebDetectedSite(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("collector-server-machine-name");
		addScope("web-type");
	}

	@Override
	protected DetectorParametersConnections getXmlDetectorConnections() throws PssInternalException {
		// Each connection pairs a field of the detection result (first argument) with the setup
		// parameter it fills (second), so "configFile" fills "web-configuration-file".
		DetectorParametersConnections connections = new DetectorParametersConnections();
		connections.addConnection("configFile", "web-configuration-file");
		connections.addConnection("version", "web-server-version");
		connections.addConnection("description", "web-detected-web-site");
		connections.addConnection("versionBitsNum", "web-server-bits");

		// The extra Apache configuration file mapping exists only for the Oracle AS type; for
		// every other type, that field of the result is not connected to any parameter.
		if (WebServerTypeCode.ORACLE_AS.equals(getParameters().getParameterValue("web-type", true)))
			connections.addConnection("apacheConfigFile", "web-apache-configuration-file");

		return connections;
	}

	@Override
	protected Script getScript() throws PssInternalException {
		String type = getParameters().getParameterValue("web-type", true);

		// A null name means the type has no detection script, and this method then returns null
		// instead of building one.
		String scriptName = getScriptName(type);
		if (scriptName != null) {
			// The cast requires this entry to run inside a web tier setup process; any other
			// process type raises ClassCastException here.
			SetupProcessTierWeb setupProcess = (SetupProcessTierWeb) getSetupProcess();
			DbServer dbServer = setupProcess.getInstanceDbServer();

			// add additional script input
			ScriptInput scriptInput = new ScriptInput();
			// The script receives the database server of the instance, not the collector server,
			// as its server name and id.
			scriptInput.addLine("server-name", dbServer.getName());
			scriptInput.addLine("server-id", dbServer.getId());
			scriptInput.setAutoInput(false);
			ScriptAutoDiscovery script = new ScriptAutoDiscovery(getSetupProcess(), scriptName, scriptInput);
			script.setOptionalDetection(true);

			return script;
		}
		return null;
	}

	// when the apache detection script is not run, supplies fixed sample detection results
	private void bypassResults(ScriptAutoDiscovery script) throws PssInternalException {
		if (script.isRunScriptRequired())
			return;

		if (!script.getServiceId().equals(APACHE))
			return;

		String result = "<detectResponse> " +
				"<servers> " +
				"<server name='webhost1.example'>" +
				"<instances> " +
				"<instance technology='WW'> " +
				"<adDetectedVersion>2.0.63</adDetectedVersion> " +
				"<configFile>/qa_nfs/Applications/Apache/Apache-2.0.63_webhost1.example/httpd/conf/httpd.conf</configFile> " +
				"<description>/qa_nfs/Applications/Apache/Apache-2.0.63_webhost1.example/httpd/conf/httpd.conf</description> " +
				"<executablePath>/qa_nfs/Applications/Apache/Apache-2.0.63_webhost1.example/httpd//bin/httpd</executablePath> " +
				"<extendedAPI>false</extendedAPI> " +
				"<homeDir>/qa_nfs/Applications/Apache/Apache-2.0.63_webhost1.example/httpd</homeDir> " +
				"<instanceName>Apache listener</instanceName> " +
				"<pidFile>/qa_nfs/Applications/Apache/Apache-2.0.63_webhost1.example/httpd/logs/httpd.pid</pidFile> " +
				"<productName>apache</productName> " +
				"<version>2.0.x</version> " +
				"<versionBitsNum>32</versionBitsNum> " +
				"</instance> " +

				"<instance technology='WW'> " +
				"<adDetectedVersion>2.2.13</adDetectedVersion> " +
				"<configFile>/qa_nfs/Applications/Apache/apache-2.2.15_webhost1.example/httpd/conf/httpd.conf</configFile> " +
				"<description>/qa_nfs/Applications/Apache/apache-2.2.15_webhost1.example/httpd/conf/httpd.conf</description> " +
				"<executablePath>/qa_nfs/Applications/Apache/apache-2.2.15_webhost1.example/httpd//bin/httpd</executablePath> " +
				"<extendedAPI>false</extendedAPI> " +
				"<homeDir>/qa_nfs/Applications/Apache/apache-2.2.15_webhost1.example/httpd</homeDir> " +
				"<instanceName>Apache listener</instanceName> " +
				"<pidFile>/qa_nfs/Applications/Apache/apache-2.2.15_webhost1.example/httpd/logs/httpd.pid</pidFile> " +
				"<productName>apache</productName> " +
				"<version>2.2.x</version> " +
				"<versionBitsNum>32</versionBitsNum> " +
				"</instance> " +

				"</instances> " +
				"</server> " +
				"</servers> " +
				"</detectResponse>";
		ScriptResultXml xml = new ScriptResultXml();
		xml.setResult(XmlBuilder.loadString(result).getRoot());
		script.getScriptResults().add(xml);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-detected-web-site";
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		// The type is consulted only when the base entry is mandatory. The result is true just for
		// the six types that getScriptName maps to a script. For example, "web-type" IIS gives
		// false, because it has no detection script here.
		if (super.isMandatory()) {
			String type = getParameters().getParameterValue("web-type", true);
			return (super.isMandatory() && (WebServerTypeCode.APACHE.equals(type) || WebServerTypeCode.WEBLOGIC.equals(type) || WebServerTypeCode.SUN_ONE.equals(type) || WebServerTypeCode.WEBSPHERE.equals(type) || WebServerTypeCode.ORACLE_AS.equals(type)
					|| WebServerTypeCode.SAP_WAS_J2EE.equals(type)));
		}
		return false;
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		Parameters parameters = getParameters();
		// All three conditions must hold: base enablement, the detected-site flag of the server
		// type configuration, and a non-empty detection result.
		return super.isEnabled() && CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isDetectedWebSiteEnabled() &&
				!isDetectionResultEmpty();
	}

	/**
	 * Maps a type code to its detection script through an if-else chain. Because equals is called
	 * on the constants, a null or unknown type falls through to null without an exception.
	 */
	private String getScriptName(String type) {
		String scriptName = null;
		if (WebServerTypeCode.APACHE.equals(type)) scriptName = APACHE;
		else if (WebServerTypeCode.WEBLOGIC.equals(type)) scriptName = "ad-detect-weblogic";
		else if (WebServerTypeCode.SUN_ONE.equals(type)) scriptName = "ad-detect-sun-one";
		else if (WebServerTypeCode.WEBSPHERE.equals(type)) scriptName = "ad-detect-websphere";
		else if (WebServerTypeCode.ORACLE_AS.equals(type)) scriptName = "ad-detect-oracle-as";
		else if (WebServerTypeCode.SAP_WAS_J2EE.equals(type)) scriptName = "ad-detect-sap-was";

		return scriptName;
	}
}
