package com.sydalia.end2end.collector.ControlManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.AbstractInstancesManager;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorTimerTask;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.shared.util.communication.PreciseServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a collector: starts it, keeps the components registered for refresh, stop, statistics
 * and IVP, runs the statistics and refresh timers, and answers the control commands (refresh,
 * version, stop, stats, verify here, the rest in the collector's handleCommand).
 */
public abstract class AbstractControlManager
{
	protected AppLogger logger = null;
	private List<Controllable> controllables = new ArrayList<Controllable>();
	private StatisticsTimer statisticsTimer = null;
	private RefreshTimer refreshTimer = null;
	private PreciseServer server = null;

	public AbstractControlManager() throws Exception
	{
		setLogger();
	}

	public abstract void setLogger();

	public abstract String getProductCode();

	public abstract String getVersion();

	/**
	 * Answers one control command line; the answer is sent back to the requester.
	 */
	protected abstract String handleCommand(String commandStr) throws Exception;

	/**
	 * Starts the collector's own components once the timers run.
	 */
	protected abstract void doOnCollectorStartup() throws Exception;

	protected abstract ControlManagerSettings getControlManagerSettings();

	/**
	 * Whether the agent type named in a command belongs to this collector; every type by default.
	 */
	protected boolean verifyAgentType(String agent)
	{
		return true;
	}

	/**
	 * Starts the statistics timer, the refresh timer when enabled, then the collector.
	 */
	public void startCollector() throws Exception
	{
		logger.config("starting collector " + getProductCode() + " version " + getVersion());
		ControlManagerSettings settings = getControlManagerSettings();

		if (settings.getStatisticsTimerInterval() > 0)
		{
			statisticsTimer = new StatisticsTimer(settings.getStatisticsTimerInterval(), logger);
			statisticsTimer.start();
		}
		if (settings.isRefreshEnabled())
		{
			refreshTimer = new RefreshTimer(settings.getRefreshTimerInterval(), logger);
			refreshTimer.start();
		}

		doOnCollectorStartup();
	}

	/**
	 * Starts the communication listeners of the collector's product, which deliver the control
	 * commands.
	 */
	protected void listen() throws Exception
	{
		server = new PreciseServer(getProductCode());
		server.startListeners();
		logger.config("listening to control commands of " + getProductCode());
	}

	/**
	 * A component registered twice is kept once.
	 */
	public synchronized void addControllable(Controllable controllable)
	{
		if (!controllables.contains(controllable))
			controllables.add(controllable);
	}

	public synchronized void removeControllable(Controllable controllable)
	{
		controllables.remove(controllable);
	}

	/**
	 * Copy taken under the lock, so components may register while the list is walked.
	 */
	private synchronized List<Controllable> getControllables()
	{
		return new ArrayList<Controllable>(controllables);
	}

	/**
	 * Reloads the configuration and lets every component re-read it; one failing component does
	 * not keep the others from refreshing.
	 */
	public void refreshAll() throws Exception
	{
		logger.config("refreshing configuration");
		BasicConfigurationManager.reload();
		for (Controllable controllable : getControllables())
		{
			try
			{
				controllable.handleRefreshConf();
			}
			catch (Exception ex)
			{
				logger.severe(ex);
			}
		}
	}

	/**
	 * Stops the timers, every component and the listeners.
	 */
	public void stopAll() throws Exception
	{
		logger.config("stopping collector");
		if (statisticsTimer != null)
			statisticsTimer.stop();
		if (refreshTimer != null)
			refreshTimer.stop();

		for (Controllable controllable : getControllables())
		{
			try
			{
				controllable.stop();
			}
			catch (Exception ex)
			{
				logger.severe(ex);
			}
		}

		if (server != null)
		{
			server.stopListeners();
			server = null;
		}
	}

	private void dumpAllStatistics()
	{
		for (Controllable controllable : getControllables())
		{
			try
			{
				controllable.dumpStatistics();
			}
			catch (Exception ex)
			{
				logger.severe(ex);
			}
		}
	}

	/**
	 * Runs the IVP of every component for one instance, or for every instance (naming each in
	 * the results) when none is given.
	 * 
	 * @return "+SUCCESS" when no component reports a problem, otherwise "+FAIL" followed by the
	 *         results
	 */
	private String runIVP(AbstractInstanceInfo instanceInfo, String agent) throws Exception
	{
		ArrayList<IVPResult> ivpResults = new ArrayList<IVPResult>();
		List<Controllable> components = getControllables();

		if (instanceInfo != null)
		{
			for (Controllable controllable : components)
				controllable.runIVP(instanceInfo, agent, ivpResults, false);
		}
		else
		{
			AbstractInstancesManager<? extends AbstractInstanceInfo> instances = BasicConfigurationManager
					.getConfManagerInstance().instances();
			if (instances != null)
			{
				for (AbstractInstanceInfo instInfo : instances.getInstances())
				{
					for (Controllable controllable : components)
						controllable.runIVP(instInfo, agent, ivpResults, true);
				}
			}
		}

		if (ivpResults.isEmpty())
			return "+SUCCESS";

		StringBuilder sb = new StringBuilder("+FAIL");
		sb.append(E2EConstants.NEW_LINE_STR);
		for (IVPResult result : ivpResults)
			sb.append(result.toString());
		return sb.toString();
	}

	/**
	 * Splits a command line "name key=value key=value ..." and resolves the agent and the
	 * instance it names; problems are left in the settings' error message.
	 */
	protected CommandSettings parseCommand(String commandStr)
	{
		String line = (commandStr == null) ? "" : E2EUtils.removeEndLine(commandStr).trim();
		String[] tokens = line.split("\\s+");
		CommandSettings commandSettings = new CommandSettings(tokens[0]);

		if (tokens[0].length() == 0)
		{
			commandSettings.setErrorMsg("empty command");
			return commandSettings;
		}

		for (int i = 1; i < tokens.length; i++)
		{
			int eq = tokens[i].indexOf('=');
			if (eq <= 0)
			{
				commandSettings.setErrorMsg("invalid parameter '" + tokens[i] + "' in command " + tokens[0]);
				return commandSettings;
			}
			commandSettings.setParameter(tokens[i].substring(0, eq), tokens[i].substring(eq + 1));
		}

		String agent = commandSettings.getAgent();
		if (agent != null && !verifyAgentType(agent))
		{
			commandSettings.setErrorMsg("unknown agent type " + agent);
			return commandSettings;
		}

		String instanceName = commandSettings.getInstanceName();
		if (instanceName != null)
		{
			try
			{
				AbstractInstanceInfo instInfo = BasicConfigurationManager.getConfManagerInstance().instances()
						.getLocalByName(instanceName);
				if (instInfo == null)
				{
					commandSettings.setErrorMsg("unknown instance " + instanceName);
					return commandSettings;
				}
				commandSettings.setInstanceInfo(instInfo);
			}
			catch (Exception ex)
			{
				logger.severe(ex);
				commandSettings.setErrorMsg(ex.toString());
			}
		}
		return commandSettings;
	}

	/**
	 * Runs the commands every collector knows.
	 * 
	 * @return the answer, or null when the command is left to the collector
	 */
	protected String executeCommad(CommandSettings commandSettings) throws Exception
	{
		String command = commandSettings.getCommandName();
		try
		{
			if (command.equalsIgnoreCase(E2EConstants.CONTROL_COMMAND_REFRESH))
			{
				refreshAll();
				return E2EConstants.RESPONSE_PROGRESS_OK;
			}
			else if (command.equalsIgnoreCase(E2EConstants.CONTROL_COMMAND_VERSION))
			{
				return getVersion();
			}
			else if (command.equalsIgnoreCase(E2EConstants.CONTROL_COMMAND_STOP))
			{
				stopAll();
				return E2EConstants.RESPONSE_PROGRESS_OK;
			}
			else if (command.equalsIgnoreCase(E2EConstants.CONTROL_COMMAND_STATS))
			{
				dumpAllStatistics();
				return E2EConstants.RESPONSE_PROGRESS_OK;
			}
			else if (command.equalsIgnoreCase(E2EConstants.CONTROL_COMMAND_VERIFY))
			{
				return runIVP(commandSettings.getInstanceInfo(), commandSettings.getAgent());
			}
		}
		catch (Exception ex)
		{
			logger.severe(ex);
			return E2EConstants.CONTROL_CMD_ERROR_PREFIX + ex.toString();
		}
		return null;
	}

	/**
	 * Timer that makes every registered component dump its statistics.
	 */
	private class StatisticsTimer extends CollectorTimerTask
	{
		StatisticsTimer(long interval, AppLogger l)
		{
			super(interval, interval);
			logger = l;
		}

		protected boolean init() throws Exception
		{
			bAlreadyInit = true;
			return bAlreadyInit;
		}

		protected void setLogger()
		{
		}

		protected void doTask()
		{
			dumpAllStatistics();
		}

		@Override
		protected String getThreadName()
		{
			return "statistics";
		}
	}
}
