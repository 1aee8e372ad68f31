/*
 * Fills "collector-server-machine-name" for the detected proxy. It uses the server of the
 * installed focal point when there is one; otherwise, in GUI mode only, it uses the configured
 * focal server name or the proxy's default focal server. With no detected proxy id, or when no
 * name is found, the parameter is left untouched.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDefaultServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Set the collector server machine name as detected
 *
 */
public class EntrySapSetCollectorServerMachineName extends CollectionEntryNoResponse {

	public EntrySapSetCollectorServerMachineName(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
	}

	@Override
	protected void execute() throws PssInternalException {
		Integer proxyId = getParameters().getParameterValueAsInteger("detected-proxy-id", false);
		if (proxyId == null) {
			return;
		}
		String serverName = null;
		DbProxy proxy = DbProxy.loadById(proxyId, true);
		if(RegisteredProductSap.TYPE_FOCAL.isInstalled(proxy)){
		    serverName = RegisteredProductSap.TYPE_FOCAL. getInstalledDbInstallation(proxy).getServer().getName();
		}else if(   getSetupProcess().isGuiMode()){
			serverName =  getFromDefaultsOrParameters("focal-server-machine-name", false);
			// Only null falls back to the default server; an empty configured name is kept and
			// written as the collector name.
			if( serverName == null){
			      serverName = EntryFocalDefaultServer.getDefaultServerName( proxy, RegisteredProductSap.TYPE_FOCAL);
			}
		}
		if (serverName != null) {
		getParameters().setParameter("collector-server-machine-name" ,serverName);
		}

	}
	
	
	@Override
	protected boolean isAlwaysRunOncePerRequest() {
		// Returning true marks this entry for the base class's run-once-per-request handling.
		return true;
	}

}
