/*
 * Manages registry data for an "other"-technology instance under
 * /registry/instances/other/<server>/<instance>, plus a per-host entry under the Insight hosts
 * path. On add or edit, the monitor-ports parameter picks between static port ranges and dynamic
 * include/exclude program lists, and the monitor-method parameter decides whether the server's
 * detected IPs are copied to the host entry. The RegistryParameter fields, built in the
 * constructor, copy parameters to registry paths; registryLoad runs the same copy with installMode
 * false. The class also lists the servers of the instance's network installations and maps the
 * Citrix protocol type to the CTX application code.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstanceInstallations;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterComplex;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.insight.setup.components.types.OtherMonitorMethodEnum;
import com.sydalia.insight.setup.components.types.OtherMonitorPortsEnum;
import com.sydalia.insight.setup.components.types.protocoltype.OtherProtocolTypeCitrix;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class InstallerInstanceOther extends InstallerInstance {

    /**
     * The simple parameters are copied on every call to copy; the three complex ones, holding
     * ports and program lists, are copied only for the matching monitor-ports mode.
     */
    private RegistryParameter m_otherProtocolType;
    private RegistryParameter m_otherAppTierType;
    private RegistryParameter m_otherAppTierMonitorMethod;
    private RegistryParameter m_otherAppTierMonitorPorts;
    private RegistryParameterComplex m_otherAppTierPorts;
    private RegistryParameterComplex m_otherAppTierDynamicPortsInclude;
    private RegistryParameterComplex m_otherAppTierDynamicPortsExclude;

    public static String INSIGHT_HOSTS_PATH = "/registry/products/insight/hosts/";// detected-network-ips_<server name> is stored under this path per server
    /**
     * The suffix is appended to INSIGHT_HOSTS_PATH plus the server name, so server srv1 gives
     * /registry/products/insight/hosts/srv1/ipc/pcs_dyp_queue_size.
     */
    public static String INSIGHT_PCS_DYP_QUEUE_SIZE_PATH_SUFFIX = "/ipc/pcs_dyp_queue_size";

    public InstallerInstanceOther(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        m_otherProtocolType = new RegistryParameter("other-protocol-type", getInstanceRegistryPath() + "/network/protocol/");
        m_otherAppTierType = new RegistryParameter("other-apptier-type", getInstanceRegistryPath() + "/server-type/");
        m_otherAppTierMonitorMethod = new RegistryParameter("other-monitor-method", getInstanceRegistryPath() + "/monitor-method/");
        m_otherAppTierMonitorPorts = new RegistryParameter("other-monitor-ports", getInstanceRegistryPath() + "/network/monitor-ports");
        m_otherAppTierPorts = new RegistryParameterComplex("other-static-ports", getInstanceRegistryPath() + "/network/ports");
        m_otherAppTierDynamicPortsInclude = new RegistryParameterComplex("other-dynamic-ports-include-programs", getInstanceRegistryPath() + "/network/dynamicPorts/include");
        m_otherAppTierDynamicPortsExclude = new RegistryParameterComplex("other-dynamic-ports-exclude-programs", getInstanceRegistryPath() + "/network/dynamicPorts/exclude");
    }

    @Override
    public void registryAdd() throws PssInternalException {
    	String instanceRegistryPath = getInstanceRegistryPath();
        RegistryWrapper.createDir(instanceRegistryPath, getSetupProcess());
    	instanceRegistryPath += "/" + "network";
    	instanceRegistryPath += "/" + "ports";
    	
    	instanceRegistryPath = getInstanceRegistryPath();
    	instanceRegistryPath += "/" + "network";
    	instanceRegistryPath += "/" + "dynamicPorts";
    	// Include and exclude get empty values on every add, whatever monitor-ports mode is
    	// chosen.
    	RegistryWrapper.setValue(instanceRegistryPath + "/include", "", getSetupProcess());
    	RegistryWrapper.setValue(instanceRegistryPath + "/exclude", "", getSetupProcess());
    	
    	Parameters parameters = getSetupProcess().getParameters();
    	String monitorPorts = parameters.getParameterValue("other-monitor-ports", true);
    	/* Host registry path of the instance's server */
    	String serverName = parameters.getParameterValue("instance-server-machine-name", true);
    	// Host srv1 gives /registry/products/insight/hosts/srv1; the host entry is keyed by the
    	// instance-server-machine-name parameter.
    	String pathForInsightProducts = INSIGHT_HOSTS_PATH + serverName;
    	RegistryWrapper.createDir(pathForInsightProducts, getSetupProcess());
    	
    	// The comparison ignores case, so "Dynamic" and "DYNAMIC" both select this branch.
    	if (monitorPorts.equalsIgnoreCase(OtherMonitorPortsEnum.MONITOR_PORTS_DYNAMIC.toString())) {
        	// instanceRegistryPath is set to child_1 only in this branch.
        	instanceRegistryPath = getInstanceRegistryPath() + "/" + "network" + "/" + "ports" + "/" + "child_1";
        	// In dynamic mode, child_1 holds a single range with from and to both set to "0".
        	RegistryWrapper.setValue(instanceRegistryPath + "/" + "from", "0", getSetupProcess());
        	RegistryWrapper.setValue(instanceRegistryPath + "/" + "to", "0", getSetupProcess());
        	/* dynamic ports: the host entry also gets the dynamic ports queue size */
        	RegistryWrapper.setValue(pathForInsightProducts + INSIGHT_PCS_DYP_QUEUE_SIZE_PATH_SUFFIX, "" + 100, getSetupProcess());
    	}

    	/* remote monitoring: copy the server's detected network ips to the host registry path */
    	String monitorMethod = parameters.getParameterValue("other-monitor-method", true);
    	// For server srv1, the parameter detected-network-ips_srv1 is copied to
    	// /registry/products/insight/hosts/srv1/ips.
    	if (monitorMethod.equalsIgnoreCase(OtherMonitorMethodEnum.MONITOR_METHOD_REMOTE.toString())) {
    		RegistryParameterComplex ips = new RegistryParameterComplex("detected-network-ips_" + serverName , INSIGHT_HOSTS_PATH + serverName + "/ips");    		
            ips.copy(this.getSetupProcess(), true);
    	}

    	// The parameter copy runs after the structural entries above and before both syncs.
    	copy(true);

        // The first sync covers the whole instance subtree, and the
        // second covers the host entry.
        QuickRegistryFileSync.syncFileToProxyByPath(getInstanceRegistryPath(), getSetupProcess().getProxy().getId(), false);
        QuickRegistryFileSync.syncFileToProxyByPath(pathForInsightProducts, getSetupProcess().getProxy().getId(), false);
    }

    @Override
    public void registryRemove() throws PssInternalException {
    	String instanceRegistryPath = getInstanceRegistryPath();
        // Only the instance subtree is deleted; the host entry under INSIGHT_HOSTS_PATH is left in
        // place.
        RegistryWrapper.delete(instanceRegistryPath, getSetupProcess());
    }

    @Override
    public void registryEdit() throws PssInternalException {
        // An edit reruns registryAdd, so the dynamic child_1 range and the queue size are written
        // again.
        registryAdd();
    }

    public void registryLoad() throws PssInternalException {
        copy(false);
    }
    
    private void copy(boolean installMode) throws PssInternalException {
        m_otherProtocolType.copy(getSetupProcess(), installMode);
        m_otherAppTierType.copy(getSetupProcess(), installMode);
        m_otherAppTierMonitorMethod.copy(getSetupProcess(), installMode);
        m_otherAppTierMonitorPorts.copy(getSetupProcess(), installMode);
        // If monitor-ports matches neither static nor dynamic, neither the port entries nor the
        // program lists are copied.
        String method = getSetupProcess().getParameters().getParameterValue("other-monitor-ports", true);
        if (method.equalsIgnoreCase(OtherMonitorPortsEnum.MONITOR_PORTS_STATIC.toString())) {
            m_otherAppTierPorts.copy(getSetupProcess(), installMode);
        }
        if (method.equalsIgnoreCase(OtherMonitorPortsEnum.MONITOR_PORTS_DYNAMIC.toString())) {
            m_otherAppTierDynamicPortsInclude.copy(getSetupProcess(), installMode);
            m_otherAppTierDynamicPortsExclude.copy(getSetupProcess(), installMode);
        }
    }

    private String getInstanceRegistryPath() throws PssInternalException {
        // This cast needs only a SetupProcessTier, while getApptierName and getApplicationCode
        // need a SetupProcessTierOther.
        SetupProcessTier setupProcess = (SetupProcessTier)getSetupProcess();
        String instanceServerName = setupProcess.getInstanceServerName();
        String instanceName = setupProcess.getInstanceName();

        return "/registry/instances/other/" + instanceServerName + "/" + instanceName;
    }

    /**
     * Returns the names of the servers that host the instance's TYPE_NETWORK installations, one
     * entry for each installation, so the same server can appear more than once.
     */
    public LinkedList<String> getInstallationsForTcpInstance() throws PssInternalException {
        SetupProcessTier setupProcess = (SetupProcessTier)getSetupProcess();
        LinkedList<String> remoteServersList = new LinkedList<String>();
    	String instanceServerName = setupProcess.getInstanceServerName();
        String instanceName = setupProcess.getInstanceName();

        DbServer dbServer = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), instanceServerName, true, false);
        // A missing server or instance gives an empty list, not an exception from this method.
        if (dbServer == null) {
        	return remoteServersList;
        }
        
        // The lookup is limited to TECHNOLOGY_OTHER instances with the given name on that server.
        DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductInsight.TECHNOLOGY_OTHER, instanceName, true, false);
        if (dbInstance == null) {
        	return remoteServersList;
        }
        
        DbInstanceInstallations dbInstanceInstallations = dbInstance.getInstanceInstallations(true);
        dbInstanceInstallations = dbInstanceInstallations.filterByComponentType(RegisteredProductInsight.TYPE_NETWORK);
        for (DbInstanceInstallation dbInstanceInstallation : dbInstanceInstallations) {
        	remoteServersList.add(dbInstanceInstallation.getInstallation().getServer().getName());
        }
        
    	return remoteServersList;
    }
    
    @Override
    protected String getApptierName() throws PssInternalException {
        // The app-tier name is the instance name itself.
        SetupProcessTierOther setupProcessTierOther = (SetupProcessTierOther)this.getSetupProcess();
        return setupProcessTierOther.getInstanceName();
    }
    
    @Override
    protected String getApplicationCode() throws PssInternalException {
        SetupProcessTierOther setupProcessTierOther = (SetupProcessTierOther)this.getSetupProcess();
        String tcpType = setupProcessTierOther.getParameters().getParameterValue("other-protocol-type", true);
        // Besides returning the CTX code for the Citrix protocol type, this sets the
        // "application-name" parameter as a side effect; every other protocol type returns null
        // and leaves parameters unchanged.
        if (tcpType.equalsIgnoreCase(new OtherProtocolTypeCitrix().getCode())) {
        	setupProcessTierOther.getParameters().setParameter("application-name", ApplicationCode.CTX);
        	return ApplicationCode.CTX.getCode();
        }
        
        return null;
    }
}
