/*
 * Copies the entered connection values into "detected-*" parameters, overriding defaults, then
 * derives the instance server machine name. The order of the steps in execute matters, because
 * later copies read parameters that earlier lines set. The host comes from whichever parameter
 * SetupProcessTierSap names as the routing parameter, and the router flag comes from its
 * routing-string test.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.sap.setup.components.processes.SetupProcessTierSap;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

/**
 * Set detected parameters
 * 
 */
public class EntrySapSetParameters extends CollectionEntryNoResponse {

	public EntrySapSetParameters(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("default-app-server");
		addScope("app-rout-string");
		addScope("db-system-number");
		addScope("sap-system");
		addScope("detected-proxy-id");
	}

	@Override
	protected void execute() throws PssInternalException {
		Parameters parameters = getParameters();
		String routing = SetupProcessTierSap.getRoutingParameterName(getSetupProcess());
		setParameterAndForceDefaults(new Parameter("detected-application-server-host-name", parameters.getParameterValue(routing, true)));
		setParameterAndForceDefaults(new Parameter("detected-system-number", parameters.getParameterValue("db-system-number", true)));
		// This line reads back "detected-system-number", which the line above sets, and the
		// passthru host below reads the detected host in the same way, so these lines must stay
		// after those two.
		setParameterAndForceDefaults(new Parameter("detected-passthru-sysno", parameters.getParameterValue("detected-system-number", true)));
		setParameterAndForceDefaults(new Parameter("detected-passthru-host", parameters.getParameterValue("detected-application-server-host-name", true)));
		setParameterAndForceDefaults(new Parameter("detected-sid", parameters.getParameterValue("sap-system", true)));
		setParameterAndForceDefaults(new Parameter("detected-use-saprouter", SetupProcessTierSap.isRoutingString(getSetupProcess())));
		// This step runs last because it may read "detected-application-server-host-name", which
		// is set at the top of execute.
		setInstanceMachineName();
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.VALUES_BYPASS;
	}
	
	/**
	 * Sets the instance server machine name from the application server, the installed sap focal point
	 * or, as a fallback, the installed pw focal point
	 */
	private void setInstanceMachineName() throws PssInternalException {
		Parameters parameters= getParameters();
		// The configured focal server name is the starting value; each branch below overrides it.
		String serverName = parameters.getParameterValue("focal-server-machine-name", false);
		DbProxy dbProxy = getSetupProcess().getProxy();
		// When routing goes to an application server, its host wins even over an installed sap
		// focal point.
		if (SetupProcessTierSap.isRoutingApplicationServer(getSetupProcess())) {
			serverName = parameters.getParameterValue("detected-application-server-host-name", true);
		} else if (RegisteredProductSap.TYPE_FOCAL.isInstalled(dbProxy)) {
			serverName = RegisteredProductSap.TYPE_FOCAL.getInstalledDbServer(dbProxy).getName();
		}
		// For example, with no configured name, no application-server routing and no sap focal
		// point installed, the name comes from the pw focal point's server.
		if(new EnhancedString(serverName).isEmptyOrNull()){
		    serverName = RegisteredProductPw.TYPE_FOCAL.getInstalledDbServer(dbProxy).getName();
		}
		// The name is stored in lower case, so "HostA" becomes "hosta".
		setParameterAndForceDefaults(new Parameter("instance-server-machine-name", EnhancedString.lower(serverName)));	
	}

}
