/*
 * Recommends OS monitoring for the server behind a tier process's instance, but only when that
 * server has a listener. The server name is used as the instance name, as the collector machine
 * name and as the recommended server.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class RecommendOs extends RecommendAbstract {
	/**
	 * Public, so it can be read outside the class. getReasonResource returns this same value.
	 */
	public static final int RESOURCE = 11244;

	public RecommendOs(SetupProcess process) throws PssInternalException {
		if (!isRecommendStartAllowed(process)) 
			return;
		
        SetupProcessTier appTier = (SetupProcessTier) process;

		DbServer dbServer = appTier.getInstanceDbServer();
		// A server without a listener, as reported by containsListener called with true, gets no
		// OS recommendation.
		if (!RegisteredProductInfrastructure.containsListener(dbServer, true)) 
			return;
		
		String name = dbServer.getName();
		Parameters parameters = new Parameters();
		// Example: a server named "db01" gives both an instance name and a collector machine name
		// of "db01".
		parameters.setParameter("instance-name", name);
		parameters.setParameter("collector-server-machine-name", name);
		setRecommendData(appTier.getDbInstance(), RegisteredProductInsight.TECHNOLOGY_OS, name, name, parameters);
	}

	@Override
	protected int getReasonResource() throws PssInternalException {
		return RESOURCE;
	}

}
