/*
 * Brings up the collector on its own thread in a fixed order. It sets the logger definitions,
 * loads configuration for the local server through the insight factories, marks the insight
 * configuration valid and records the context. It then registers the control, data processor and
 * input managers with CollectorRunTime and starts the collector through the control manager. An
 * exception at any step is printed and ends the thread, so the steps after it never run.
 */
package com.sydalia.insight.agents.collector;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.InstancesLoadCriteria;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManagerFactory;
import com.sydalia.insight.agents.collector.configuration.InsightInstancesManagerFactory;
import com.sydalia.insight.agents.collector.controlManager.ControlManager;
import com.sydalia.insight.agents.collector.dataProcessor.InsightDataProcessorManager;
import com.sydalia.insight.agents.collector.inputManager.InsightInputManager;
import com.sydalia.shared.util.scheduler.SchedulerManager;

public class StartInsightCollector implements Runnable {
	int context;
	
	public StartInsightCollector(int context){
		this.context = context;
	}
	@Override
	public void run() {
		try {
			AppLogger.setLoggerDefinitions("IS",
					"ISCOL", 
					"is", true, true, true, null, Constants.COLLECTOR_LOGGER_NAME);

			// Only the local server name is given; the other four criteria are null.
			InstancesLoadCriteria criteria = new InstancesLoadCriteria(
					BasicConfigurationManager.getLocalServerName(),
					null,null,null,null);
			BasicConfigurationManager.setStartupProperties(new InsightInstancesManagerFactory(),
					new InsightConfigurationManagerFactory(),criteria, Constants.RegistryAndDBConfigurations.INSIGHT_BACKUP_PATH, Constants.COLLECTOR_LOGGER_NAME);
			InsightConfigurationManager.setLoadCollectorInfo();
			InsightConfigurationManager mng = (InsightConfigurationManager) BasicConfigurationManager
					.getConfManagerInstance().getSpecificConfManager();
			mng.setValid(true);
			BasicConfigurationManager.getConfManagerInstance().setCollectorContext(this.context);
			CollectorRunTime.setControlManager(new ControlManager());
			CollectorRunTime.setDataProcessorManager(new InsightDataProcessorManager());
			CollectorRunTime.setInputManager(new InsightInputManager());
			
			// The scheduler starts only for COLLECTOR_CONTEXT and only when not in remote mode;
			// FP_CONTEXT skips it.
			if(this.context == Constants.COLLECTOR_CONTEXT && !BasicConfigurationManager.isRemoteMode())
				SchedulerManager.startScheduler("IS");
			CollectorRunTime.getControlManager().startCollector();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
