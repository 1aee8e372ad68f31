/*
 * Checks that the network ports requested for the current setup process do not clash with ports
 * already used by instances on the target server. The constructor and isMandatory choose scopes
 * and applicability by tier. SetupProcessTierOther needs the local monitor method and an
 * "other-static-ports" parameter, web always applies, and other tiers need install-network true
 * and ports required by the network type. execute skips rerun operations, gathers every instance's
 * ports on the server into one PortsData, and validates the requested ports against it.
 */
package com.sydalia.insight.setup.components.entries.apptier.network;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightNetwork;
import com.sydalia.insight.setup.components.types.OtherMonitorMethodEnum;
import com.sydalia.insight.setup.components.types.ports.PortsData;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;

public class EntryInsightNetworkPortsValidate extends CollectionEntryNoResponse {

	public EntryInsightNetworkPortsValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);

		//add scopes
		addScope( "detected-proxy-id" );
		
		//if network is not supported
		if (!RegisteredProductInsight.TYPE_NETWORK.isNetworkSupported(getSetupProcess())) return;
		
		// Without network support only "detected-proxy-id" is in scope, matching isMandatory
		// returning false. getServerParameterName keeps this scope and the server lookup in
		// checkServerNetworkPorts on the same parameter.
		addScope( getServerParameterName(setupProcess) );
		
		if (setupProcess instanceof SetupProcessTierOther) {
			addScope( "other-monitor-method" );
			addScope( "other-monitor-ports" );
		} else if (setupProcess instanceof SetupProcessTierWeb) {
			addScope( "web-ports" );
		} else {
			addScope( "install-network" );
			addScope( "network-ports" );
			if (setupProcess instanceof SetupProcessTierOa) {
				addScope( "oa-form-mode" );
			}
		}
	}

	private String getServerParameterName(SetupProcess setupProcess) {
		return (setupProcess instanceof SetupProcessTierOther) ? "instance-server-machine-name" : "collector-server-machine-name"; 
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		
		if (!super.isMandatory()) return false;
		
		//if network is not supported
		if (!RegisteredProductInsight.TYPE_NETWORK.isNetworkSupported(getSetupProcess())) return false;
		
		if (getSetupProcess() instanceof SetupProcessTierOther) {
			
			// The monitor method is compared ignoring case, so any casing of the local method name
			// counts as local.
			String monitorMethodName = getParameters().getParameterValue("other-monitor-method", true);
			if (!monitorMethodName.equalsIgnoreCase(OtherMonitorMethodEnum.MONITOR_METHOD_LOCAL.toString())) return false;
			
			// Read as optional, so a missing "other-static-ports" returns null and makes the entry
			// non-mandatory.
			if (getParameters().getParameter("other-static-ports", false) == null) return false;
			
			return true;

		} else if (getSetupProcess() instanceof SetupProcessTierWeb) {
			// Web processes are validated whenever network is supported, whatever
			// "install-network" holds.
			return true;
		} else {

			//if network is not enabled
			if (!getSetupProcess().getParameters().getParameterValueAsBoolean( "install-network", true )) return false;
			
			//if no required by network installation
			if (!RegisteredProductInsight.TYPE_NETWORK.isNetworkPortsRequired(getSetupProcess())) return false;
			
			return true;
		}
	}

	/**
	 * isMandatory is rechecked here so execute does nothing when the entry does not apply.
	 */
	@Override
	protected void execute() throws PssInternalException {

		//do not execute if not mandatory
		if (!isMandatory()) return;
		
		//if allow rerun
		ServerOperationMode operation = ServerOperationMode.produce( getParameters() );
		// When the server operation mode allows reruns, the port clash check is skipped.
		if (operation.isAllowRerun()) return;
		
		//check in server
		checkServerNetworkPorts();
	}

	/**
	 * "instance-id" defaults to 0 when absent. The requested ports come from the network
	 * installation type for this tier and instance, and a null result means there is nothing to
	 * validate.
	 */
	private void checkServerNetworkPorts() throws PssInternalException {
		
		//get instance server name
		String serverName = getParameters().getParameterValue( getServerParameterName(getSetupProcess()), true );

		//get all server instances
		PortsData usedPorts = new PortsData( );
		
		//get server from proxy
		DbProxy proxy = getSetupProcess().getProxy();
		DbServer server = DbServer.loadByProxyAndName(proxy, serverName,
				false, true);
		
		//add all instances
		for (DbInstance instance : server.getInstances(false)) {
			// Ports from every instance on the server go into one accumulator, so a clash with any
			// instance is found.
			addInstancePorts(usedPorts, instance);
		}

		//get instance id (0 by default)
		Integer instanceId = getParameters().getParameterValueAsIntegerWithDefault( "instance-id", 0 );

		//get list of ports for setup process
		PortsData requestedPorts = ComponentInstallationTypeInsightNetwork.getPortsForSetupProcess((SetupProcessTier) getSetupProcess(), instanceId);

		//check only of request ports
		if (requestedPorts == null) return;
		
		//validate
		requestedPorts.validate(usedPorts);
		
	}

	/**
	 * Merges one installed instance's ports into the shared set; a null result means that instance
	 * contributes nothing.
	 */
	private void addInstancePorts(PortsData usedPorts, DbInstance instance) throws PssInternalException {
		PortsData instancePorts = ComponentInstallationTypeInsightNetwork.getPortsForInstalledInstance( instance );
		if (instancePorts == null) return;

		usedPorts.addPorts(instancePorts);
		
	}

}
