package com.sydalia.end2end.collector.ControlManager;

/**
 * Timer settings of the control manager: how often the statistics of every registered component
 * are dumped, and whether and how often the configuration is refreshed (all in milliseconds).
 */
public class ControlManagerSettings
{
	private long statisticsTimerInterval;
	private long refreshTimerInterval;
	private boolean refreshEnabled;

	public ControlManagerSettings(long statisticsTimerInterval, long refreshTimerInterval, boolean refreshEnabled)
	{
		this.statisticsTimerInterval = statisticsTimerInterval;
		this.refreshTimerInterval = refreshTimerInterval;
		this.refreshEnabled = refreshEnabled;
	}

	/**
	 * Statistics only: the configuration is refreshed by command, never by timer.
	 */
	public ControlManagerSettings(long statisticsTimerInterval)
	{
		this(statisticsTimerInterval, 0, false);
	}

	public long getStatisticsTimerInterval()
	{
		return statisticsTimerInterval;
	}

	public long getRefreshTimerInterval()
	{
		return refreshTimerInterval;
	}

	public boolean isRefreshEnabled()
	{
		return refreshEnabled && refreshTimerInterval > 0;
	}
}
