/*
 * Decides whether the network add-on entry is offered and pre-checked during setup, and which
 * parameters it depends on for each kind of setup process. The constructor registers fixed scopes,
 * and isScopeExist adds or removes conditional ones before delegating to the base class. isEnabled
 * and isChecked each start from the base class answer and then apply tier rules: the focal
 * component must be installed, an OA listener needs a UNIX instance server, a web tier asks its
 * web server type, and a J2EE cluster excludes the add-on.
 */
package com.sydalia.insight.setup.components.entries.apptier.network;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2ee;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;

public class EntryInsightNetworkAddon extends CollectionEntryDetectAddon {

	public EntryInsightNetworkAddon(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		//add scopes
		addScope( "detected-proxy-id" );
		//for oracle only
		if (getSetupProcess() instanceof SetupProcessTierOa) {
			// These scopes apply only to SetupProcessTierOa, because isEnabled reads
			// "oa-form-mode" and isUnixServerForOa reads the instance server name, both as
			// required values.
			addScope( "instance-server-machine-name" );
			addScope( "oa-form-mode" );
		}
		if (getSetupProcess() instanceof SetupProcessTierJ2ee) {
			// isJ2eeCluster reads "is-cluster" as required for J2EE processes, so it must be in
			// scope for them.
			addScope( "is-cluster" );
		}
	}
	
	@Override
	protected ComponentInstallationType getAddonType() {
		return RegisteredProductInsight.TYPE_NETWORK;
	}

	@Override
	protected String getAddonParameter() {
		return "install-network";
	}

	@Override
	protected boolean isScopeExist(boolean isMandatoryMode) throws PssInternalException {
		// "install-insight" is removed on every call and re-added only for OA in servlet mode, so
		// a scope from an earlier form-mode answer does not linger.
		removeScope( "install-insight" );
		
		//for oracle
		if (getSetupProcess() instanceof SetupProcessTierOa) {
			//get oa form mode
			String oaFormMode = getParameters().getParameterValue( "oa-form-mode", false);
			// The form mode is read as optional (false), hence the null guard; while no mode is
			// set, "install-insight" stays out of scope.
			if (oaFormMode != null && OaFormMode.SERVLET.equals(oaFormMode) ) {
				addScope( "install-insight" );
			}
		}

		//for web 
		if (getSetupProcess() instanceof SetupProcessTierWeb) {
			// Web processes depend on "web-type", which isEnabled and isChecked use to resolve the
			// web server type.
			addScope( "web-type" );
		}

		return super.isScopeExist( isMandatoryMode );
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		
		// Every later check can only turn the add-on off, so a base class veto ends the method
		// first.
		if (!super.isEnabled()) return false;
		
		
		//if focal is not installed
		if (!RegisteredProductInsight.TYPE_FOCAL.isInstalled(getSetupProcess().getProxy())) return false; 
		
		// OA listener mode enables the add-on only on a UNIX instance server; other OA form modes
		// skip this test.
		if (getSetupProcess() instanceof SetupProcessTierOa) {
			//if oa and listener - the instance server should be unix
			if (OaFormMode.LISTENER.equals( getParameters().getParameterValue("oa-form-mode", true) )) {
				if (!isUnixServerForOa()) return false;				
			}
		}
			
		//for web
		if (getSetupProcess() instanceof SetupProcessTierWeb) {
			// For web processes the web server type's answer is returned directly, so the J2EE
			// cluster check below is never reached for them.
			Parameters parameters = getParameters();
			CollectorInstallConfiguration configuration = CollectorInstallConfiguration.getInstance();
			//check allowed for web type
			return configuration.getWebServerType(parameters).isNetworkSupported(parameters);
		}
	
		//for j2ee
		if (isJ2eeCluster()) return false;
		
		return true;
	}

	private boolean isJ2eeCluster() throws PssInternalException {
		
		// Returns true only for a J2EE process whose required "is-cluster" is true; other process
		// types return false without reading it.
		if (getSetupProcess() instanceof SetupProcessTierJ2ee) {
			if (getParameters().getParameterValueAsBoolean("is-cluster", true)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * SetupProcessTierOther is checked by default without consulting the base class; web and J2EE
	 * cluster rules come next.
	 */
	@Override
	protected boolean isChecked() throws PssInternalException {
		
		//by default
		if (getSetupProcess() instanceof SetupProcessTierOther) return true;
		
		
		//for web
		if (getSetupProcess() instanceof SetupProcessTierWeb) {
			// Uses the same web server type test as isEnabled, so a web add-on is pre-checked
			// exactly when it is supported.
			Parameters parameters = getParameters();
			CollectorInstallConfiguration configuration = CollectorInstallConfiguration.getInstance();
			//check allowed for web type
			boolean allowedNetwork = configuration.getWebServerType(parameters).isNetworkSupported(parameters);
			
			return allowedNetwork;
		}
		
		//for j2ee
		if (isJ2eeCluster()) return false;
		
		// Non-web, non-cluster processes fall back to the base class default.
		return super.isChecked();
	}

	private boolean isUnixServerForOa() throws PssInternalException {
		
		String instanceServerName = getParameters().getParameterValue("instance-server-machine-name", true);
		
		DbProxy proxy = getSetupProcess().getProxy();
		// If no server matches the proxy and name, the result is null and the OA listener case
		// counts as not UNIX, which disables the add-on.
		DbServer instanceServer = DbServer.loadByProxyAndName(proxy, instanceServerName, false, false);
	
		if (instanceServer == null) return false;
		
		return (instanceServer.getOsFlavor().equals(FactoryOsFlavor.UNIX));
	}

}
