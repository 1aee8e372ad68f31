/*
 * Detects the MQ queue manager by running the "is-mq-detect" script on the collector DB server.
 * The script is given a properties path keyed by collector server name. getConnections reads the
 * detected values back from that same path and maps three script keys onto three setup fields, so
 * a single detection fills the queue manager name, MQ home and MQ library entries. Both overrides
 * cast the setup process to SetupProcessTierMq.
 */
package com.sydalia.insight.setup.components.entries.apptier.mq;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectScript;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.insight.setup.components.processes.SetupProcessTierMq;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryMqQueueManagerName extends CollectionEntryDetectScript {

    public EntryMqQueueManagerName(SetupProcess process) throws PssInternalException {
    	super(process);
		// These are the same two scopes that EntryMqVerifyInstance starts with.
		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
    }
    
    @Override
    protected DetectorParametersConnections getConnections()
    		throws PssInternalException {
        DetectorParametersConnections connections = new DetectorParametersConnections();
        // Each pair maps a script output key to a setup field name, for example mq_home to
        // "mq-home-directory", which is the field EntryMqHomeDirectory requires.
        connections.addConnection("mq_qmgr_name", "mq-queue-manager-name");
        connections.addConnection("mq_home", "mq-home-directory");
        connections.addConnection("mq_lib", "mq-library");
        // Throws ClassCastException if the entry is used with any process other than
        // SetupProcessTierMq.
        SetupProcessTierMq process = (SetupProcessTierMq)getSetupProcess();
        // detected properties are kept per collector server
    	connections.setFilter("/products/i3fp/install/properties/mq/" + process.getCollectorServerName());
        return connections;
    }
    
    @Override
    protected String getRequiredField() throws PssInternalException {
        return "mq-queue-manager-name";
    }
    
    @Override
    protected Script getScript() throws PssInternalException {
        SetupProcessTierMq process = (SetupProcessTierMq)getSetupProcess();
        ScriptInput input = new ScriptInput();
        // Auto input is off, so the script receives exactly two lines in this order: the
        // installation folder, then a path identical to the filter set in getConnections.
        input.setAutoInput(false);
        input.addLineWithoutValue(process.getCollectorDbServer().getInstallationFolder());
        input.addLineWithoutValue("/products/i3fp/install/properties/mq/" + process.getCollectorServerName());
        ScriptCollection script = new ScriptCollection(getSetupProcess(), "is-mq-detect", input, process.getCollectorDbServer());
        script.setOptionalDetection(true);
        script.setOldStdoutFormat(true, true);
        return script;
    }
    
    @Override
    protected boolean isAllowEditChange() {
        // The detected queue manager name cannot be edited, while the home and library entries it
        // also fills can.
        return false;
    }

}
