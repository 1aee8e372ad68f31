/*
 * Configures the Insight network component on a collector server: setting technology defaults,
 * copying network-related parameters between a setup process and the registry, syncing the
 * resulting registry files to the server's proxy, and choosing the installers to run. Each
 * registry operation goes through copy, which first rebuilds the registry parameter fields for the
 * given server and process and then copies every one that is set, so the fields hold state only
 * for the current call. The static helpers derive the set of monitored ports for a setup process
 * or an installed instance. Web, "other", OA and the technologies that have a ports registry path
 * each follow their own rules.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstanceRemoteServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterComplex;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.InsightRegistryDefaults;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightAgent;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInsightNetwork;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInsightOther;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceOther;
import com.sydalia.insight.setup.components.processes.SetupProcessTierMq;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.insight.setup.components.processes.SetupProcessTierTuxedo;
import com.sydalia.insight.setup.components.types.form.FactoryOaFormMode;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.insight.setup.components.types.ports.PortsData;
import com.sydalia.insight.setup.components.types.protocoltype.OtherProtocolTypeCitrix;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2ee;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;

import java.util.StringTokenizer;

/**
 * The m_ fields are rebuilt on every copy call and are not meant to be read across calls or across
 * servers.
 */
public class ComponentInstallationTypeInsightNetwork extends ComponentInstallationTypeCollector {

    /*
     * Registry data
     */
    private RegistryParameterComplex m_ports;
    /**
     * Maps the per-server parameter "detected-network-kernel-device_<server>" to the host's
     * kernel_device_name registry entry.
     */
    private RegistryParameter m_kernelDevice;
    private RegistryParameterComplex m_ips;
    /**
     * Stays null unless the process carries the matching detected parameter for this server.
     */
    private RegistryParameter m_distributedNetwork;
    /**
     * Stays null unless the process carries the matching detected parameter for this server.
     */
    private RegistryParameter m_physicalServer;

    public ComponentInstallationTypeInsightNetwork() {
        super(RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_NETWORK);
    }

    @Override
    public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
        // Network technology defaults are written for every process type; the "other" branch below
        // only adds to them.
        new InsightRegistryDefaults(server).setTechnologyDefaultsForNetwork();

        // add technology for "other" software
        if (process instanceof SetupProcessTierOther) {
            String protocolType = process.getParameters().getParameterValue("other-protocol-type", true);
            // The comparison ignores case, so any casing of the Citrix protocol code also adds the
            // "other" technology defaults.
            if (protocolType.equalsIgnoreCase(new OtherProtocolTypeCitrix().getCode())) {
                new InsightRegistryDefaults(server).setTechnologyDefaults(RegisteredProductInsight.TECHNOLOGY_OTHER);
            }
        }
    }

    @Override
    public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {

    }

    @Override
    public void registryAddPerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException {
        // Passing true runs copy in install mode, whereas registryLoad passes false; this call
        // also sets m_ports, which the block below reads.
        copy(process, true, server);

        // sync network files:
        // /registry/products/insight/hosts/<SERVER_NAME>
        QuickRegistryFileSync.syncFileToProxyByPath("/registry/products/insight/hosts/" + server.getName(), server.getProxy().getId(), false);

        // sync also network ports file: path is based on the software/tech name
        if (m_ports != null) {
            // m_ports is null for OA installs not in listener mode and for technologies with no
            // ports path, so no ports file is synced for them.
            String path = m_ports.getPath();
            QuickRegistryFileSync.syncFileToProxyByPath(path, server.getProxy().getId(), false);
        }
    }

    @Override
    public void registryRemovePerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException {
    }

    /**
     * Load-mode counterpart of registryAddPerInstance: it runs the same copy with installMode
     * false and syncs nothing.
     */
    public void registryLoad(SetupProcess process, DbServer dbServer) throws PssInternalException {
        copy(process, false, dbServer);
    }

    private void initRegistryParameters(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
        // Only tier processes are expected here; any other SetupProcess fails this cast.
        SetupProcessTier process = (SetupProcessTier) setupProcess;
        m_kernelDevice = new RegistryParameter("detected-network-kernel-device_" + dbServer.getName(),
                "/registry/products/insight/hosts/" + dbServer.getName() + "/general/kernel_device_name");

        // Reset first so that an optional parameter set by a previous call for another server or
        // process is never copied again.
        m_distributedNetwork = null;
        if (setupProcess.getParameters().getParameter("detected-distributed-network_" + dbServer.getName(), false) != null) {
            m_distributedNetwork = new RegistryParameter("detected-distributed-network_" + dbServer.getName(),
                    "/registry/products/insight/hosts/" + dbServer.getName() + "/general/distributed_network");
        }

        // Same reset-then-create pattern as the distributed network flag.
        m_physicalServer = null;
        if (setupProcess.getParameters().getParameter("detected-physical-server_" + dbServer.getName(), false) != null) {
            m_physicalServer = new RegistryParameter("detected-physical-server_" + dbServer.getName(),
                    "/registry/products/insight/hosts/" + dbServer.getName() + "/general/physical_server");
        }

        m_ips = new RegistryParameterComplex("detected-network-ips_" + dbServer.getName(),
                "/registry/products/insight/hosts/" + dbServer.getName() + "/ips");

        handlePorts(process);
    }

    private void handlePorts(SetupProcessTier process) throws PssInternalException {
        // Null means there are no ports to copy or sync for this process.
        m_ports = null;

        // exclude in OA, when installed without Insight network
        if (isOaWithoutNetwork(process)) return;

        // add ports:
        String portsRegistryPath = getPortsRegistryPath(process);
        if (portsRegistryPath == null) return;

        m_ports = new RegistryParameterComplex("network-ports", portsRegistryPath);
    }

    /**
     * Returns true only for an OA process whose oa-form-mode is not listener; every non-OA process
     * gives false.
     */
    private static boolean isOaWithoutNetwork(SetupProcess process) throws PssInternalException {
        if (!(process instanceof SetupProcessTierOa)) return false;

        // listener mode has network ports
        if (OaFormMode.LISTENER.equals(process.getParameters().getParameterValue("oa-form-mode", true))) return false;

        return true;
    }

    private static String getPortsRegistryPath(SetupProcessTier process) throws PssInternalException {
        // Maps the instance technology to a product folder; for example Oracle on server "db1",
        // instance "orcl" yields "/registry/instances/oracle/db1/orcl/network". Any other
        // technology, such as web or "other", yields null.
        TechnologyCode technologyCode = process.getInstanceTechnology();
        String serverName = process.getInstanceServerName();
        String instanceName = process.getInstanceName();

        String product = null;
        if (technologyCode.equals(RegisteredProductOracle.TECHNOLOGY_ORACLE)) {
            product = "oracle";
        } else if (technologyCode.equals(RegisteredProductJ2ee.TECHNOLOGY_J2EE)) {
            product = "j2ee";
        } else if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_MQ)) {
            product = "mq";
        } else if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_TUXEDO)) {
            product = "tuxedo";
        } else if (technologyCode.equals(RegisteredProductOracle.TECHNOLOGY_OA)) {
            product = "oa";
        }

        if (product == null) return null;

        String registryPath = "/registry/instances/" + product + "/" + serverName + "/" + instanceName;
        // Creates the instance directory on every non-null call, including load mode, so the
        // "network" child path has a parent.
        RegistryWrapper.createDir(registryPath, process);

        return registryPath + "/network";
    }

    private void copy(SetupProcess process, boolean installMode, DbServer dbServer) throws PssInternalException {
        // Must run first, because the fields read below depend on this server and process.
        initRegistryParameters(process, dbServer);

        m_kernelDevice.copy(process, installMode);
        m_ips.copy(process, installMode);

        if (m_distributedNetwork != null) {
            m_distributedNetwork.copy(process, installMode);
        }

        if (m_physicalServer != null) {
            m_physicalServer.copy(process, installMode);
        }

        // copy ports, if any
        if (m_ports != null) {
            m_ports.copy(process, installMode);
        }
    }

    @Override
    public boolean isServerValid(DbServer server) throws PssInternalException {
        return true;
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        return new PackagesSpecifierInsightAgent();
    }

    @Override
    public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException {
        // The network installer is always added first; only "other" processes get the extra
        // instance, remote-server and agent-control installers, in this order.
        Installers installers = new Installers();
        installers.addInstaller(new InstallerInsightNetwork(process, installation));

        if (process instanceof SetupProcessTierOther) {
            installers.addInstaller(new InstallerInstanceOther(process));
            installers.addInstaller(new InstallerInsightOther(process, installation));
            // The remote server installer targets the instance's own server name, not the
            // collector server.
            String serverName = ((SetupProcessTierOther) process).getInstanceServerName();
            installers.addInstaller(new InstallerInstanceRemoteServer(process, serverName));
            installers.addInstaller(new AgentControl(process, installation, false));
        }

        return installers;
    }

    /**
     * Returns true for exactly seven tier types: Tuxedo, Oracle, J2EE, MQ, OA, other and web; any
     * other process type gives false.
     */
    public boolean isNetworkSupported(SetupProcess process) throws PssInternalException {

        // Tuxedo
        if (process instanceof SetupProcessTierTuxedo) return true;

        // Oracle
        if (process instanceof SetupProcessTierOracle) return true;

        // J2EE
        if (process instanceof SetupProcessTierJ2ee) return true;

        // MQ
        if (process instanceof SetupProcessTierMq) return true;

        // OA
        if (process instanceof SetupProcessTierOa) return true;

        // Other
        if (process instanceof SetupProcessTierOther) return true;

        // Web
        if (process instanceof SetupProcessTierWeb) return true;

        return false;
    }

    /**
     * Ports are required for every process except Tuxedo and OA in servlet form mode.
     */
    public boolean isNetworkPortsRequired(SetupProcess process) throws PssInternalException {

        // no ports are required for Tuxedo
        if (process instanceof SetupProcessTierTuxedo) return false;

        if (process instanceof SetupProcessTierOa) {
            String mode = process.getParameters().getParameterValue("oa-form-mode", true);
            // The mode name is resolved through the factory before comparing, so an unknown name
            // depends on what getByName returns.
            if (new FactoryOaFormMode().getByName(mode).equals(OaFormMode.SERVLET)) return false;
        }

        return true;
    }

    public void convertParameters(Parameters old, Parameters parameters) throws PssInternalException {

        // network true/false
        String install = old.getParameterValue("install-network-addon", false);
        if (install != null) {
            // Only the exact string "1" becomes true; any other non-null value, such as "true",
            // becomes false.
            parameters.setParameter("install-network", install.equals("1"));
        }

        // ports
        String portsCommaSeparated = old.getParameterValue("ports", false);
        // For example "80,443" becomes two sub-parameters with port=80 and port=443;
        // StringTokenizer skips empty tokens, so "80,,443" gives the same two, while spaces around
        // values are kept.
        if (portsCommaSeparated != null) {
            String[] name = new String[] {
                "port"
            };
            ComplexParameter ports = new ComplexParameter("network-ports", "");

            StringTokenizer tokenizer = new StringTokenizer(portsCommaSeparated, ",");
            while (tokenizer.hasMoreTokens()) {
                ports.addSubParameter(name, tokenizer.nextToken());
            }

            parameters.setParameter(ports);
        }
    }

    public static PortsData getPortsForInstalledInstance(DbInstance dbInstance) throws PssInternalException {
        // Returns null when the instance has no installation of the network component type.
        if (dbInstance.getInstanceInstallations(true).filterByComponentType(RegisteredProductInsight.TYPE_NETWORK).size() == 0) return null;

        // Builds an edit-mode process for the instance and loads its parameters, passwords
        // included, so the port parameters can be read.
        SetupProcessTier process = SetupProcessTier.produce(dbInstance, null, FactorySetupMode.EDIT);
        process.loadParameters(LoadPasswords.FULL, true);

        return getPortsForSetupProcess(process, dbInstance.getId());
    }

    public static PortsData getPortsForSetupProcess(SetupProcessTier process, int instanceId) throws PssInternalException {
        // "Other" and web are dispatched before the OA and path checks, because
        // getPortsRegistryPath has no mapping for them and would return null.
        if (process instanceof SetupProcessTierOther) return getPortsForSetupProcessOther(process, instanceId);
        if (process instanceof SetupProcessTierWeb) return getPortsForSetupProcessWeb(process, instanceId);

        // exclude in OA, when installed without Insight network
        if (isOaWithoutNetwork(process)) return null;

        // Called for its null check; it also creates the instance registry directory as a side
        // effect.
        String portsRegistryPath = getPortsRegistryPath(process);
        if (portsRegistryPath == null) return null;

        ComplexParameter portsParameter = (ComplexParameter) process.getParameters().getParameter("network-ports", true);
        PortsData ports = new PortsData();

        for (int port : portsParameter.getCrossAttributeValuesAsInteger("port")) {
            // A port value of 0 is skipped, so a zero entry never reaches PortsData.
            if (port == 0) continue;
            ports.addPort(port, false, instanceId);
        }

        return ports;
    }

    private static PortsData getPortsForSetupProcessWeb(SetupProcessTier process, int instanceId) throws PssInternalException {
        ComplexParameter parameter = (ComplexParameter) process.getParameters().getParameter("web-ports", true);
        PortsData ports = new PortsData();

        for (int port : parameter.getCrossAttributeValuesAsInteger("port")) {
            // Web ports pass true as the second addPort argument, unlike every other source here,
            // and zero values are not filtered.
            ports.addPort(port, true, instanceId);
        }

        return ports;
    }

    private static PortsData getPortsForSetupProcessOther(SetupProcessTier process, int instanceId) throws PssInternalException {
        String monitorMethod = process.getParameters().getParameterValue("other-monitor-method", false);
        // A missing monitor method reads as null, fails equalsIgnoreCase, and yields null.
        if (!OtherMonitorMethodEnum.MONITOR_METHOD_LOCAL.toString().equalsIgnoreCase(monitorMethod)) return null;

        String monitorPorts = process.getParameters().getParameterValue("other-monitor-ports", true);
        // Only static port configuration produces a list; any other ports mode yields null.
        if (!monitorPorts.equalsIgnoreCase(OtherMonitorPortsEnum.MONITOR_PORTS_STATIC.toString())) return null;

        ComplexParameter parameter = (ComplexParameter) process.getParameters().getParameter("other-static-ports", true);
        PortsData ports = new PortsData();

        for (ComplexSubParameter subParameter : parameter.getSubParameters()) {
            int from = subParameter.getAttributeValueAsInteger("from", true);
            int to = subParameter.getAttributeValueAsInteger("to", true);

            // Each range is inclusive: from 8000 to 8002 adds 8000, 8001 and 8002, and a range
            // with from greater than to adds nothing.
            for (int port = from; port <= to; port++) {
                ports.addPort(port, false, instanceId);
            }
        }

        return ports;
    }
}
