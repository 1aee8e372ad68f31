package com.sydalia.infra.cli.drivers.install;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Runs a setup process (install, edit or uninstall of a component) from the parameters file and
 * the -parameter arguments, on the main server, and reports the action items that result.
 */
public class DriverSetup extends ScriptDriver
{
	@Override
	public void doWork() throws PssInternalException
	{
		Parameters parameters = getParameters(getArguments());
		
		ActionItems items = SetupProcess.produceAndRunWithRequest(parameters, null, getUserId(), false);
		
		actionItemsReport(items);
	}
}
