package com.sydalia.infra.cli.drivers.install;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Writes the setup file (setup.xml) of a new server from the server parameters given
 * (server-machine-&lt;value&gt;-&lt;server&gt;, in the parameters file or -parameter arguments),
 * as the server installation writes it: listener port, service account, crypt keys and brand.
 */
public class DriverProduceSetupFile extends DriverRunThroughMainLocally
{
	public static final String SERVER = "server";
	
	private static final String SERVER_NAME_PARAMETER = "handle-server-machine-name";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(SERVER);
		getArguments().addValidArgument("output-file");
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		SetupProcessDummy process = new SetupProcessDummy(null);
		Parameters parameters = process.getParameters();
		parameters.setParameters(getParameters(getArguments()));
		parameters.setParameter(SERVER_NAME_PARAMETER, getArguments().getArgument(SERVER, true));
		
		SetupFile file = new SetupFile(new ServerParameters(process, SERVER_NAME_PARAMETER, true));
		file.create(getOutputFile("setup"));
	}
}
