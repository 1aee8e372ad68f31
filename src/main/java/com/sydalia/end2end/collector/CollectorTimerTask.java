package com.sydalia.end2end.collector;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A task run by a timer thread: first after delay milliseconds, then every period milliseconds
 * (once only when period is not positive) until stop() is called.
 */
public abstract class CollectorTimerTask extends CollectorTask
{
	protected long delay;
	protected long period;
	private Timer timer = null;

	public CollectorTimerTask(long delay, long period)
	{
		this.delay = delay;
		this.period = period;
	}

	/**
	 * Name given to the timer thread.
	 */
	protected abstract String getThreadName();

	/**
	 * Starts the timer; a task already started is left as it is.
	 */
	public synchronized void start()
	{
		if (timer != null)
			return;

		timer = new Timer(getThreadName());
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				runTask();
			}
		};
		long firstDelay = delay > 0 ? delay : 0;
		if (period > 0)
			timer.schedule(task, firstDelay, period);
		else
			timer.schedule(task, firstDelay);
	}

	public synchronized boolean isStarted()
	{
		return timer != null;
	}

	/**
	 * Cancels the timer; a pass already running is finished first.
	 */
	public synchronized void stop()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * One pass: exceptions are logged so the following passes still run.
	 */
	private void runTask()
	{
		try
		{
			loadConfIfNeeded();
			if (init())
				doTask();
		}
		catch (Exception ex)
		{
			logException(ex);
		}
	}

	public void dumpStatistics() throws Exception
	{
		// a timer task keeps no statistics of its own
	}

	public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResult,
			boolean printInstInfo)
	{
		// a timer task has no IVP of its own
	}
}
