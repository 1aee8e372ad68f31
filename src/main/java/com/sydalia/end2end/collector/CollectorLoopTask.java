package com.sydalia.end2end.collector;

/**
 * A task that runs doTask in a loop on its own thread until stop() is called, sleeping
 * timeToSleep milliseconds between passes unless noSleep is set.
 */
public abstract class CollectorLoopTask extends CollectorTask implements Runnable
{
	private long timeToSleep = 0;
	private boolean noSleep = false;
	private volatile boolean bStopped = false;

	public CollectorLoopTask()
	{
	}

	public CollectorLoopTask(long timeToSleep)
	{
		this.timeToSleep = timeToSleep;
	}

	protected abstract void beforeLoop() throws Exception;

	protected abstract void afterLoop() throws Exception;

	public abstract void refreshConf() throws Exception;

	public void setTimeToSleep(long timeToSleep)
	{
		this.timeToSleep = timeToSleep;
	}

	public void setNoSleep(boolean noSleep)
	{
		this.noSleep = noSleep;
	}

	/**
	 * Ends the loop after the current pass; a thread blocked in doTask or asleep finishes that
	 * first (an interrupt cuts the sleep short).
	 */
	public void stop()
	{
		bStopped = true;
	}

	/**
	 * afterLoop runs also when init or beforeLoop failed, so it must cope with a half-built
	 * task.
	 */
	public void run()
	{
		try
		{
			// Tasks that keep setLogger out of their init (the data processors) log from init on.
			setLogger();
			loadConfIfNeeded();
			if (init())
			{
				beforeLoop();
				while (!bStopped)
				{
					try
					{
						doTask();
					}
					catch (Exception ex)
					{
						logException(ex);
					}
					if (!noSleep && timeToSleep > 0 && !bStopped)
					{
						try
						{
							Thread.sleep(timeToSleep);
						}
						catch (InterruptedException ex)
						{
							// woken early: the loop condition decides whether to go on
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			logException(ex);
		}

		try
		{
			afterLoop();
		}
		catch (Exception ex)
		{
			logException(ex);
		}
	}
}
