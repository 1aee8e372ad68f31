/*
 * Asks whether the instance is a cluster. Cluster support is offered only when the configuration
 * of the web server type selected through "web-type" reports it.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.cluster.core.install.entries.EntryIsCluster;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;

public class EntryWebIsCluster extends EntryIsCluster {
	
	public EntryWebIsCluster(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("web-type");
	}

	@Override
	protected boolean isClusterSuppported() throws PssInternalException {
		// The type configuration is looked up from the current parameters, so the answer follows
		// the latest "web-type".
		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(getParameters());
		return webServerType.isClusterSupport();
	}
}
