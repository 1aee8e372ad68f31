package com.sydalia.infra.cli.drivers.install.thin;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.thin.core.server.ThinDeployment;
import com.sydalia.infra.thin.requests.RequestThinDeployment;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Builds the deployment package of the SSL (thin) agents for a target server, as the deployment
 * screen does, and prints where it was written.
 */
public class DriverThinDeployment extends DriverRunThroughMainLocally
{
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument("server");
		getArguments().addValidArgument("proxy-alias");
		getArguments().addValidArgument(RequestThinDeployment.APPLICATION);
		getArguments().addValidArgument(RequestThinDeployment.TIER);
		getArguments().addValidArgument(RequestThinDeployment.DVD);
		getArguments().addValidArgument(RequestThinDeployment.FULL);
		getArguments().addValidArgument(RequestThinDeployment.PRODUCTS);
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		DbServer dbServer = getArguments().getServerByArgumentUsingProxyIfRequired(false, true);
		String application = getArguments().getArgument(RequestThinDeployment.APPLICATION, false);
		String tier = getArguments().getArgument(RequestThinDeployment.TIER, false);
		String dvd = getArguments().getArgument(RequestThinDeployment.DVD, false);
		boolean full = getArguments().getArgumentAsBooleanWithDefault(RequestThinDeployment.FULL, false);
		String products = getArguments().getArgument(RequestThinDeployment.PRODUCTS, false);
		
		ThinDeployment deployment = new ThinDeployment(dbServer.getProxy(), application, tier, dbServer, dvd, full, products);
		String path = deployment.create();
		
		CliLogger.infoToScreen("Deployment package was written to " + path);
	}
}
