/*
 * Runs the dispatcher loop. At startup it requeues files left with the dispatched suffix, without
 * renaming them. Then, every SLEEP_TIME milliseconds, it lists .dok files, queues and renames
 * them, and drops drained work units from the front of the queue. It wakes the worker threads
 * whenever files are waiting.
 */
package com.sydalia.insight.shared.stc.dispatcherSummary;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;

public class DispatcherThread implements Runnable
{

	public void run()
	{
		FilenameFilter dokFilenameFilter = new FilenameFilter()
		{
			public boolean accept(File aDir, String aName)
			{
				return aName.endsWith(".dok");
			}
		};
		FilenameFilter dispatchedFilenameFilter = new FilenameFilter()
		{
			public boolean accept(File aDir, String aName)
			{
				return aName.endsWith(Dispatcher.DISPATCHED_FILE_SUFFIX);
			}
		};

		File[] previouslyDispatched = Dispatcher.getPath().listFiles(dispatchedFilenameFilter);

		// The rename flag is false here because these files already carry the dispatched suffix.
		Dispatcher.addFilesToQueue(previouslyDispatched, false);

		while (true)
		{
			if (ThreadLogger.isEnabled())
			{
				int numberOfWaitingFiles = Dispatcher.getNumberOfWaitingFiles();
				String fileWord = (numberOfWaitingFiles == 1) ? " file"
						: " files";
				ThreadLogger.log("->", "MAIN thread: " + numberOfWaitingFiles
						+ fileWord + " waiting to be processed.");
			}

			File[] doks = Dispatcher.getPath().listFiles(dokFilenameFilter);

			Dispatcher.addFilesToQueue(doks, true);

			synchronized (Dispatcher.WORK_QUEUE)
			{
				// Only leading units with no waiting prefixes are removed. The loop stops at the
				// first unit with pending work, so a drained unit behind it stays until it reaches
				// the front.
				for (Iterator iterator = Dispatcher.WORK_QUEUE.values().iterator(); iterator.hasNext();)
				{
					Dispatcher.WorkUnit workUnit = (Dispatcher.WorkUnit) iterator.next();

					if (workUnit.hasNext())
					{
						break;
					}
					iterator.remove();

					if (ThreadLogger.isEnabled())
						ThreadLogger.log(" >", "REMOVED " + workUnit + ".");
				}
			}

			// Workers are notified only when at least one prefix is waiting; otherwise they stay
			// in wait.
			if (Dispatcher.getNumberOfWaitingFiles() > 0)
			{
				synchronized (Dispatcher.MONITOR)
				{
					Dispatcher.MONITOR.notifyAll();
				}

				if (ThreadLogger.isEnabled())
					ThreadLogger.log("*>", "NOTIFY all threads.");
			}

			try
			{
				if (ThreadLogger.isEnabled())
					ThreadLogger.log("->", "SLEEP.");

				Thread.sleep(Dispatcher.SLEEP_TIME);
			}
			catch (InterruptedException e)
			{
				// An interrupted sleep is only printed, and the loop carries on to the next scan.
				e.printStackTrace();
			}
		}
	}
}
