package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAutoDiscoveryScript;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptAutoDiscovery;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

import java.util.LinkedList;
import java.util.List;

/**
 * Detects the Oracle instances on the collector server by running the "ad-detect-oracle"
 * auto-discovery script, and keeps the listener ports each instance reported.
 */
public class EntryOracleInstance extends CollectionEntryDetectAutoDiscoveryScript {

    /**
     * Null until getPorts first needs the detection; after that the same results are reused.
     */
    private ScriptAutoDiscovery m_portsScript;

    public EntryOracleInstance(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("detected-proxy-id");
        addScope("collector-server-machine-name");
    }

    @Override
    protected Script getScript() throws PssInternalException {
        return createScript();
    }

    private ScriptAutoDiscovery createScript() throws PssInternalException {
        SetupProcessTierWithCollector setupProcess = (SetupProcessTierWithCollector) getSetupProcess();
        DbServer dbServer = setupProcess.getCollectorDbServer();

        ScriptInput input = new ScriptInput();
        input.addLine("server-name", dbServer.getName());
        input.addLine("server-id", dbServer.getId());
        // Only the server name and id lines are sent.
        input.setAutoInput(false);
        ScriptAutoDiscovery script = new ScriptAutoDiscovery(getSetupProcess(), "ad-detect-oracle", input);
        // Nothing detected is allowed; the instance can still be typed in.
        script.setOptionalDetection(true);
        return script;
    }

    @Override
    protected DetectorParametersConnections getXmlDetectorConnections() throws PssInternalException {
        DetectorParametersConnections connections = new DetectorParametersConnections();
        connections.addConnection("instanceName", "instance-name");
        connections.addConnection("homeDir", "oracle-home");
        return connections;
    }

    /**
     * Listener ports the detection reported for the instance, compared ignoring case. The ports
     * come as one space-separated text, so "1521 1522" gives two entries. An instance that was not
     * detected gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public LinkedList<String> getPorts(String instanceName) throws PssInternalException {
        LinkedList<String> ports = new LinkedList<String>();

        if (m_portsScript == null) {
            ScriptAutoDiscovery script = createScript();
            script.setExpectedTimeSeconds(0);
            script.invoke();
            m_portsScript = script;
        }

        Element root = m_portsScript.getReturnedXml();
        if (root == null || root.getChild("servers") == null) {
            return ports;
        }

        for (Element server : (List<Element>) root.getChild("servers").getChildren("server")) {
            Element instances = server.getChild("instances");
            if (instances == null) {
                continue;
            }
            for (Element instance : (List<Element>) instances.getChildren("instance")) {
                String productName = instance.getChildText("productName");
                String currentName = instance.getChildText("instanceName");
                if (productName != null && !productName.equalsIgnoreCase("oracle")) {
                    continue;
                }
                if (currentName == null || !currentName.equalsIgnoreCase(instanceName)) {
                    continue;
                }
                String portsText = instance.getChildText("ports");
                if (portsText == null) {
                    continue;
                }
                for (String port : portsText.trim().split(" ")) {
                    if (port.length() > 0) {
                        ports.add(port);
                    }
                }
            }
        }

        return ports;
    }
}
