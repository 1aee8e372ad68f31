/*
 * Lists servers registered for the dynamic instrumentation product type, keeping only those the
 * currently chosen web server type accepts through its isValid check.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;

public class EntryWebServers extends EntryGetServers {
		
	public EntryWebServers(SetupProcess parent)
			throws PssInternalException {
		super(parent, RegisteredProductWeb.TYPE_DYNAMIC_INSTRUMENTATION);
		addScope("detected-proxy-id");
		addScope("web-type");
		
	}

	@Override
	protected boolean isValid(DbServer dbServer) throws PssInternalException {
		// The web type is read from the parameters on each call, so a different web-type changes
		// which servers pass; web-type is in scope for that reason.
		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(getParameters());
		return webServerType.isValid(dbServer);
	}

}
