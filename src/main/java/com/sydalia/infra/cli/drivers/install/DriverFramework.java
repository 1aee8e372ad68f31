package com.sydalia.infra.cli.drivers.install;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Installs the framework on the local FocalPoint, from the parameters file and the -parameter
 * arguments, and reports the action items that result.
 */
public class DriverFramework extends ScriptDriver
{
	/**
	 * Set while the framework is installed from the command line: role requests then go to main
	 * (or the node alias) rather than to the server they name, which is not up yet.
	 */
	public static boolean m_installFwCli = false;
	
	@Override
	public void doWork() throws PssInternalException
	{
		Parameters parameters = getParameters(getArguments());
		parameters.setParameter(SetupProcess.PARAMETER_SETUP_PROCESS, SetupProcessFramework.PROCESS_NAME);
		
		m_installFwCli = true;
		try
		{
			SetupProcess process = SetupProcess.produceAndRun(parameters, null, getUserId(), false);
			actionItemsReport(process.getActionItems());
		}
		finally
		{
			m_installFwCli = false;
		}
	}
}
