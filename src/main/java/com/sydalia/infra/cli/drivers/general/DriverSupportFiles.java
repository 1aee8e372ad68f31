package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.cli.drivers.ScriptDriverFactory;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.supportfiles.core.Mode;
import com.sydalia.infra.supportfiles.core.SupportManager;
import com.sydalia.infra.supportfiles.core.SupportType;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Collects the support files of the given servers (or all servers) into a zip file, as the
 * support screen does. The mode is express (the default) or full.
 */
public class DriverSupportFiles extends DriverRunThroughMainLocally
{
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(Mode.ELEMENT_NAME);
		getArguments().addValidArgument(SupportType.ELEMENT_NAME);
		getArguments().addValidArgument("servers");
		getArguments().addValidArgument("all-servers");
		getArguments().addValidArgument("proxy-alias");
		getArguments().addValidArgument("output-file");
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		String mode = getArguments().getArgumentWithDefault(Mode.ELEMENT_NAME, Mode.EXPRESS.toString());
		String type = getArguments().getArgument(SupportType.ELEMENT_NAME, false);
		DbServers dbServers = getArguments().getDbServers(false);
		String outputFile = getOutputFile(ScriptDriverFactory.SUPPORT, ".zip", false);
		
		new SupportManager(null, mode, type, dbServers, outputFile).doWork();
	}
}
