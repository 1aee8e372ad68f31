package com.sydalia.ifweb.Collector.StatisticsManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.AbstractInstancesManager;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.CollectorSingletonInterface;
import com.sydalia.end2end.collector.ControlManager.Controllable;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticsManager implements CollectorSingletonInterface,
Controllable
{

	private AppLogger logger;
	// Hash table to hold active web server thread
	private Map<Long, WebServer> hashInstances;
	private BasicConfigurationManager confManager;
	private boolean bAlreadyInit;
	private boolean bFirstInit;
	private boolean ivpEnabled;
	private static StatisticsManager me;

	public static synchronized StatisticsManager getInstance() throws Exception
	{
		if (me == null)
		{
			me = new StatisticsManager();
		}
		// The configuration manager is replaced and the conf re-read whenever it is missing or no
		// longer valid, so every caller gets an up-to-date singleton.
		if (me.confManager == null || !me.confManager.isValid())
		{
			me.confManager = BasicConfigurationManager.getConfManagerInstance();
			me.refreshConf();
		}

		return me;
	}

	private StatisticsManager()
	{
		hashInstances = new HashMap<Long, WebServer>();
		bAlreadyInit = false;
		bFirstInit = true;
	}

	// get the sampling period
	private long getSamplePeriod(WebInstanceInfo instInfo)
			throws Exception
	{
		return instInfo.getRegistry().getNumber("statistics\\sample-interval",
				Constants.DEFAULT_STATS_SAMPLE_INTERVAL);
	}

	// calculate when to output the statistics,
	// return the required waiting time
	private long getSampleWaitTime(WebInstanceInfo instInfo, long i3time)
			throws Exception
	{
		long statsOutputInterval = instInfo
				.getRegistry()
				.getNumber("statistics\\output\\output-interval",
						Constants.DEFAULT_STATS_OUTPUT_INTERVAL);

		// for example every hour - set next stats to dump
		// to the last full hour + the dump time frequency
		// dumpStatsTime = lastFullHour + dumpFreq; instead
		// of currentTime + dumpFreq.
		// This enables the dump to start at the same time, every hour
		// using the currentTime+dumpFreq schema, the dump will
		// start at a different time, after each start or restart
		// of the statistics
		long nextSlice = (i3time / statsOutputInterval)
				* statsOutputInterval
				+ statsOutputInterval;
		long waitTime = nextSlice - i3time;

		return waitTime;
	}

	// create and get the correct web server worker thread
	private WebServer initWebServer(WebInstanceInfo instInfo)
			throws Exception
	{
		WebServer webServer = null;

		int nServerType = instInfo.getServerType();
		long nInstanceID = instInfo.getInstanceID();
		long i3time = E2EUtils.getI3Time();
		long period = getSamplePeriod(instInfo);
		// The delay aligns the first sample to the next output slice; the period comes from the
		// sample interval, 60000 by default.
		long delay = getSampleWaitTime(instInfo, i3time);
		long nextSlice = delay + i3time;

		// first search the instance in the hash
		webServer = hashInstances.get(nInstanceID);
		if (webServer != null)
			return webServer;

		// create a new web server object for this instance and wrap the sample
		// thread
		switch (nServerType)
		{
			case Constants.SERVER_TYPE_APACHE:
				webServer = new Apache(nInstanceID, delay, period);
				break;

			case Constants.SERVER_TYPE_IPLANET:
				webServer = new Iplanet(nInstanceID, delay, period);
				break;

			case Constants.SERVER_TYPE_WEBLOGIC:
				webServer = new WebLogic(nInstanceID, delay, period);
				break;

			case Constants.SERVER_TYPE_WEBSPHERE:
				webServer = new WebSphere(nInstanceID, delay, period);
				break;

			case Constants.SERVER_TYPE_IIS:
				webServer = new IIS(nInstanceID, delay, period);
				break;

			// Unknown server types get no sampler; the caller treats a null result as nothing to
			// start.
			default:
				return null;
		}

		webServer.init();

		// insert the new object into the hash
		// before the thread is started
		hashInstances.put(webServer.getInstanceID(), webServer);

		String sInstanceName = webServer.getInstanceInfo().getInstanceName();
		logger.fine("creating statistics thread to start '" + sInstanceName
				+ "' " + "in " + delay
				+ " msecs (at " + E2EUtils.getFormattedTime(nextSlice) + ")");


		return webServer;
	}

	// start a statistics thread
	private void sampleWebServer(WebServer webServer)
	{
		// if already running, excellent
		if (webServer == null || webServer.isStarted() == true)
			return;

		// start statistics
		webServer.start();
	}

	public void stop()
	{
		// Stops every configured instance, continuing past failures so one bad instance does not
		// leave others running.
		Iterator<WebInstanceInfo> it = ((WebInstancesManager)confManager
				.instances()).getInstances()
				.iterator();
		WebInstanceInfo instInfo;

		while (it.hasNext())
		{
			instInfo = it.next();
			try
			{
				stopStatistics(instInfo);
			}
			catch (Exception ex)
			{
				logger.severe(ex);
			}
		}
	}

	// stop statistics thread for given instance
	private void stopInstance(WebInstanceInfo instInfo)
	{
		WebServer webServer = hashInstances.get(instInfo.getInstanceID());
		if (webServer == null)
		{
			logger.fine("Instance ID " + instInfo + " does not have a statistics sampler");
			return;
		}
		webServer.stop();

		// The entry is removed only after stop, so a later start creates a fresh sampler instead
		// of reusing the stopped one.
		hashInstances.remove(instInfo.getInstanceID());

		logger.config("Stopped statistics for instance ID '"
				+ instInfo.getInstanceID() + "'");
	}

	private void startInstance(WebInstanceInfo instInfo) throws Exception
	{
		if (instInfo != null)
		{
			logger.fine("Starting statistics sampler for instance '"
					+ instInfo.getInstanceName() + "'");
			sampleWebServer(initWebServer(instInfo));
		}
	}

	// start statistics for all instances
	public synchronized void startAll()
	{
		Iterator<WebInstanceInfo> it = ((WebInstancesManager)confManager
				.instances()).getInstances()
				.iterator();
		WebInstanceInfo instInfo;

		while (it.hasNext())
		{
			instInfo = it.next();

			try
			{
				startStatistics(instInfo);
			}
			catch (Exception ex)
			{
				logger.severe(ex);
			}
		}
	}

	// start all running instances (remote mode)
	public synchronized void startOnRunningInstancesRemote() throws Exception
	{

		@SuppressWarnings("unchecked")
		AbstractInstancesManager<WebInstanceInfo> instances = BasicConfigurationManager.getConfManagerInstance().instances();
		if (instances == null || instances.getInstances() == null)
			return;

		for (WebInstanceInfo instInfo: instances.getInstances())
		{
			File f = new File(Constants.instanceEtcDir(instInfo.getInstanceName()));
			if (!f.exists())
			{
				logger.warning("6561010", "file not found", f.getAbsoluteFile());
				continue;
			}
			// In remote mode an instance counts as running only when its etc directory holds the
			// pss_restart.stat file.
			if (new File(f,"pss_restart.stat").exists())
			{
				try
				{
					startStatistics(instInfo);
				}
				catch (Exception ex)
				{
					logger.severe(ex);
				}
			}
		}
	}

	// start all running instances
	public synchronized void startOnRunningInstances() throws Exception
	{

		if (BasicConfigurationManager.isRemoteMode())
		{
			startOnRunningInstancesRemote();
			return;
		}

		File f = new File(Constants.I4W_INSTANCES_RUNNING_DIR);
		String[] files = f.list();

		if (files == null || files.length == 0)
		{
			logger.fine("no files in '" + Constants.I4W_INSTANCES_RUNNING_DIR
					+ "'");
			return;
		}

		String serverName = BasicConfigurationManager.getLocalServerName();
		WebInstanceInfo instInfo;
		WebInstancesManager instancesManager = (WebInstancesManager)confManager
				.instances();

		for (int i = 0; i < files.length; i++)
		{
			String fileName = files[i];

			// File names look like CODE_instanceName; the limit of 2 keeps underscores inside the
			// instance name.
			String parts[] = fileName.split("_", 2);

			if (parts.length != 2)
			{
				logger.fine("invalid file name '" + fileName + "'");
				continue;
			}

			String instanceName = parts[1];
			// Only files whose prefix matches the server-side installation code are considered.
			if (!parts[0].equals(Constants.INSTALLATION_CODE_SERVER_SIDE))
				continue;

			// start statistics
			instInfo = instancesManager.getByName(serverName, instanceName);
			if (instInfo == null)
			{
				logger.severe("6530041", "StatisticsManager cannot find instance", instanceName,
						Constants.I4W_INSTANCES_RUNNING_DIR,
						serverName);
				// An unknown instance is skipped, so files listed after it are still
				// processed.
				continue;
			}

			try
			{
				startStatistics(instInfo);
			}
			catch (Exception ex)
			{
				logger.severe(ex);
			}

		}
	}

	public void setLogger()
	{
		if (logger == null)
			logger = new AppLogger("statistics");
	}

	public boolean init() throws Exception
	{
		// Repeated calls are no-ops until refreshConf clears the flag.
		if (bAlreadyInit) return bAlreadyInit;

		WebConfigurationManager webConfManager = (WebConfigurationManager)confManager.getSpecificConfManager();

		setLogger();
		Registry collectorRegistry = webConfManager.getCollectorRegistry();
		if (collectorRegistry == null)
		{
			// Without a collector registry the manager counts as initialised but never registers
			// as controllable and leaves ivpEnabled at false.
			logger.config("web is not installed.");
			bFirstInit = false;
			bAlreadyInit = true;
			return true;
		}

		String ivpEnabledPath = "web-collector\\ivp\\statistics\\enabled";
		ivpEnabled = collectorRegistry.getBool(ivpEnabledPath, true);

		// register this class singleton instance with the control manager
		CollectorRunTime.getControlManager().addControllable(this);

		// The version line is logged only on the first successful initialisation, not on
		// refreshes.
		if (bFirstInit)
			logger.info("6530402", "version info",
					"Instance statistics", "9.6.3.98 (05/13/2015)");

		bFirstInit = false;
		bAlreadyInit = true;
		return bAlreadyInit;
	}

	public void refreshConf() throws Exception
	{
		// refresh flag
		bAlreadyInit = false;

		// update conf
		init();
	}

	public static boolean isStatisticsImplemented(WebInstanceInfo instInfo)
	{
		int nWebServerType = instInfo.getServerType();
		String sServerVersion = instInfo.getRegistry().
				getString("general\\web-server-version", "");

		// Because && binds tighter than ||, the version check applies only to type 3; types 0, 1,
		// 2 and 4 are always reported as implemented.
		return (nWebServerType == Constants.SERVER_TYPE_APACHE ||
				nWebServerType == Constants.SERVER_TYPE_IIS ||
				nWebServerType == Constants.SERVER_TYPE_IPLANET
				|| nWebServerType == Constants.SERVER_TYPE_WEBLOGIC ||
				nWebServerType == Constants.SERVER_TYPE_WEBSPHERE &&
				((sServerVersion.equalsIgnoreCase("6.1 - 6.x")) ||
						(sServerVersion.equalsIgnoreCase("7.x"))));
	}

	// start statistics for one instance
	public synchronized void startStatistics(WebInstanceInfo instInfo)
	{
		if (instInfo == null)
		{
			logger.fine("got null instInfo. weird huh?");
			return;
		}
		// Instances with statistics disabled are skipped silently.
		if (!instInfo.isStatisticsEnabled())
			return;

		int nServerType = instInfo.getServerType();
		try
		{

			// need to run separate process on local IIS
			if (nServerType == Constants.SERVER_TYPE_IIS &&
					!BasicConfigurationManager.isRemoteMode())
			{
				try
				{
					startIISStatsProcess(instInfo);
				}
				catch (IOException ex)
				{
					logger.severe(ex);
				}
			}
			else if (isStatisticsImplemented(instInfo))
			{
				startInstance(instInfo);
			}
			else
			{
				logger.fine("statistics not implemented for server type '" +
						instInfo.getServerTypeStr() + "'");
			}
		}
		catch (Exception ex)
		{
			logger.severe(ex);
		}
	}

	// stop statistics for one instance
	public synchronized void stopStatistics(WebInstanceInfo instInfo)
	{
		// Unlike startStatistics, a null instInfo is not guarded here.
		int nServerType = instInfo.getServerType();
		try
		{
			// local IIS instances sample in a separate process
			if (nServerType == Constants.SERVER_TYPE_IIS &&
					!BasicConfigurationManager.isRemoteMode())
			{
				stopIISStatsProcess(instInfo);
			}
			else if (isStatisticsImplemented(instInfo))
			{
				stopInstance(instInfo);
			}
		}
		catch (Exception ex)
		{
			logger.severe(ex);
		}
	}

	// check is statistics is being collected at the moment (regardless of the
	// instance enabled state the I4Web conf)
	public boolean isSampling(WebInstanceInfo instInfo)
	{
		WebServer webServer;
		int nServerType = instInfo.getServerType();

		// For local IIS the answer comes from querying the external process, not the in-process
		// map.
		if (nServerType == Constants.SERVER_TYPE_IIS &&
				!BasicConfigurationManager.isRemoteMode())
		{
			return isSamplingIISStatsProcess(instInfo);
		}

		webServer = hashInstances.get(instInfo.
				getInstanceID());

		return (webServer == null) ? false : webServer.isStarted();
	}

	/*
	 * IIS stuff
	 */

	// build the IIS statistics process command line
	private static String getIISCmdLine(WebInstanceInfo instInfo)
	{
		// The instance ID and name are passed as arguments; stop and status are appended as a
		// third argument by the callers.
		return Constants.WWW_BIN_DIR + "psww_iis_instance_stat.exe" +
				" " + instInfo.getInstanceID() + " " + instInfo.getInstanceName();
	}

	// start IIS statistics process
	private void startIISStatsProcess(WebInstanceInfo instInfo)
			throws IOException
	{
		String sCmdLine = getIISCmdLine(instInfo);

		logger.fine("running '" + sCmdLine + "'");
		// Start does not wait for the process, while stop waits for its command to finish.
		E2EUtils.runCommandLineNoWait(sCmdLine);
	}

	// stop IIS statistics process
	private void stopIISStatsProcess(WebInstanceInfo instInfo)
			throws IOException
	{
		String sCmdLine = getIISCmdLine(instInfo) + " stop";

		E2EUtils.runCommandLine(sCmdLine);
	}

	// is there an IIS statistics process for this instance?
	private boolean isSamplingIISStatsProcess(WebInstanceInfo instInfo)
	{
		String sCmdLine = getIISCmdLine(instInfo) + " status";
		StringBuilder output = new StringBuilder();

		try
		{
			// 0 == found
			// any other result or an error == not found
			int ret = E2EUtils.runCommandLine(sCmdLine, output, logger);
			// Only exit code 0 means a process exists; any other code or an exception means not
			// sampling.
			return (ret == 0);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void dumpStatistics() throws Exception
	{
		// go on all servers and force them to dump stats
		WebServer webServer;
		Collection<WebServer> webServers = hashInstances.values();

		for (Iterator<WebServer> iter = webServers.iterator(); iter.hasNext();)
		{
			webServer = iter.next();
			webServer.dumpStatistics();
		}
	}

	public void handleRefreshConf() throws Exception {
		refreshConf();
	}

	public void runIVP(AbstractInstanceInfo instanceInfo, String agent,
			ArrayList<IVPResult> ivpResults, boolean printInstInfo) {
		if (!ivpEnabled)
			return;
		// No statistics IVP is run for the WWDYN or WWCOL agents.
		if ((agent != null) &&
				(agent.equalsIgnoreCase("WWDYN") || agent.equalsIgnoreCase("WWCOL")))
			return;

		// The IVP runs only for instances that currently have an in-process sampler.
		WebServer webServer = hashInstances.get(instanceInfo.getInstanceID());
		int webServerType = ((WebInstanceInfo)instanceInfo).getServerType();
		// no statistics IVP for WebSphere
		if (webServer != null && webServerType != Constants.SERVER_TYPE_WEBSPHERE)
			webServer.runIVP(ivpResults, instanceInfo, printInstInfo);
	}
}
