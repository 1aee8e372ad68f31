/*
 * Recommends an IIS web instance when a .NET setup process is of the WEB type, unless the same
 * server already has a web instance whose registry reports IIS. The guards run in order: the base
 * start check, the process type being WEB, and no existing IIS web instance. The first guard that
 * fails returns without recording anything. The recommended instance takes the .NET instance's
 * name with a "_Web" suffix, and its parameters carry the server name, the proxy id and the IIS
 * web type.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.dotnet.setup.components.types.DotNetInstanceType;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.installers.WebRegistry;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class RecommendIisWebByDotNet extends RecommendAbstract {
	public RecommendIisWebByDotNet(SetupProcess process) throws PssInternalException {
		if (!isRecommendStartAllowed(process))
			return;

		// This check reads parameters through the plain SetupProcess and runs before the cast. A
		// process that is not of the WEB type therefore returns before it is ever cast to
		// SetupProcessTier.
		if (!isDotNetIis(process))
			return;

		SetupProcessTier appTier = (SetupProcessTier) process;
		DbInstance instance = appTier.getDbInstance();
		DbServer server = instance.getServer();

		if (containsWebIis(server))
			return;
		
		// Example: a .NET instance named "Portal" gives a recommended web instance named
		// "Portal_Web".
		String instanceName = instance.getName() + "_Web";

		Parameters parameters = new Parameters();
		parameters.setParameter("collector-server-machine-name", server.getName());
		parameters.setParameter("web-type", WebServerTypeCode.IIS);
		parameters.setParameter("detected-proxy-id", server.getProxy().getId());
		parameters.setParameter("instance-name", instanceName);

		setRecommendData(appTier.getDbInstance(), RegisteredProductWeb.TECHNOLOGY_WEB, server.getName(), instanceName, parameters);
	}

	private boolean isDotNetIis(SetupProcess process) throws PssInternalException {
		String type = process.getParameters().getParameterValue("type", true);
		if (DotNetInstanceType.WEB.equals(type))
			return true;
		else
			return false;
	}

	private boolean containsWebIis(DbServer dbServer) throws PssInternalException {
		// Only web-technology instances on the server are checked. The scan stops at the first one
		// whose registry reports IIS.
		DbInstances instances = dbServer.getInstances(true).filterByTechnology(RegisteredProductWeb.TECHNOLOGY_WEB);
		for (DbInstance instance : instances) {
			if (isWebIisInstance(instance))
				return true;
		}

		return false;
	}

	private boolean isWebIisInstance(DbInstance instance) throws PssInternalException {
		WebRegistry registry = new WebRegistry(instance);
		// The web server type is stored at "general/web-server-type", appended to the general path
		// from WebRegistry. It is read through the instance's own proxy.
		String webTypePath = registry.getPathGeneral(true) + "general/web-server-type";
		DbProxy dbProxy = instance.getProxy();
		String type = QuickRegistry.getValue(webTypePath, dbProxy);
		if (WebServerTypeCode.IIS.equals(type))
			return true;

		return false;
	}


	@Override
	protected int getReasonResource() throws PssInternalException {
		return 11282;
	}
}
