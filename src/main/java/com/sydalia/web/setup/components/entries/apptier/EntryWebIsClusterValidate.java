/*
 * Validates the cluster choice for a web instance through the base validation. The cluster support
 * flag comes from the selected web server type's configuration, the same flag EntryWebIsCluster
 * uses.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.cluster.core.install.entries.EntryIsClusterValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;

public class EntryWebIsClusterValidate extends EntryIsClusterValidate {
	
	public EntryWebIsClusterValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("web-type");
	}

	/**
	 * Should check only if the selected collector support cluster
	 */
	@Override
	protected boolean isClusterSupport() throws PssInternalException {
		// A type without cluster support makes this return false whatever the cluster answer was.
		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(getParameters());
		return webServerType.isClusterSupport();
	}

}
