/*
 * Recommends adding a .NET instance of the WEB type when a setup process configures an IIS web
 * server, and passes the result to setRecommendData. The constructor runs its guards in a fixed
 * order: the base start check, at most one .NET tier in the environment, a web-type of IIS, no
 * existing .NET WEB instance on the server, and an application type other than Siebel. Any guard
 * that fails returns before anything is recorded. The recommended instance takes the web
 * instance's name with a "_Net" suffix and carries the server name, the proxy id and the WEB type
 * as parameters.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.dotnet.setup.components.processes.SetupProcessTierDotNet;
import com.sydalia.dotnet.setup.components.types.DotNetInstanceType;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class RecommendIisDotNetByWeb extends RecommendAbstract {
	public RecommendIisDotNetByWeb(SetupProcess process) throws PssInternalException {
		if (!isRecommendStartAllowed(process))
			return;

		// The cast needs a SetupProcessTier. Any other process that passes the start check fails
		// here with ClassCastException.
		SetupProcessTier appTier = (SetupProcessTier) process;
		DbInstance instance = appTier.getDbInstance();
		DbServer server = instance.getServer();

		if (hasMoreThanOneDotNetTier(instance)) 
			return;
		
		if (!isWebIis(process)) 	
			return;
		
		if (containsDotNetIis(server))
			return;

		if (isSiebelApplication(instance))
			return;
		
		// Example: a web instance named "Shop" gives a recommended .NET instance named "Shop_Net".
		String instanceName = instance.getName() + "_Net";

		Parameters parameters = new Parameters();
		parameters.setParameter("collector-server-machine-name", server.getName());
		parameters.setParameter("type", DotNetInstanceType.WEB.toString());
		parameters.setParameter("detected-proxy-id", server.getProxy().getId());
		parameters.setParameter("instance-name", instanceName);

		setRecommendData(instance, RegisteredProductDotNet.TECHNOLOGY_DOTNET, server.getName(), instanceName, parameters);
	}
	
	private boolean isSiebelApplication(DbInstance instance) throws PssInternalException {
		// Only the first app tier linked to the instance is used, so an instance in several tiers
		// is judged by that tier's environment alone.
		DbEnvironment dbEnvironment = instance.getAppTiers().getFirst().getAppTier().getEnvironment();
		DbApplicationType dbApplicationType = dbEnvironment.getApplicationType();

		if (dbApplicationType.getType().equals("Siebel")) 
			return true;
		
		return false;
	}

	/**
	 * Returns true when the environment holds two or more .NET tiers. With zero or one, the
	 * recommendation can go ahead.
	 */
	private boolean hasMoreThanOneDotNetTier(DbInstance instance) throws PssInternalException {
		DbEnvironment dbEnvironment =instance.getAppTiers().getApptiers().getFirst().getEnvironment();
		DbAppTiers tiers = DbAppTiers.loadByEnvironmentAndTechnologySorted(dbEnvironment, RegisteredProductDotNet.TECHNOLOGY_DOTNET);
		if (tiers.size() > 1)
			return true;
		
		return false;
	}

	private boolean isWebIis(SetupProcess process) throws PssInternalException {
		// Compares the process's web-type parameter with the IIS code. Any other value gives false
		// and ends the constructor.
		String type = process.getParameters().getParameterValue("web-type", true);
		if (WebServerTypeCode.IIS.equals(type))
			return true;
		else
			return false;
	}

	/**
	 * Scans the server's .NET instances and stops at the first one whose registry type is WEB.
	 */
	private boolean containsDotNetIis(DbServer dbServer) throws PssInternalException {
		DbInstances instances = dbServer.getInstances(true).filterByTechnology(RegisteredProductDotNet.TECHNOLOGY_DOTNET);
		for (DbInstance instance : instances) {
			if (isDotNetIisInstance(instance))
				return true;
		}

		return false;
	}

	private boolean isDotNetIisInstance(DbInstance instance) throws PssInternalException {
		// Reads the type stored under "<instance registry path>/type" through the instance's own
		// proxy, not the server's proxy.
		String prefix = SetupProcessTierDotNet.getInstanceRegistryPath(instance);
		String path = prefix + "/" + "type";
		DbProxy dbProxy =  instance.getProxy();
		String type = QuickRegistry.getValue(path, dbProxy);
		if (DotNetInstanceType.WEB.equals(type))
			return true;
		
		return false;
	}

	@Override
	protected int getReasonResource() throws PssInternalException {
		return 11283;
	}

}
