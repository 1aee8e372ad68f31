package com.sydalia.end2end.collector;

/**
 * A task whose work is done once per run: run() initialises it and calls doTask; a refresh
 * re-initialises it and does the task again on the new configuration.
 */
public abstract class CollectorOneTimeTask extends CollectorTask implements Runnable
{
	public CollectorOneTimeTask()
	{
	}

	public void run()
	{
		try
		{
			// Output managers that keep their init empty (the STS one) log from the first record.
			setLogger();
			loadConfIfNeeded();
			if (init())
				doTask();
		}
		catch (Exception ex)
		{
			logException(ex);
		}
	}

	@Override
	public void refreshConf() throws Exception
	{
		bAlreadyInit = false;
		if (init())
			doTask();
	}
}
