package com.sydalia.end2end.collector;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.ControlManager.Controllable;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;

import java.util.ArrayList;

/**
 * Common base of the collector tasks (one-time, loop and timer): holds the logger, the
 * configuration manager and the init flag, and the refresh handling the control manager drives.
 */
public abstract class CollectorTask implements Controllable
{
	protected AppLogger logger = null;
	/**
	 * Set by init when it has done its work; cleared to force the next init to run again.
	 */
	protected boolean bAlreadyInit = false;
	protected BasicConfigurationManager confManager = null;
	/**
	 * The configuration manager held before the last reload, so a refresh can compare the old
	 * configuration with the new one; null until the first reload.
	 */
	protected BasicConfigurationManager oldConfManager = null;

	/**
	 * Prepares the task; returns false when the task must not run.
	 */
	protected abstract boolean init() throws Exception;

	protected abstract void setLogger() throws Exception;

	/**
	 * The work of one run (or of one pass of a loop or timer).
	 */
	protected abstract void doTask() throws Exception;

	/**
	 * Fetches the configuration manager when none is held yet or the held one was replaced by a
	 * reload; in the second case the next init runs again on the new configuration.
	 */
	protected void loadConfIfNeeded() throws Exception
	{
		if (confManager == null || !confManager.isValid())
		{
			if (confManager != null)
				bAlreadyInit = false;
			oldConfManager = confManager;
			confManager = BasicConfigurationManager.getConfManagerInstance();
		}
	}

	/**
	 * Re-reads the configuration: clears the init flag and runs init again.
	 */
	public void refreshConf() throws Exception
	{
		bAlreadyInit = false;
		init();
	}

	/**
	 * Called by the control manager after the configuration was reloaded.
	 */
	public void handleRefreshConf() throws Exception
	{
		BasicConfigurationManager newConfManager = BasicConfigurationManager.getConfManagerInstance();
		if (newConfManager != confManager)
		{
			oldConfManager = confManager;
			confManager = newConfManager;
		}
		refreshConf();
	}

	/**
	 * IVP without an agent type.
	 */
	public void runIVP(AbstractInstanceInfo instanceInfo, ArrayList<IVPResult> ivpResult, boolean printInstInfo)
	{
		runIVP(instanceInfo, null, ivpResult, printInstInfo);
	}

	/**
	 * Logs through the task logger, or prints when the logger is not set yet (init failed early).
	 */
	void logException(Exception ex)
	{
		if (logger != null)
			logger.severe(ex);
		else
			ex.printStackTrace();
	}
}
