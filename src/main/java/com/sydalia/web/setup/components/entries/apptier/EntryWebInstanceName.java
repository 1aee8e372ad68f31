/*
 * Collects the instance name through the cluster-instance base entry. The configuration of the
 * selected web server type decides whether identifiers must be unique across the cluster.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.cluster.core.install.entries.EntryInstanceNameForClusterInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;

public class EntryWebInstanceName extends EntryInstanceNameForClusterInstance  {
	
	public EntryWebInstanceName(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("web-type");
	}

	@Override
	protected boolean isClusterUniqueIdentifiers() throws PssInternalException {
		// The type is resolved from the current parameters on each call, so a changed "web-type"
		// changes the uniqueness rule.
		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(getParameters());
		return webServerType.isClusterUniqueIdentifiers();
	}
}
