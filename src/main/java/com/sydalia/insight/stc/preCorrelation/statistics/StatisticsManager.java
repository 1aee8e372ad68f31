package com.sydalia.insight.stc.preCorrelation.statistics;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.stc.sts.StsDataSingleton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the statistics from all the started threads.
 */
public class StatisticsManager {

	/**
	 * A slice lasts 30 seconds, in milliseconds.
	 */
	private static final int SLICE_SIZE = 30 * 1000;

	/**
	 * An hour in milliseconds. It is used both as the hour-bucket width and as the interval
	 * between hour prunes.
	 */
	private static final int HOUR = 3600000;

	/**
	 * Number of hours we save data.
	 */
	private static final int MAX_HOUR_TO_SAVE = 24;

	/**
	 * Number of time slices we save data for.
	 */
	private static final int MAX_SLICE_TO_SAVE = 30;

	/**
	 * This is a relative path, resolved against the process working directory.
	 */
	private static final String STATISTICS_FILE_FOLDER = "products/insight/FocalPoint/data_files/sts/Statistics/";

	private static final String STATISTICS_PERF_FILE = STATISTICS_FILE_FOLDER + "perfStats.txt";

	private static final String STATISTICS_GENERAL_FILE = STATISTICS_FILE_FOLDER + "treesStats.txt";
	
	private static final String STS_MAP_FILE = STATISTICS_FILE_FOLDER + "stsMap.txt";

	private static final long PRINT_INTERVAL = 60 * 1000l;

	private static long lastPrintTime = 0;

	private static long lastHourDeleteTime = 0;
	/**
	 * Time slice -> Counter
	 */
	private Map<Long, Counters> sliceCounters;

	/**
	 * Hour -> Counters
	 */
	private Map<Long, Counters> hourCounters;
	
	/**
	 * Total from start.
	 */
	private Counters totalCounter;

	/**
	 * The instance.
	 */
	private static StatisticsManager statisticsManager = new StatisticsManager();

	/**
	 * Singleton C'tor.
	 */
	private StatisticsManager() {
		sliceCounters = new HashMap<Long, Counters>();
		hourCounters = new HashMap<Long, Counters>();
		// The total and the sum accumulators use the two-argument Counters constructor, while
		// slice counters use Counters(time).
		totalCounter = new Counters(0, false);
	}

	/**
	 * This is an eagerly created singleton, so the same instance and its counters are shared by
	 * every caller for the life of the JVM.
	 */
	public static StatisticsManager getStatisticsManager() {
		return statisticsManager;
	}

	/**
	 * The function delete the old counters from the given map.
	 * 
	 * @param counters
	 *            - The map to delete from.
	 * @param maxThreshold
	 *            - The max number of time values in the map.
	 * @param sliceSize
	 *            - Size of the given map time slice.
	 * @param time
	 *            - The time slice that the function called for ( all counts
	 *            before time - maxThreshold * sliceSize will be deleted).
	 * @param summarize
	 *            - True if we need to summarize the deleted values in the hours
	 *            counters.
	 */
	private void deleteOldValues(Map<Long, Counters> counters, int maxThreshold, long sliceSize, long time,
			boolean summarize) {
		// Nothing is removed while the map holds at most maxThreshold entries, even if those
		// entries are old. Pruning only starts once a new key pushes the count past the limit.
		if (counters.size() <= maxThreshold) {
			return;
		}
		// Anything at or before time - maxThreshold * sliceSize is dropped. For slices, with time
		// 900000, 30 slices and 30000 ms each, oldTime is 0. So only the slice keyed 0 goes, and
		// the thirty slices after it stay.
		long oldTime = time - (maxThreshold) * sliceSize;
		Iterator<Counters> itr = counters.values().iterator();
		while (itr.hasNext()) {
			Counters counter = itr.next();
			// Eviction is by timestamp, not by count. Keys that arrive out of order and newer than
			// oldTime are kept, so the map can stay larger than maxThreshold.
			if (counter.timeSlice <= oldTime) {
				// Slice entries are folded into their hour bucket and into the running total only
				// when they are evicted. Until then, totalCounter and hourCounters leave out the
				// slices still in sliceCounters.
				if (summarize) {
					long timeslice = getHour(counter.timeSlice);
					Counters hourCounter = hourCounters.get(timeslice);
					if (hourCounter == null) {
						// The hour bucket is built from a copy of the slice counter, so merging
						// more slices into it later leaves the evicted slice object unchanged. Its
						// timeSlice is then floored to the hour, so hour buckets sort and print by
						// hour start.
						Counters tmp = new Counters(counter);
						tmp.timeSlice = getHour(tmp.timeSlice);
						hourCounters.put(timeslice, tmp);
					} else {
						hourCounter.mergeCounters(counter);
					}
					totalCounter.mergeCounters(counter);
				}
				// Removal goes through the iterator, so the map is not modified outside the
				// iteration. Removing directly from the map here would throw
				// ConcurrentModificationException.
				itr.remove();
			}
		}
	}

	/**
	 * The function get the counter that matches the given time.
	 * 
	 * @param time
	 *            - The time to get the counter for.
	 * @param maxThreshold
	 *            - Maximum number of values for the given map.
	 * @return The counter to add statistics to.
	 */
	private Counters getCounter(long time, int maxThreshold) {
		// Incoming slice values are multiplied by 1000 before use, so callers pass slice times in
		// seconds and map keys are in milliseconds. For example, slice 1728 becomes key 1728000. A
		// caller that already passes milliseconds gets keys a thousand times too large, and those
		// keys then never fall within the deletion window.
		time = time * 1000;
		// Get the "correct" slide counter.
		Counters tsCounter = sliceCounters.get(time);
		// Only the creation of a new slice triggers pruning. Repeated updates to an existing slice
		// never evict anything.
		if (tsCounter == null) {
			tsCounter = new Counters(time);
			sliceCounters.put(time, tsCounter);
			// Delete the old counters
			deleteOldValues(sliceCounters, maxThreshold, SLICE_SIZE, time, true);
		}
		return tsCounter;
	}


	/**
	 * Set the size of the waiting complete nodes.
	 * 
	 * @param size
	 *            - The number of waiting complete nodes.
	 * @param slice
	 *            - The time slice the size was added.
	 */
	public synchronized void setWaitingCompleteNodes(long size, long slice) {
		// This overwrites the value instead of adding to it, so the last report in a slice wins.
		// After merges, the stored value depends on Counters.mergeCounters.
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.waitingCompleteNodesSize = size;
	}

	/**
	 * Add the execution time for the slice.
	 * 
	 * @param startTime
	 *            - The time slice start time.
	 * @param endTime
	 *            - The time slice end time.
	 * @param slice
	 *            - The time slice the execution time was added.
	 */
	public synchronized void addExecutionTime(long startTime, long endTime, long slice) {
		// Per-slice execution time accumulates in the slice's counter. The averages divide it by
		// numOfSlices as maintained by Counters.
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.addSliceExecutionTime(startTime, endTime);
	}

	/**
	 * Add the component execution time for the slice.
	 * 
	 * @param name
	 * 			- The component name.
	 * @param startTime
	 *            - The time slice start time.
	 * @param endTime
	 *            - The time slice end time.
	 * @param slice
	 *            - The time slice the execution time was added.
	 */
	public synchronized void addComponentExecutionTime(String name,long startTime, long endTime, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.addComponentSliceExecutionTime(name, startTime, endTime);
	}

	/**
	 * Add the number of complete root executions for the slice.
	 * 
	 * @param completeRootExecutions
	 *            - Number of complete root executions.
	 * @param slice
	 *            - The time slice the execution time was added.
	 */
	public synchronized void addCompleteRootExecutions(long completeRootExecutions, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.totalCompleteRootExecutions += completeRootExecutions;
	}

	/**
	 * Add the number of complete root sequences for the slice.
	 * 
	 * @param completeRootSequences
	 *            - Number of complete root sequences.
	 * @param slice
	 *            - The time slice the execution time was added.
	 */
	public synchronized void addCompleteRootSequences(long completeRootSequences, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.totalCompleteRootSequences += completeRootSequences;
	}

	/**
	 * Add the number of active root sequences for the slice.
	 * 
	 * @param activeRootsSequences
	 *            - Number of active root sequences executions.
	 * @param slice
	 *            - The time slice the execution time was added.
	 */
	public synchronized void addActiveRootsSequences(long activeRootsSequences, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.totalActiveRootsSequences += activeRootsSequences;
	}

	/**
	 * Add the number of active root executions for the slice.
	 * 
	 * @param activeRootsExecutions
	 *            - Number of active root executions.
	 * @param slice
	 *            - The time slice the execution time was added.
	 */
	public synchronized void addActiveRootsExecutions(long activeRootsExecutions, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.totalActiveRootsExecutions += activeRootsExecutions;
	}

	/**
	 * Add the number of records that had their root id found but could not be added to seq/ aggregated tree for the
	 * slice.
	 * 
	 * @param num
	 *            - Number of records.
	 * @param slice
	 *            - The time slice the execution time was added.
	 */
	public synchronized void addNumOfRecsRootIdFoundNotAddedComplete(long num, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.numOfRecsRootIdFoundNotAddedComplete += num;
	}

	public synchronized void addNumOfRecsRootIdFoundNotAddedActive(long num, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.numOfRecsRootIdFoundNotAddedActive += num;
	}

	public synchronized void addNumOfRecsRootIdNotFoundComplete(long num, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.numOfRecsRootIdNotFoundComplete += num;
	}

	public synchronized void addNumOfRecsRootIdNotFoundActive(long num, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.numOfRecsRootIdNotFoundActive += num;
	}
	
	public synchronized void addNumOfNodesAddedToSeqTrees(long num, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.numOfNodesAddedToSeqTrees += num;
	}
	
	public synchronized void addNumOfNodesAddedToAggregetedTrees(long num, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.numOfNodesAddedToAggregetedTrees += num;
	}
	
	public synchronized void addNumOfSeqNodesAddedToAggregetedTrees(long num, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.numOfSeqNodesAddedToAggregetedTrees += num;
	}
	
	public synchronized void addNumOfAggregetedNodesAddedToAggregetedTrees(long num, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.numOfAggregetedNodesAddedToAggregetedTrees += num;
	}

	public synchronized void addNumOfTimeFPMergedTreesWithMultipleTitles(long num, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.numOfTimeFPMergedTreesWithMultipleTitles += num;
	}

	/**
	 * Add the number of complete root nodes + sequences for the slice to the total complete nodes.
	 * 
	 * @param completeNodes
	 *            - The number of complete nodes.
	 * @param slice
	 *            - The time slice the execution time was added.
	 */
	public synchronized void addCompleteNodes(long completeNodes, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.totalCompleteNodesExecutions += completeNodes;
	}

	/**
	 * Add the number of handled files for the slice to the total files.
	 * 
	 * @param numFiles
	 *            - The number of handled files.
	 * @param slice
	 *            - The time slice the execution time was added.
	 */
	public synchronized void addFiles(long numFiles, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.totalFiles += numFiles;
	}
	
	/**
	 * Add the number of active root nodes + sequences for the slice to the total active nodes.
	 * 
	 * @param activeNodes
	 *            - The number of active nodes.
	 * @param slice
	 *            - The time slice the execution time was added.
	 */
	public synchronized void addActiveNodes(long activeNodes, long slice) {
		Counters c = getCounter(slice, MAX_SLICE_TO_SAVE);
		c.totalActiveNodesExecutions += activeNodes;
	}

	public static void main(String[] args) throws Exception {
		StatisticsManager manager = StatisticsManager.getStatisticsManager();
		long slices = 0;
		// Drives 1728000 ms, which is 57.6 slices of 30 s, through the manager, sleeping 15
		// minutes at each 15-minute boundary so that wall-clock hour pruning can run.
		long currentTime = 1728000;

		for (long i = currentTime - 1728000; i < currentTime; i += SLICE_SIZE) {
			if (i % (15 * 60 * 1000) == 0 && i != 0) {
				Thread.sleep(15 * 60 * 1000);
			}
			// i is already in milliseconds, but getCounter multiplies by 1000 again, so the keys
			// here are spaced 30000000 apart.
			manager.addCompleteRootExecutions(10, i / SLICE_SIZE * SLICE_SIZE);
			manager.addCompleteNodes(10, i / SLICE_SIZE * SLICE_SIZE);
			manager.addActiveRootsExecutions(10, i / SLICE_SIZE * SLICE_SIZE);
			manager.addActiveNodes(10, i / SLICE_SIZE * SLICE_SIZE);
			manager.addFiles(1, i / SLICE_SIZE * SLICE_SIZE);
			manager.addExecutionTime(currentTime + 1, currentTime + 1 + 100, i / SLICE_SIZE * SLICE_SIZE);
			manager.addComponentExecutionTime("Component1", currentTime + 1, currentTime + 1 + 50, i
					/ SLICE_SIZE * SLICE_SIZE);
			manager.addComponentExecutionTime("Component2", currentTime + 1, currentTime + 1 + 50, i
					/ SLICE_SIZE * SLICE_SIZE);
			manager.printStatistics();
			slices++;
			if (slices % 100 == 0) {
				System.out.println("slices = " + slices + "- "
						+ " fromStat" +
						+ manager.totalCounter.numOfSlices);

			}
		}

	}

	public synchronized String getAveragePerfDetails() {
		StringBuilder sb = new StringBuilder();
		long numOfSequences = 0;
		long numOfRootObjects = 0;
		long numOfNodes = 0;
		long waitingCompleteNodes = 0;
		Counters counter = sumCounters(sliceCounters);

		numOfSequences = numOfSequences + counter.totalActiveRootsSequences + counter.totalCompleteRootSequences;
		numOfRootObjects = numOfRootObjects + counter.totalCompleteRootExecutions + counter.totalActiveRootsExecutions;
		numOfNodes = numOfNodes + counter.totalCompleteNodesExecutions + counter.totalActiveNodesExecutions;
		waitingCompleteNodes = waitingCompleteNodes + counter.waitingCompleteNodesSize;
		// This is the number of slices currently held, at most about MAX_SLICE_TO_SAVE plus any
		// out-of-order entries. It is the divisor for every average below. When it is zero, an
		// empty string is returned so no division by zero happens.
		long numberOfSlices = sliceCounters.size();
		if (numberOfSlices == 0) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("#.##");
		sb.append("\t\t\tStatistics from All Thread from the last:" + numberOfSlices + "slices \n");
		sb.append("----------------------------------------------------------\n");
		sb.append("\t"
				+ String.format("%55s%10s\n", "- Average Number Of Transactions in Slice:             ", df
						.format((double) numOfSequences / numberOfSlices)));
		sb.append("\t"
				+ String.format("%55s%10s\n", "- Average number Of root Objects:                      ", df
						.format((double) numOfRootObjects / numberOfSlices)));
		sb.append("\t"
				+ String.format("%55s%10s\n", "- Average number of nodes per transaction:             ",
						(numOfSequences != 0 ? df.format((double) numOfNodes / numOfSequences) : 0)));
		sb.append("\t"
				+ String.format("%55s%10s\n", "- Each timeslice had an average proccessing time(msec):",
						df.format((double) counter.totalExecutionTime / numberOfSlices)));
		for (String component : counter.totalComponentExecutionTime.keySet()) {
			// Short component names are padded so the label fills 55 columns before the value. The
			// padding is 33 minus the name length, taken from the blank literal. Names of 33 or
			// more characters get no padding and the label overflows the column.
			if(component.length()>=33){
				sb.append("\t"
						+ String.format("%55s%10s\n", "- "+component+" average time(msec):",
								df.format((double) counter.totalComponentExecutionTime.get(component) / numberOfSlices)));	
			}
			else{
				sb.append("\t"
						+ String.format("%55s%10s\n", "- "+component+" average time(msec):"+"                                                             ".substring(0, 33-component.length()),
								df.format((double) counter.totalComponentExecutionTime.get(component) / numberOfSlices)));
			}
		}
		sb.append("\t"
				+ String.format("%55s%10s\n", "- Average BETEN size:                                  ", ""
						+ df.format(((double) waitingCompleteNodes) / numberOfSlices)));
		sb.append("\n\n\n");
		return sb.toString();
	}

	/**
	 * @return General statistics about the results of this thread.
	 */
	public synchronized String getGeneralDetails() {
		StringBuilder sb = new StringBuilder();
		// This map is never filled, so the per-slice section that iterates over it below produces
		// no output.
		Map<Long, Counters> map = new HashMap<Long, Counters>();
		Counters counter = sumCounters(sliceCounters);
		long numberOfSlices = sliceCounters.size();
		if (numberOfSlices == 0) {
			return "";
		}
		sb.append("\t\t\tStatistics from All Thread from the last:" + numberOfSlices + "slices \n");
		sb.append("----------------------------------------------------------\n");
		sb
				.append("\t- Number of records that their root id was found – but could not add them to sequence or aggregated trees - COMPLETE:");
		sb.append("\n\t\t" + counter.numOfRecsRootIdFoundNotAddedComplete);
		sb
				.append("\n\t- Number of records that their root id was found – but could not add them to sequence or aggregated trees - ACTIVE:");
		sb.append("\n\t\t" + counter.numOfRecsRootIdFoundNotAddedActive);
		sb.append("\n\t- Number of records that their root id was not found - COMPLETE root:");
		sb.append("\n\t\t" + counter.numOfRecsRootIdNotFoundComplete);
		sb.append("\n\t- Number of records that their root id was not found - ACTIVE root:");
		sb.append("\n\t\t" + counter.numOfRecsRootIdNotFoundActive);
		sb.append("\n\t- Number of times FocaPoint merged trees with multiple titles:");
		sb.append("\n\t\t" + counter.numOfTimeFPMergedTreesWithMultipleTitles);
		sb.append("\n\t- How many nodes where added to sequence trees:");
		sb.append("\n\t\t" + counter.numOfNodesAddedToSeqTrees);
		sb.append("\n\t- How many nodes were added to aggregated trees:");
		sb.append("\n\t\t" + counter.numOfNodesAddedToAggregetedTrees);
		sb.append("\n\t- How many sequence nodes were added to aggregated trees:");
		sb.append("\n\t\t" + counter.numOfSeqNodesAddedToAggregetedTrees);
		sb.append("\n\t- How many aggregated nodes were added to aggregated trees:");
		sb.append("\n\t\t" + counter.numOfAggregetedNodesAddedToAggregetedTrees);
		sb.append("\n\n\n");
		ArrayList<Counters> tmp = new ArrayList<Counters>(map.values());
		Collections.sort(tmp);
		for (Counters sliceCounter : tmp) {
			sb
					.append("\t\t\tStatistics from All Thread from time slice:" + sliceCounter.timeSlice + "( "
							+ E2EUtils.getFormattedDateTime(sliceCounter.timeSlice) + " ) \n");
			sb.append("----------------------------------------------------------\n");
			sb
					.append("\t- Number of records that their root id was found – but could not add them to sequence or aggregated trees - COMPLETE:");
			sb.append("\n\t\t" + sliceCounter.numOfRecsRootIdFoundNotAddedComplete);
			sb
					.append("\n\t- Number of records that their root id was found – but could not add them to sequence or aggregated trees - ACTIVE:");
			sb.append("\n\t\t" + sliceCounter.numOfRecsRootIdFoundNotAddedActive);
			sb.append("\n\t- Number of records that their root id was not found - COMPLETE root:");
			sb.append("\n\t\t" + sliceCounter.numOfRecsRootIdNotFoundComplete);
			sb.append("\n\t- Number of records that their root id was not found - ACTIVE root:");
			sb.append("\n\t\t" + sliceCounter.numOfRecsRootIdNotFoundActive);
			sb.append("\n\t- Number of times FocaPoint merged trees with multiple titles:");
			sb.append("\n\t\t" + sliceCounter.numOfTimeFPMergedTreesWithMultipleTitles);
			sb.append("\n\t- How many nodes where added to sequence trees:");
			sb.append("\n\t\t" + sliceCounter.numOfNodesAddedToSeqTrees);
			sb.append("\n\t- How many nodes were added to aggregated trees:");
			sb.append("\n\t\t" + sliceCounter.numOfNodesAddedToAggregetedTrees);
			sb.append("\n\t- How many sequence nodes were added to aggregated trees:");
			sb.append("\n\t\t" + sliceCounter.numOfSeqNodesAddedToAggregetedTrees);
			sb.append("\n\t- How many aggregated nodes were added to aggregated trees:");
			sb.append("\n\t\t" + sliceCounter.numOfAggregetedNodesAddedToAggregetedTrees);

			sb.append("\n");
		}
		return sb.toString();

	}

	/**
	 * Print the statistics from all the threads to the files.
	 */
	public synchronized void printStatistics() {
		// Throttles file output to at most once per PRINT_INTERVAL (60 s). Calls in between return
		// without touching hour pruning.
		if (lastPrintTime + PRINT_INTERVAL > System.currentTimeMillis()) {
			return;
		}
		// lastPrintTime and lastHourDeleteTime are static, but they are only read and written
		// inside synchronized methods of the single instance.
		if (lastHourDeleteTime + HOUR < System.currentTimeMillis()) {
			// Hour buckets are pruned against the wall clock, at most once per hour, and only when
			// statistics are printed. If the slice keys use a different time base than
			// currentTimeMillis, hours may all look either current or expired.
			deleteOldValues(hourCounters, MAX_HOUR_TO_SAVE, HOUR, System.currentTimeMillis(), false);
			lastHourDeleteTime = System.currentTimeMillis();
		}
		lastPrintTime = System.currentTimeMillis();
		printPerfStatistics();
		printGeneralStatistics();
		printStsDataMap();
	}

	/**
	 * Print performance statistic to the perf stat file.
	 */
	public synchronized void printPerfStatistics() {
		File folder = new File(STATISTICS_FILE_FOLDER);
		if (!folder.exists()) {
			// mkdir creates only the last path element. If a parent folder is missing, the write
			// below fails with IOException, which is swallowed.
			folder.mkdir();
		}
		try {
			File file = new File(STATISTICS_PERF_FILE);
			if (!folder.exists()) {
				file.delete();
			}
			// FileWriter truncates the file on open, so each print replaces the previous content
			// rather than appending to it.
			FileWriter out = new FileWriter(STATISTICS_PERF_FILE);
			out.append(getAveragePerfDetails());
			out.append(getPerfStatistics());
			out.append("\n\n\n");
			out.close();
		} catch (IOException e) {

		}
	}

	/**
	 * Print trees statistic to the general stat file.
	 */
	public synchronized void printGeneralStatistics() {
		File folder = new File(STATISTICS_FILE_FOLDER);
		if (!folder.exists()) {
			folder.mkdir();
		}
		try {
			File file = new File(STATISTICS_GENERAL_FILE);
			if (!folder.exists()) {
				file.delete();
			}
			FileWriter out = new FileWriter(STATISTICS_GENERAL_FILE);
			out.append(getGeneralDetails());
			out.close();
		} catch (IOException e) {

		}
	}
	
	/**
	 * Print STS data map to the file.
	 */
	public synchronized void printStsDataMap() {
		File folder = new File(STATISTICS_FILE_FOLDER);
		if (!folder.exists()) {
			folder.mkdir();
		}
		try {
			File file = new File(STS_MAP_FILE);
			if (!folder.exists()) {
				file.delete();
			}
			FileWriter out = new FileWriter(STS_MAP_FILE);
			// Dumps the shared STS data map while this manager's lock is held.
			out.append(StsDataSingleton.getInstance().stsDataMapToString());
			out.close();
		} catch (IOException e) {

		}
	}

	/**
	 * The function calculate the sum fro the given counters.
	 * 
	 * @param counters
	 *            - entries to calculate the sum.
	 * @return The sum of the given counters map.
	 */
	private Counters sumCounters(Map<Long, Counters> counters) {
		// Sums into a fresh counter, so the stored slice and hour counters are never mutated. An
		// empty map yields a counter with numOfSlices 0, which callers check before dividing.
		Counters sum = new Counters(0, false);
		for (Counters counter : counters.values()) {
			sum.mergeCounters(counter);
		}
		return sum;
	}

	/**
	 * @return sorted time slices.
	 */
	public synchronized List<Counters> getSortedTimeSlices() {
		// This returns a new list, so callers can reorder it without affecting the map, but the
		// Counters objects in it are the live ones.
		ArrayList<Counters> lst = new ArrayList<Counters>(sliceCounters.values());
		Collections.sort(lst);
		return lst;
	}

	private void printProcessingTime(StringBuilder sb, ArrayList<Counters> lst) {
		sb.append("\tSlice processing time (msec) |");
		for (Counters counter : lst) {
			// Average processing time per merged slice. For a bucket that merged 120 slices with
			// 12000 ms in total, this prints 100.
			if (counter.numOfSlices != 0) {
				sb.append(String.format("%19d", counter.totalExecutionTime / counter.numOfSlices) + "|");
			} else {
				sb.append(String.format("%19d", 0) + "|");
			}
		}
		sb.append("\n");
	}

	private void printSliceBETENSize(StringBuilder sb, ArrayList<Counters> lst) {
		sb.append("\tSlice BETEN Size:            |");
		for (Counters counter : lst) {
			// This divides by numOfSlices with no zero check, unlike printProcessingTime. A
			// counter with numOfSlices 0 throws ArithmeticException here.
			sb.append(String.format("%19d", counter.waitingCompleteNodesSize / counter.numOfSlices) + "|");
		}
		sb.append("\n");
	}

	private void printSliceNumberOfExecutions(StringBuilder sb, ArrayList<Counters> lst) {
		sb.append("\tSlice number Of Executions   |");
		for (Counters counter : lst) {
			sb.append(String.format("%19d", counter.totalActiveNodesExecutions + counter.totalActiveRootsExecutions
					+ counter.totalCompleteNodesExecutions + counter.totalCompleteRootExecutions) + "|");
		}
		sb.append("\n");
	}

	private void printSliceNumberOfRootsSeq(StringBuilder sb, ArrayList<Counters> lst) {
		sb.append("\tSlice number Of Roots Seq    |");
		for (Counters counter : lst) {
			sb.append(String.format("%19d", counter.totalActiveRootsSequences + counter.totalCompleteRootSequences)
					+ "|");
		}
		sb.append("\n");
	}

	private void printOverTime(StringBuilder sb, Map<Long, Counters> counters) {
		// A new SimpleDateFormat is created on each call because that class is not thread-safe. It
		// formats in the JVM default time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		sb.append("\tSlices:                      |");
		ArrayList<Counters> lst = new ArrayList<Counters>(counters.values());
		// Counters is Comparable, so the columns come out in ascending time order as defined by
		// Counters.compareTo.
		Collections.sort(lst);
		for (Counters counter : lst) {
			d = new Date(counter.timeSlice);
			sb.append(String.format("%19s", df.format(d)) + "|");
		}
		sb.append("\n");
		printProcessingTime(sb, lst);
		printSliceNumberOfExecutions(sb, lst);
		printSliceNumberOfRootsSeq(sb, lst);
		printSliceBETENSize(sb, lst);
	}

	/**
	 * The function Print counter to sb.
	 * 
	 * @param sb
	 *            - The string builder to print to.
	 * @param counter
	 *            - The counter to print
	 */
	private void printCounter(StringBuilder sb, Counters counter) {
		sb.append("\t\t- Total number Of SmartLink Detailed Nodes: "
				+ (counter.totalActiveNodesExecutions + counter.totalActiveRootsExecutions
						+ counter.totalCompleteNodesExecutions + counter.totalCompleteRootExecutions) + "\n");
		DecimalFormat df = new DecimalFormat("#.##");
		if (counter.numOfSlices != 0) {
			sb.append("\t\t\t"
					+ String.format("%s%10s\n", "* Each timeslice had an average proccessing time(msec):",
							df.format((double) counter.totalExecutionTime / (double) counter.numOfSlices)));
		} else {
			sb.append("\t\t\t"
					+ String.format("%s%10s\n", "* Each timeslice had an average proccessing time(msec):", 0));
		}

		sb.append("\t\t\t* Total number Of complete roots SmartLink Detailed Nodes: "
				+ counter.totalCompleteRootExecutions + " (num Of sequnces:" + counter.totalCompleteRootSequences
				+ ")\n");
		sb.append("\t\t\t* Total number Of complete nodes SmartLink Detailed Nodes: "
				+ counter.totalCompleteNodesExecutions + "\n");
		sb.append("\t\t\t* Total number Of active roots SmartLink Detailed Nodes: "
				+ counter.totalActiveRootsExecutions + " (num Of sequnces:" + counter.totalActiveRootsSequences
				+ ")\n");
		sb.append("\t\t\t* Total number Of active nodes SmartLink Detailed Nodes: "
				+ counter.totalActiveNodesExecutions + "\n");
		sb.append("\t\t- Total number Of files handled: " + counter.totalFiles + "\n");
	}

	/**
	 * @return Performance statistics from all the started threads.
	 */
	public synchronized String getPerfStatistics() {
		StringBuilder sb = new StringBuilder();
		sb.append("----------------------------------------------------------\n");
		sb.append("\t# Statistics from Insight FocalPoint startup:\n");
		printCounter(sb, totalCounter);
		sb.append("\n");
		// The hour section covers only evicted slices, at most MAX_HOUR_TO_SAVE buckets. The slice
		// section covers the recent slices not yet evicted. Together they do not overlap.
		sb.append("\t# Statistics from the last " + hourCounters.size() + " hours:\n");
		printCounter(sb, sumCounters(hourCounters));
		sb.append("\n");
		printOverTime(sb, hourCounters);
		sb.append("\n");
		sb.append("\t# Statistics from the last " + sliceCounters.size() + " (each slice is " + (SLICE_SIZE / 1000)
				+ " sec):\n");
		printCounter(sb, sumCounters(sliceCounters));
		sb.append("\n");
		printOverTime(sb, sliceCounters);
		return sb.toString();
	}

	private long getHour(long slice) {
		// Floors a millisecond time to the start of its hour. For example, 5400000 becomes
		// 3600000.
		return ((slice / HOUR) * HOUR);
	}

	/**
	 * @return The average processing time from the last 15 min.
	 */
	public synchronized long get15minAvgTime() {
		// Averages over whatever slices are held, 30 slices of 30 s each. The "15 min" label holds
		// only while slice keys are spaced SLICE_SIZE apart.
		Counters counter = sumCounters(sliceCounters);
		if (counter.numOfSlices == 0) {
			return 0;
		}
		return counter.totalExecutionTime / counter.numOfSlices;
	}

	/**
	 * @return The average running time from a day.
	 */
	public synchronized long getDayAvgTime() {
		// Averages only over slices already folded into hour buckets, so the most recent slices
		// still in sliceCounters are not counted.
		Counters counter = sumCounters(hourCounters);
		if (counter.numOfSlices == 0) {
			return 0;
		}
		return counter.totalExecutionTime / counter.numOfSlices;
	}

	/**
	 * @return The total average running time from start up.
	 */
	public synchronized long getTotalAvgTime() {
		// totalCounter only grows through eviction, so this reads 0 until the first slice has been
		// pruned.
		if (totalCounter.numOfSlices == 0) {
			return 0;
		}
		return totalCounter.totalExecutionTime / totalCounter.numOfSlices;
	}
}
