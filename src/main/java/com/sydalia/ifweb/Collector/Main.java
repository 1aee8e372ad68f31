/*
 * Starts the web collector: sets up logging, loads configuration, registers the control,
 * data-processing and input managers with the shared collector runtime, then starts the scheduler
 * (local mode only) and the collector. shutdown stops the statistics manager if one exists and
 * prints the stop time. run lets the same startup be launched on a thread.
 */
package com.sydalia.ifweb.Collector;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.InstancesLoadCriteria;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.ControlManager.ControlManager;
import com.sydalia.ifweb.Collector.DataProcessor.WebDataProcessorManager;
import com.sydalia.ifweb.Collector.InputManager.WebInputManager;
import com.sydalia.ifweb.Collector.StatisticsManager.StatisticsManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManagerFactory;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManagerFactory;
import com.sydalia.shared.util.scheduler.SchedulerManager;

public class Main implements Runnable
{
	/**
	 * The main method of the web collector.<br>
	 * 
	 */
	public static void main(String[] args)
	{
		try
		{
			/******************** Initialize the logger ********************/
			AppLogger.setOutLogPath("logs/web/web.webcollector.out");
			System.out.println("web collector about to start...");
			AppLogger.setLoggerDefinitions("WW","WWNCL", "ww", true, true, false, "web.collector.comp.", "web.collector.all");
			// Stays null in remote mode, so no load filter is passed; in local mode loading is
			// limited to this server's name.
			InstancesLoadCriteria loadCriteria = null;
			/* Setting the configuration properties  */
			if (!BasicConfigurationManager.isRemoteMode())
			{
				loadCriteria = new InstancesLoadCriteria(BasicConfigurationManager.getLocalServerName(), null, null, null, null);
			}	
			// The backup directory is likewise passed only in local mode and is null in remote
			// mode.
			BasicConfigurationManager.setStartupProperties(new WebInstancesManagerFactory(),new WebConfigurationManagerFactory(), loadCriteria,BasicConfigurationManager.isRemoteMode()?null:Constants.I4W_BACKUP_DIR, "configuration");
			WebConfigurationManager.setLoadCollectorInfo();
			BasicConfigurationManager.getConfManagerInstance().setCollectorContext(Constants.COLLECTOR_CONTEXT_AGENTS);
			CollectorRunTime.setControlManager(new ControlManager());
			CollectorRunTime.setDataProcessorManager(new WebDataProcessorManager());
			CollectorRunTime.setInputManager(new WebInputManager());
			if (!BasicConfigurationManager.isRemoteMode())
				SchedulerManager.startScheduler("WW");
			// Called last, after all three managers are registered on CollectorRunTime.
			CollectorRunTime.getControlManager().startCollector();
		}
		catch (Exception e)
		{
			// Startup failures are only printed, not rethrown, so main returns normally after any
			// failure.
			e.printStackTrace();
		}
	}

	/**
	 * Shuts down the Collector, prints messages and stops the statistics manager.<br>
	 * 
	 */
	public static void shutdown() throws Exception
	{
		try
		{
			if (StatisticsManager.getInstance() != null)
			{
				StatisticsManager.getInstance().stop();
				System.out.println("StatisticsManager stopped");
			}
			System.out.println("collector stopped at "+E2EUtils.getFormattedDateTime(System.currentTimeMillis()));
		}
		catch (Exception Ex)
		{
			System.out.println("Got exception while trying to stop the collector:  ");
			Ex.printStackTrace();
			// The printed failure is wrapped and rethrown so the caller also sees it.
			throw new Exception(Ex);
		}
	}

	@Override
	public void run()
	{
		// Passing null is harmless because main never reads args.
		Main.main(null);
	}
}
