/*
 * Control manager for the web collector, adding product-specific behaviour to
 * AbstractControlManager. At startup it runs the data processor manager, then the input manager,
 * then starts statistics on running instances. Only in the agents collector context does it go on
 * to listen for commands. Text commands arrive through handleCommand, which lets the base class
 * try each command first and only then handles the statistics, data-port and per-environment CSS
 * requests, each answered with a plain string. Timer intervals and the auto-refresh flag are read
 * from the collector registry, with built-in defaults.
 */
package com.sydalia.ifweb.Collector.ControlManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.ControlManager.AbstractControlManager;
import com.sydalia.end2end.collector.ControlManager.CommandSettings;
import com.sydalia.end2end.collector.ControlManager.ControlManagerSettings;
import com.sydalia.end2end.collector.DataProcessor.AbstractDataProcessorManager;
import com.sydalia.end2end.collector.InputManager.AbstractInputManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.StatisticsManager.StatisticsManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

import java.util.List;

public class ControlManager extends AbstractControlManager {

	public ControlManager() throws Exception {
		super();
	}

	@Override
	public void doOnCollectorStartup() throws Exception {

		// The context is read before any component starts. listen() is reached only when it equals
		// COLLECTOR_CONTEXT_AGENTS, so other contexts start the managers but accept no commands
		// here.
		int collectorContext = BasicConfigurationManager.getConfManagerInstance().getCollectorContext();
		AbstractDataProcessorManager dataProcessorManager = CollectorRunTime.getDataProcessorManager();
		dataProcessorManager.run();

		AbstractInputManager inputManager = CollectorRunTime.getInputManager();
		inputManager.run();

		// Statistics are started only after both the data processor and input managers have been
		// run.
		StatisticsManager.getInstance().startOnRunningInstances();

		if (collectorContext == Constants.COLLECTOR_CONTEXT_AGENTS) {
			listen();
		}

	}

	@Override
	protected boolean verifyAgentType(String agent) {
		// Accepts exactly four agent codes, using a case-sensitive match, so a code that differs
		// only in case is rejected.
		if (agent.equals("WWDYN") || agent.equals("WWWEB") ||
				agent.equals("WWINS") || agent.equals("WWCOL")) {
			return true;
		} else {
			return false;
		}
	}

	private void startStatistics(WebInstanceInfo instInfo) throws Exception {
		StatisticsManager statsManager = StatisticsManager.getInstance();
		statsManager.startStatistics(instInfo);
	}

	private void stopStatistics(WebInstanceInfo instInfo) throws Exception {
		StatisticsManager statsManager = StatisticsManager.getInstance();
		statsManager.stopStatistics(instInfo);
	}

	private String statusStatistics(WebInstanceInfo instInfo) throws Exception {
		// Returns one of three status strings. An instance whose statistics are not implemented
		// still gets a sampling status when its server type is 4. For example, type 4 with
		// sampling active yields StatisticsOn, while any other unimplemented type yields
		// StatisticsNotAvailable. Unlike the start and stop replies, these strings have no
		// trailing newline.
		int serverType = instInfo.getServerType();
		if (!StatisticsManager.isStatisticsImplemented(instInfo) && serverType != 4) {
			return "StatisticsNotAvailable";
		} else {
			boolean sampling = StatisticsManager.getInstance().isSampling(instInfo);
			if (sampling) {
				return "StatisticsOn";
			} else {
				return "StatisticsStopped";
			}
		}
	}

	@Override
	public String getProductCode() {
		return Constants.PRODUCT_CODE_WEB;
	}

	@Override
	public String getVersion() {
		return "9.6.3.98 (05/13/2015)";
	}

	@Override
	protected String handleCommand(String commandStr) throws Exception {
		WebInstanceInfo instInfo = null;

		// A parse error is returned as the reply text instead of being thrown.
		CommandSettings commandSettings = parseCommand(commandStr);
		if (commandSettings.hasErrorMsg()) {
			return commandSettings.getErrorMsg();
		}

		// The base class gets the first chance at every command. A non-null result ends handling,
		// so a command it recognises never reaches the branches below.
		String rc = super.executeCommad(commandSettings);
		if (rc != null) {
			return rc;
		}

		try {
			String command = commandSettings.getCommandName();
			instInfo = (WebInstanceInfo) commandSettings.getInstanceInfo();
			// Statistics commands are matched only when the command names an instance. Without
			// one, start-stats and the other statistics commands fall through and are answered as
			// unrecognized.
			if (instInfo != null) {
				if (command.equalsIgnoreCase("start-stats")) {
					startStatistics(instInfo);
					return "startStatistics\n";
				} else if (command.equalsIgnoreCase("stop-stats")) {
					stopStatistics(instInfo);
					return "stopStatistics\n";
				} else if (command.equalsIgnoreCase("status-stats")) {
					return statusStatistics(instInfo);
				}
			}

			if (command.equalsIgnoreCase("get-data-port")) {
				return getDataPort();
			} else if (command.equalsIgnoreCase("get-css")) {
				// environmentIds is passed through unparsed; WebConfigurationManager decides how
				// the per-environment CSS reply is formatted.
				String envIds = commandSettings.getParameter("environmentIds");
				WebConfigurationManager webConf = (WebConfigurationManager) BasicConfigurationManager.getConfManagerInstance()
						.getSpecificConfManager();
				return webConf.getCssPerEnvStr(envIds);
			} else {
				logger.severe("6551071", "unknown command", command);
				return "Error: unrecognized command: " + command + "\n";
			}

		} catch (Exception ex) {
			// Any failure here, including a failed cast of the instance info, is logged, and its
			// toString text becomes the reply instead of the exception propagating.
			logger.severe(ex);
			return ex.toString();
		}
	}

	private String getDataPort() {
		// Only the first TCP port of the input manager is reported, as decimal text. A null list
		// yields an empty reply.
		List<Integer> ports = CollectorRunTime.getInputManager().getTCPPorts();
		if (ports == null) {
			return "";
		}

		int port = ports.get(0);

		return String.valueOf(port);
	}

	@Override
	public void setLogger() {
		this.logger = new AppLogger("control");
	}

	@Override
	protected ControlManagerSettings getControlManagerSettings() {
		// The defaults are one minute for the statistics check and ten minutes for refresh, with
		// auto-refresh on. If the first registry read throws, all three defaults stay in force. If
		// a later read throws, the values already read are kept and the remaining ones keep their
		// defaults.
		long statisticsTimerInterval = 60000L;
		long refreshTimerInterval = 600000L;
		boolean refreshEnabled = true;
		String regPathCheck = "web-collector\\control\\check-interval";
		String regPathRefresh = "web-collector\\control\\refresh-interval";
		String regPathRefreshEnabled = "web-collector\\control\\auto-refresh";
		try {
			WebConfigurationManager webConf = (WebConfigurationManager) BasicConfigurationManager.getConfManagerInstance()
					.getSpecificConfManager();
			statisticsTimerInterval = webConf.getCollectorRegistry().getNumber(regPathCheck, 60000L);
			refreshTimerInterval = webConf.getCollectorRegistry().getNumber(regPathRefresh, 600000L);
			refreshEnabled = webConf.getCollectorRegistry().getBool(regPathRefreshEnabled, true);
		} catch (Exception ex) {
			logger.severe("6551020", "Failed reading Control Manager settings from registry", ex);
		}
		return new ControlManagerSettings(statisticsTimerInterval, refreshTimerInterval, refreshEnabled);
	}

}
