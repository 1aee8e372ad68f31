/*
 * Coordinates processing of collector files found in one directory. DispatcherThread lists the
 * files and calls addFilesToQueue, which parses each file name. That method groups file prefixes
 * into WorkUnits keyed by timeslice in WORK_QUEUE, and starts worker threads up to a registry
 * maximum. Each WorkThread takes the first unit and drains its prefixes through its own
 * OfflineSmartlinkCollector. It then waits on MONITOR until the dispatcher thread notifies it.
 * start must be called before the dispatcher thread runs, because it sets the path and technology
 * that the rest of the class reads.
 */
package com.sydalia.insight.shared.stc.dispatcherSummary;

import com.sydalia.insight.shared.stc.SmartlinkCollector;
import com.sydalia.insight.shared.stc.SmartlinkCollectors;
import com.sydalia.insight.shared.stc.SmartlinkLoggerInterface;
import com.sydalia.insight.shared.stc.StcConstants;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;

/**
 * Dispatcher for incoming request to process Smartlink files (Dok files)
 */
public class Dispatcher
{

	private static SmartlinkLoggerInterface logger;

	public static final long SLEEP_TIME;

	public static final String DISPATCHED_FILE_SUFFIX;

	/**
	 * Maps timeslice strings to WorkUnits. As a TreeMap it orders keys by string comparison, which
	 * matches numeric order only when timeslices have equal length.
	 */
	public static final SortedMap WORK_QUEUE;

	public static final Object MONITOR;

	/**
	 * Counts prefixes added to any WorkUnit and not yet handed out by WorkUnit.next.
	 */
	private static int numberOfWaitingFiles;

	private static String technology;
	private static String pathName;
	private static File path;

	public static File getPath()
	{
		return path;
	}

	/**
	 * @return the numberOfWaitingFiles
	 */
	public static int getNumberOfWaitingFiles()
	{
		return numberOfWaitingFiles;
	}

	/**
	 * @param aFileArray
	 * @param aRenameFlag
	 */
	public static void addFilesToQueue(final File[] aFileArray,
			final boolean aRenameFlag)
	{
		// Sorting by timeslice makes older slices reach the queue first; names that do not match
		// the pattern sort before matching ones.
		Arrays.sort(aFileArray, COMPARATOR);

		for (int i = 0; i < aFileArray.length; i++)
		{
			File file = aFileArray[i];
			String fileName = file.getName();
			Matcher matcher = StcConstants.STC_FILENAME_PATTERN.matcher(fileName);

			// For a name that does not match, everything in the directory starting with the text
			// before its first dot is deleted. For example, "abc.tmp" removes "abc.tmp", "abc.dok"
			// and also "abcd.x".
			if (!matcher.find())
			{
				logger.logSevere("3010538", "DSA file name has bad format",
						new String[]
						{ fileName });

				final String filePrefix = fileName.substring(0,
						fileName.indexOf('.'));
				File[] files = path.listFiles(new FilenameFilter()
				{
					public boolean accept(File dir, String name)
					{
						return name.startsWith(filePrefix);
					}
				});

				for (int j = 0; j < files.length; j++)
				{
					files[j].delete();
				}
			}
			else
			{
				try
				{
					// Group 2 of the pattern is used as the instance id. A failure to start a
					// thread is only logged, and the file is still queued.
					WorkThreadCreator.createThreadForInstanceIfNotExists(matcher.group(2));
				}
				catch (PssInternalException e)
				{
					logger.logSevere("3010459",
							"Error occurred initializing StsDataManager", null,
							e);
				}

				// Group 3 is the timeslice, used as the WORK_QUEUE key.
				String timeslice = matcher.group(3);

				matcher = StcConstants.STC_FILENAME_PREFIX_PATTERN.matcher(fileName);

				if (matcher.find())
				{
					String filePrefix = matcher.group(1);

					WorkUnit workUnit = (WorkUnit) WORK_QUEUE.get(timeslice);
					if (workUnit == null)
					{
						workUnit = new WorkUnit(timeslice);
						WORK_QUEUE.put(timeslice, workUnit);
					}
					// WorkUnit.add ignores prefixes already handed out by this unit, so a file
					// listed again is not finished twice while its unit stays queued.
					workUnit.add(filePrefix);

					if (aRenameFlag)
					{
						// Drops the last four characters, the ".dok" extension, and appends the
						// suffix, so "name.dok" becomes "name.dispatched". Renamed files are no
						// longer matched by the .dok scan; the startup scan picks them up again
						// with renaming off.
						fileName = fileName.substring(0, fileName.length() - 4);
						fileName += DISPATCHED_FILE_SUFFIX;
						boolean b = file.renameTo(new File(path, fileName));
						if (!b)
						{
							logger.logWarning("3010467",
									"Couldn't rename dok to dispatched!");
						}
					}
				}
			}
		}
	}

	private Dispatcher()
	{
		// Throwing here also blocks instantiation through reflection.
		throw new AssertionError();
	}

	/**
	 * @param aName
	 * @param aDefault
	 */
	private static long getLongValueFromRegistry(String aName, long aDefault)
	{
		try
		{
			// Only a PssInternalException falls back to the default, and the fallback is logged at
			// fine level.
			return QuickRegistry.getValueLong(aName);
		}
		catch (PssInternalException e)
		{
			logger.logFine("Failed to read " + aName
					+ " from registry. Will use default value: " + aDefault);
		}

		return aDefault;
	}

	/**
	 * @param aName
	 * @param aDefault
	 */
	private static int getIntValueFromRegistry(String aName, int aDefault)
	{
		try
		{
			return QuickRegistry.getValueInt(aName);
		}
		catch (PssInternalException e)
		{
			logger.logFine("Failed to read " + aName
					+ " from registry. Will use default value: " + aDefault);
		}

		return aDefault;
	}

	/**
	 * @param aTechnology
	 * @param aPathName
	 * @throws PssInternalException
	 */
	public static void start(String aTechnology, String aPathName)
			throws PssInternalException
	{
		// A second call only logs here, but the following dispatcherThread.start() then throws
		// IllegalThreadStateException, since a Thread can be started once.
		if (dispatcherThread.isAlive())
		{
			logger.logWarning("3010468",
					"The dispatcher has already been started. It can't be started twice!");
		}
		technology = aTechnology;
		pathName = aPathName;
		path = new File(aPathName);
		// The fields are assigned before the thread starts so that its first listing sees the
		// path.
		dispatcherThread.start();
	}

	/**
	 * Orders files by group 3 parsed as a long. Equal timeslices compare as 0, and a non-matching
	 * first or second name is treated as the smaller one.
	 */
	private static final Comparator COMPARATOR = new Comparator()
	{
		public int compare(Object aObj1, Object aObj2)
		{
			Matcher matcher = StcConstants.STC_FILENAME_PATTERN.matcher(((File) aObj1).getName());
			if (!matcher.find())
			{
				return -1;
			}
			long timeslice1 = Long.parseLong(matcher.group(3));

			matcher = StcConstants.STC_FILENAME_PATTERN.matcher(((File) aObj2).getName());
			if (!matcher.find())
			{
				return 1;
			}
			long timeslice2 = Long.parseLong(matcher.group(3));

			return timeslice1 < timeslice2 ? -1
					: (timeslice1 > timeslice2 ? 1 : 0);
		}
	};

	/**
	 * Holds every prefix queued for one timeslice. filenamePrefices holds the ones still waiting,
	 * and processedFilePrefices the ones already handed out. The two counters mirror these sizes
	 * for toString.
	 */
	public static class WorkUnit
	{

		private final String timeslice;
		private final Set filenamePrefices;
		private final Set processedFilePrefices;

		private int numberOfPrefices;
		private int numberOfProcessedPrefices;

		private WorkUnit(String aTimeslice)
		{
			timeslice = aTimeslice;
			filenamePrefices = new HashSet();
			processedFilePrefices = new HashSet();
		}

		private synchronized void add(String aFilenamePrefix)
		{
			if (!processedFilePrefices.contains(aFilenamePrefix))
			{
				filenamePrefices.add(aFilenamePrefix);
				Dispatcher.numberOfWaitingFiles++;
				numberOfPrefices++;
			}
			if (ThreadLogger.isEnabled())
				ThreadLogger.log(" >", "ADDED file: " + aFilenamePrefix
						+ " to " + this + ".");
		}

		/**
		 * Removes an arbitrary prefix (HashSet order) and moves it to the processed set. It
		 * returns null when nothing is waiting, because another worker can drain the unit between
		 * hasNext and next.
		 */
		private synchronized String next()
		{
			if (filenamePrefices.isEmpty())
			{
				return null;
			}

			String prefix = (String) filenamePrefices.iterator().next();
			filenamePrefices.remove(prefix);
			processedFilePrefices.add(prefix);
			Dispatcher.numberOfWaitingFiles--;
			numberOfPrefices--;
			numberOfProcessedPrefices++;

			if (ThreadLogger.isEnabled())
				ThreadLogger.log(" >", "REMOVED file: " + prefix + " from "
						+ this + ".");

			return prefix;
		}

		public synchronized boolean hasNext()
		{
			return !filenamePrefices.isEmpty();
		}

		public String toString()
		{
			return "WorkUnit [" + "timeslice = " + timeslice + ", "
					+ "waiting = " + numberOfPrefices + ", " + "processed = "
					+ numberOfProcessedPrefices + "]";
		}

	}

	/**
	 * Each worker owns its own OfflineSmartlinkCollector, so finish calls are not shared between
	 * threads.
	 */
	public static class WorkThread extends Thread
	{

		private static int counter;

		private SmartlinkCollector smartlinkCollector;

		private WorkThread() throws PssInternalException
		{
			// The counter is pre-incremented, so the first worker's name ends in "-1".
			super("IS-SL-collector-work-thread-" + ++counter);
			smartlinkCollector = new OfflineSmartlinkCollector(technology,
					pathName, logger);
			setDaemon(true);
		}

		public void run()
		{
			if (ThreadLogger.isEnabled())
				ThreadLogger.log(" >", "was BORN. Mazel tov!");

			while (true)
			{
				WorkUnit workUnit = null;
				// Only looks at the first unit and leaves it in the queue; the dispatcher thread
				// removes drained units. Several workers can drain the same unit at once, with
				// next giving each a distinct prefix.
				synchronized (WORK_QUEUE)
				{
					if (!WORK_QUEUE.isEmpty())
					{
						workUnit = (WorkUnit) WORK_QUEUE.get(WORK_QUEUE.firstKey());
					}
				}

				if (workUnit != null)
				{
					if (ThreadLogger.isEnabled())
						ThreadLogger.log("*>", "CHECK " + workUnit + ".");

					while (workUnit.hasNext())
					{
						String fileName = workUnit.next();

						if (fileName != null)
						{
							if (ThreadLogger.isEnabled())
								ThreadLogger.log(" >", "SEND file: " + fileName
										+ ".");

							smartlinkCollector.finish(pathName, fileName);
						}
					}

					if (ThreadLogger.isEnabled())
						ThreadLogger.log(" >", "FINISHED " + workUnit + ".");
				}

				synchronized (MONITOR)
				{
					try
					{
						if (ThreadLogger.isEnabled())
							ThreadLogger.log("*>", "WAIT.");

						// Waits after every pass, even if other units still have files. The thread
						// resumes on the dispatcher's notifyAll or on interruption, then looks at
						// the first unit again.
						MONITOR.wait();
					}
					catch (InterruptedException e)
					{
						logger.logFiner("Thread interrupted: "
								+ Thread.currentThread().getName());
					}
				}

				if (ThreadLogger.isEnabled())
					ThreadLogger.log(" >", "WOKE UP.");
			}
		}
	}

	public static class WorkThreadCreator
	{

		/**
		 * Used when the registry does not supply a maximum thread count.
		 */
		private static final int DEFAULT_MAX_NUMBER_OF_WORK_THREADS = 4;

		private static final int MAX_NUMBER_OF_WORK_THREADS = getIntValueFromRegistry("/registry/products/insight/focalpoint/stc/sl-collector-dispatcher-max-number-of-threads",
				DEFAULT_MAX_NUMBER_OF_WORK_THREADS);

		private static final Set instancesHashSet = new HashSet();
		private static int numberOfWorkThreads;

		/**
		 * A new worker starts only while the thread count is below both the maximum and the number
		 * of distinct instance ids seen. With a maximum of 4, two instances give two threads, and
		 * a fifth instance adds none. Workers are not tied to an instance; all of them read the
		 * shared queue.
		 */
		private static void createThreadForInstanceIfNotExists(
				String anInstanceId) throws PssInternalException
		{
			instancesHashSet.add(anInstanceId);
			if (numberOfWorkThreads < MAX_NUMBER_OF_WORK_THREADS
					&& numberOfWorkThreads < instancesHashSet.size())
			{
				Thread t = new WorkThread();
				t.start();
				numberOfWorkThreads++;

				if (ThreadLogger.isEnabled())
					ThreadLogger.log(" >", "CREATE new thread for instance "
							+ anInstanceId + " [number of instances = "
							+ instancesHashSet.size() + "].");
			}
		}
	}

	static
	{
		// The logger is assigned first because the registry helpers below log through it when they
		// fall back to a default.
		logger = SmartlinkCollectors.getLogger();

		// The value is used by Thread.sleep in DispatcherThread, so the default of 5000 means 5
		// seconds.
		SLEEP_TIME = getLongValueFromRegistry("/registry/products/insight/focalpoint/stc/sl-collector-dispatcher-sleep-time",
				5000);

		DISPATCHED_FILE_SUFFIX = ".dispatched";

		WORK_QUEUE = new TreeMap();

		MONITOR = new Object();
	}

	private static final Thread dispatcherThread;

	static
	{
		// Marked as a daemon so the JVM can exit without waiting for this endless loop.
		dispatcherThread = new Thread(new DispatcherThread(),
				"IS-SL-collector-dispatcher-thread");
		dispatcherThread.setDaemon(true);
	}
}
