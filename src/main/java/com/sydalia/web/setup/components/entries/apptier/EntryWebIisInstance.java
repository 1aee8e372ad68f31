/*
 * Runs the "ww-detect-iis-instances" collection script on the collector server to list IIS web
 * sites. It maps results under PREFIX to the site's real name, IIS instance number and instance
 * identifier. getScript passes the collector installation folder and the server type as input, and
 * getConnections restricts results to PREFIX. When the script is not run, changeScriptResults
 * supplies one default site. The entry is mandatory only for the IIS type.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectScript;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class EntryWebIisInstance extends CollectionEntryDetectScript {

	/**
	 * Detected result names are matched under this path; the default results below use the child
	 * "instance1" with the leaves "value", "number" and "real-name".
	 */
	private static final String PREFIX = "/products/i3fp/install/properties/instances";

	public EntryWebIisInstance(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		addScope("web-type");
		addScope("collector-server-machine-name");
	}

	@Override
	protected Script getScript() throws PssInternalException {
		SetupProcessTierWeb setupProcess = (SetupProcessTierWeb) getSetupProcess();
		String type = getParameters().getParameterValue("web-type", true);

		// add additional script input
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		SetupProcessTierWeb setupProcessAppTierWeb = (SetupProcessTierWeb) getSetupProcess();
		// The script input points at the collector server's installation folder, and the script
		// itself runs against the collector database server.
		input.addLine("i3root", setupProcessAppTierWeb.getCollectorDbServer().getInstallationFolder());
		input.addLine("server-type", type);

		ScriptCollection script = new ScriptCollection(setupProcess, "ww-detect-iis-instances", input,	setupProcess.getCollectorDbServer());
		script.setOldStdoutFormat(true, true);

		return script;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-real-name";
	}

	@Override
	protected DetectorParametersConnections getConnections() throws PssInternalException {
		DetectorParametersConnections connections = new DetectorParametersConnections();
		// Only results whose names start with PREFIX are considered; the field names here match
		// the leaves used in changeScriptResults.
		connections.setFilter(PREFIX);
		connections.addConnection("real-name", "web-real-name");
		connections.addConnection("number", "web-iis-instance-number");
		connections.addConnection("value", "instance-identifier");
		return connections;
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		// Both the base rule and an IIS "web-type" are required; for any other type the entry is
		// optional.
		return super.isMandatory() && WebServerTypeCode.IIS.equals(getParameters().getParameterValue("web-type", true));
	}
	
	// when the detection script is not run, supplies the default web site as the detected instance
	@Override
	protected void changeScriptResults(Script script) throws PssInternalException {
		// When the script runs, its own results are used untouched and nothing is added.
		if (script.isRunScriptRequired()) return;
		
		// The three results describe one instance: identifier "Default-Web-Site", number 1 and
		// real name "Default Web Site". They fill the three connected parameters.
		String myPrefix = PREFIX + "/instance1/";
		ScriptResultDetect tempDetect = new ScriptResultDetect();
		tempDetect.setDetectedName(myPrefix + "value");
		tempDetect.setDetectedValue("Default-Web-Site");
		script.getScriptResults().add(tempDetect);

		tempDetect = new ScriptResultDetect();
		tempDetect.setDetectedName(myPrefix + "number");
		tempDetect.setDetectedValue("1");
		script.getScriptResults().add(tempDetect);

		tempDetect = new ScriptResultDetect();
		tempDetect.setDetectedName(myPrefix + "real-name");
		tempDetect.setDetectedValue("Default Web Site");
		script.getScriptResults().add(tempDetect);

	}
}
