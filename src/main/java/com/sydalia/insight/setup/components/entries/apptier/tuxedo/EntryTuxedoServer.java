/*
 * Auto-discovers a Tuxedo domain by running the ad-detect-tuxedo script for the instance database
 * server, then maps the detector's output names onto setup parameters. getScript builds the script
 * input from that server's name and id, and getXmlDetectorConnections links the detected fields to
 * tuxedo-domain, tuxedo-config-file, tuxedo-directory and tuxedo-version. tuxedo-domain is the
 * field this entry must fill. The setup process must be a SetupProcessTierTuxedo because getScript
 * casts to it.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAutoDiscoveryScript;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptAutoDiscovery;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.insight.setup.components.processes.SetupProcessTierTuxedo;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTuxedoServer extends CollectionEntryDetectAutoDiscoveryScript
{
	public EntryTuxedoServer(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		addScope("collector-server-machine-name");
	}

	@Override
	protected Script getScript() throws PssInternalException
	{
		// A ClassCastException is thrown if this entry is attached to any other kind of setup
		// process.
		SetupProcessTierTuxedo setupProcessTierTuxedo = (SetupProcessTierTuxedo) getSetupProcess();
		DbServer dbServer = setupProcessTierTuxedo.getInstanceDbServer();
		ScriptInput input = new ScriptInput();
		input.addLine("server-name", dbServer.getName());
		input.addLine("server-id", dbServer.getId());
		input.setAutoInput(false);
		ScriptAutoDiscovery script = new ScriptAutoDiscovery(getSetupProcess(), "ad-detect-tuxedo", input);
		script.setOptionalDetection(true);
		return script;
	}

	@Override
	protected DetectorParametersConnections getXmlDetectorConnections() throws PssInternalException
	{
		DetectorParametersConnections ret = new DetectorParametersConnections();
		// The left name is the field in the script's detection output and the right name is the
		// setup parameter it fills; EntryTuxedoVerifyInstance scopes on all four of these targets.
		ret.addConnection("instanceName", "tuxedo-domain");
		ret.addConnection("configFile", "tuxedo-config-file");
		ret.addConnection("homeDir", "tuxedo-directory");
		ret.addConnection("version", "tuxedo-version");
		return ret;
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "tuxedo-domain";
	}
}
