/*
 * Recommends a J2EE instance when a web setup process has a web server type that maps to a J2EE
 * type. Nothing is recommended when the process is a cluster, or when the server already has a
 * J2EE instance of that type that survives the product filter. The J2EE type comes from
 * WebServerTypeCode.produce applied to the process parameters, and a null mapping ends the
 * constructor. Existing instances are matched by the app_server_vendor value in their registry.
 * The recommendation is named "<web instance>_J2EE" and is always marked as non-cluster.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class RecommendJ2eeByWeb extends RecommendAbstract {
	public RecommendJ2eeByWeb(SetupProcess process) throws PssInternalException {

		if (!isRecommendStartAllowed(process)) 
			return;

		// Cluster processes are rejected before any type lookup or registry read.
		if (process.getParameters().getParameterValueAsBoolean("is-cluster", true)) 
			return;
		
		String type = getJ2eeTypeByWebType(process);
		if (type == null) 
			return;
		
		SetupProcessTier appTier = (SetupProcessTier) process;
		DbInstance instance = appTier.getDbInstance();
		DbServer server = instance.getServer();

		if (containsJ2eeType(type, server)) 
			return;

		// Example: a web instance named "Front" gives "Front_J2EE". This name is stored under
		// "instance-identifier", not "instance-name".
		String instanceName = instance.getName() + "_J2EE";

		Parameters parameters = new Parameters();
		parameters.setParameter("collector-server-machine-name", server.getName());
		parameters.setParameter("j2ee-type", type);
		parameters.setParameter("detected-proxy-id", server.getProxy().getId());
		parameters.setParameter("is-cluster", false);
		parameters.setParameter("instance-identifier", instanceName);

		setRecommendData(appTier.getDbInstance(), RegisteredProductJ2ee.TECHNOLOGY_J2EE, server.getName(), instanceName, parameters);
	}

	private boolean containsJ2eeType(String type, DbServer server) throws PssInternalException {
		DbInstances instances = server.getInstances(true).filterByTechnology(RegisteredProductJ2ee.TECHNOLOGY_J2EE);
		// The J2EE instances are narrowed again by RegisteredProductJ2ee.filterInstances with
		// false. Only the instances left after that filter are compared by type.
		instances = RegisteredProductJ2ee.filterInstances(instances, false);
		
		for (DbInstance instance : instances) {
			if (isJ2eeInstanceOfType(instance, type))
				return true;
		}

		return false;

	}

	private boolean isJ2eeInstanceOfType(DbInstance instance, String type) throws PssInternalException {
		// The vendor key is appended straight to the instance registry path, with no separator
		// added here.
		String path = SetupProcessTierJ2ee.getInstanceRegistryPath(instance) + "app_server_vendor";
		DbProxy dbProxy = instance.getProxy();
		String currentType;
		
		// A failed registry read for one instance is logged and counted as a mismatch. One
		// unreadable instance therefore neither stops the scan nor blocks the recommendation.
		try {
			currentType = QuickRegistry.getValue(path, dbProxy);
		} catch (Exception e) {
			SetupLogger.trace(e, "unable to get details of instance " + instance.getNiceDescription() + ", ignoring");
			return false;
		}
		
		if (currentType.equals(type)) 
			return true;

		
		return false;
	}

	private String getJ2eeTypeByWebType(SetupProcess process) throws PssInternalException {
		WebServerTypeCode webType = WebServerTypeCode.produce(process.getParameters());
		return webType.getJ2eeType();
	}

	@Override
	protected int getReasonResource() throws PssInternalException {
		return 11284;
	}
}
