/*
 * Runs a loop, for as long as the focal is up, that pulls STS data from the collectors, turns the
 * received files into per-timeslice, per-environment entries, and hands ready timeslices to
 * pre-correlation on a thread pool. Each pass does one of two pulls. A regular pass pulls from
 * every server after the normal sleep; if the previous pass left late collectors in
 * secondChanceServersSet, the pass instead pulls only from those servers after a separate sleep.
 * After the pull, the pass drains ConsolidationLayerQueue into the shared map, runs
 * manageCorrelation, deletes old files and empty map entries, and prints statistics.
 * manageCorrelation walks the timeslices oldest first, asks decideSendToCorr about each
 * environment, and groups accepted timeslices into one sorted batch per environment before
 * submitting the batches.
 */
package com.sydalia.insight.stc.sts;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.insight.stc.preCorrelation.statistics.StatisticsManager;
import com.sydalia.shared.util.sts.StsPull;
import com.sydalia.shared.util.time.I3Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class collects all csv's of STS from the smart collectors.
 * 
 * 
 */
public class ConsolidationLayer implements Runnable {

	/**
	 * Read once at construction. When false, decideSendToCorr makes no blacklist updates and skips
	 * the "all late instances blacklisted" shortcut.
	 */
	private boolean useBlackList;

	/**
	 * Caps how many timeslices one environment's batch may hold in addTSToPriorityQ, and is also
	 * passed to both pull calls. It is read from Env once, when the class loads, with the
	 * EnvDefaults value as fallback.
	 */
	public static int maxNumTSToCorrInRecover = Env.get("stc.max-num-ts-to-correlate-in-recovery", EnvDefaults.STS_MAX_NUM_TS_IN_RECOVERY);

	/**
	 * Filled by decideSendToCorr with the servers of late instances. The next loop pass sees it
	 * non-empty, takes the second-chance branch, and clears it.
	 */
	private Set<String> secondChanceServersSet;
	/**
	 * Sleep used before the most recent second-chance pull. It is copied into timeslices sent
	 * after a second chance, so the statistics can leave that wait out. It is reset to 0 after
	 * each pass's processing, so regular passes carry 0.
	 */
	private long latestSecondChanceSleepTime;

	public ConsolidationLayer() {
		useBlackList = StsDataSingleton.getInstance().useBlackList;
		secondChanceServersSet = new HashSet<String>();
		latestSecondChanceSleepTime = 0L;
	}

	public void run() {
		StsPullStrategy pullStrategy = new StsPullStrategy();
		StsDataSingleton.getInstance().createMapFromFilesFolder();
		StsSleepTime sleepTime = new StsSleepTime();

		// Checked only between passes, so a sleep or pull already in progress finishes before the
		// loop exits.
		while (Controller.getInstance().isFocalUp()) {
			try {
				if (secondChanceServersSet.isEmpty()) { // regular pull
					Thread.sleep(sleepTime.getSleepTime());
					// Timeslices are kept in seconds and the pull takes milliseconds, hence the
					// multiplication by 1000L. When the strategy refuses, only the reason is
					// logged, and the processing step below still runs on whatever is already
					// queued.
					if (pullStrategy.decide()) {
						StsPull.pullSmartlinkFromAllServers(StsDataSingleton.getInstance().getPullOldTimeslice() * 1000L, maxNumTSToCorrInRecover);
						StsDataSingleton.getInstance().logger.finest("Pulled from ALL servers, oldest timeslice requested: " + StsDataSingleton.getInstance().getPullOldTimeslice() * 1000L);
					} else { // didn't pull
						StsDataSingleton.getInstance().logger.config(pullStrategy.getReasonWhyNot());
					}
				} else { // pull second chance collectors
					latestSecondChanceSleepTime = sleepTime.getSecondChanceSleepTime();
					Thread.sleep(latestSecondChanceSleepTime);
					// The set is copied and cleared before pulling, so servers that this pass's
					// manageCorrelation adds start a fresh set for the next pass.
					LinkedList<String> secondChanceServersList = new LinkedList<String>(secondChanceServersSet);
					secondChanceServersSet.clear();
					
					// Blocks with no time limit, checking every 5 seconds and logging severe each
					// time, until the strategy reports enough memory. isFocalUp is not rechecked
					// while this waits.
					while(!pullStrategy.isEnoghMemory()) {
						Thread.sleep(5000);
						StsDataSingleton.getInstance().logger.severe("3010548","Not enough memory to pull data from collectors!");
						PsiLog.logSevere("3010548");
					}
					
					// If decide still refuses, the late servers are not pulled and are not kept,
					// because the set was already cleared.
					if (pullStrategy.decide()) {
						StsPull.pullSmartlinkFromServers(secondChanceServersList, StsDataSingleton.getInstance().getPullOldTimeslice() * 1000L, maxNumTSToCorrInRecover);
						StsDataSingleton.getInstance().logger.fine("Pulled from specific servers, oldest timeslice requested: " + StsDataSingleton.getInstance().getPullOldTimeslice() * 1000L +  " servers: " + secondChanceServersList);
					} else { // didn't pull
						StsDataSingleton.getInstance().logger.config(pullStrategy.getReasonWhyNot() + " in Second Chance Pull - might cause problems in correlation");
					}
				}
			} catch (InterruptedException e) {
				// The interruption is logged and the loop goes on; the thread's interrupt is not
				// re-raised.
				PsiLog.logError("3010510", e);
				StsDataSingleton.getInstance().logger.severe("InterruptedException during Main Consolidation Layer loop - in sleep", e);
			} catch (Exception e) {
				PsiLog.logError("3010510", e);
				StsDataSingleton.getInstance().logger.severe("Exception during pull in Consolidation Layer loop", e);
			} catch (Throwable t) {
				StsDataSingleton.getInstance().logger.severe("Throwable during pull in Consolidation Layer loop", t);
				t.printStackTrace(System.out);
			}
			// Runs in its own try, so files are still processed after a failed or refused pull. A
			// failure here is logged and the loop continues.
			try {
				// take the files from the list and transform them into
				// TimeSliceAndEnvironmentData objects
				ConsolidationLayerQueue.getInstance().putValuesToMap();

				manageCorrelation();						
		
				StsDataSingleton.getInstance().deleteOldFilesFromFolder(StsDataSingleton.getInstance().previusFilesFolderPath, StsDataSingleton.getInstance().previousDeleteTSThreshhold, false);

				StsDataSingleton.getInstance().deleteEmptyEntriesFromMap();
				StatisticsManager.getStatisticsManager().printStatistics();

				// Cleared only here, after manageCorrelation has copied it into any timeslices
				// sent after a second chance.
				latestSecondChanceSleepTime = 0;
			} catch (Exception e) {
				PsiLog.logError("3010510", e);
				StsDataSingleton.getInstance().logger.severe("Exception during Main Consolidation Layer loop", e);
			} catch (Throwable t) {
				StsDataSingleton.getInstance().logger.severe("Throwable during Main Consolidation Layer loop", t);
				t.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Submits one StsCallPreCorrelation task, holding this environment's whole sorted batch, to
	 * the shared thread pool.
	 */
	private void addCorrelationDataToThreadPoolQueue(SortedSet<TimeSliceAndEnvironmentData> tsEnvQ, String envId) {
		StsCallPreCorrelation callPreCorr = new StsCallPreCorrelation(tsEnvQ);
		StsDataSingleton.getInstance().threadPool.execute(callPreCorr);
		PsiLog.log(PsiConstants.PSI_STS_CONSOLIDATION_DBG, "LinkedBlockingQueue Size: " + StsDataSingleton.getInstance().blockingQueue.size(), "ConsolidationLayer.java", "manageThreadPool");
		StsDataSingleton.getInstance().logger.fine("LinkedBlockingQueue size: " + StsDataSingleton.getInstance().blockingQueue.size());
	}


	protected void manageCorrelation() {

		// Outer keys are timeslices, so the walk goes oldest first; inner keys are environment
		// ids.
		TreeMap<Long, HashMap<String, TimeSliceAndEnvironmentData>> myStsDataMap = StsDataSingleton.getInstance().getStsDataMap();

		if (myStsDataMap.isEmpty()) {
			return;
		}

		try {
			// Starts at the oldest timeslice and moves on with higherKey until no later key
			// remains.
			Long currTimesliceKey = myStsDataMap.firstKey();
			// One batch per environment, built up across every timeslice visited in this call.
			HashMap<String, SortedSet<TimeSliceAndEnvironmentData>> env2SortedSetForCorr = new HashMap<String, SortedSet<TimeSliceAndEnvironmentData>>();
			// Keys are collected here and deleted only after the batches are submitted, so the map
			// is not changed while it is being walked.
			HashSet<AlreadyProcessedKey> alreadyProcessedSetToDelete = new HashSet<AlreadyProcessedKey>();
			// The environment loop stops once busyEnvSet holds this many entries, that is, once
			// every known environment is busy with an earlier batch.
			int envCount = StsDataSingleton.getInstance().mapEnvToLastTimeslice.size();

			while (currTimesliceKey != null) {
				HashMap<String, TimeSliceAndEnvironmentData> tsEnvMap = myStsDataMap.get(currTimesliceKey);
				assert tsEnvMap != null;
				
				// Empty timeslice entries are skipped; deleteEmptyEntriesFromMap removes them
				// later in the pass.
				if (!(tsEnvMap.size() > 0)) {
					currTimesliceKey = myStsDataMap.higherKey(currTimesliceKey);
					continue;
				}

				
				// Set when an environment's pointer is moved forward. The same timeslice key is
				// then walked again instead of moving on, so that environment is checked again
				// against the moved pointer.
				boolean continueFlag = false;

				// go over all the environment in this timeslice
				for (Iterator<String> envIdKeysIterator = tsEnvMap.keySet().iterator(); StsDataSingleton.getInstance().busyEnvSet.size() < envCount && envIdKeysIterator.hasNext();) {
					String envIdKey = envIdKeysIterator.next();
					TimeSliceAndEnvironmentData oneTsObj = tsEnvMap.get(envIdKey);
					// Null means the environment is no longer configured; that case is handled
					// below.
					Integer instNum = StcSingleton.getMapEnv2InstCount(oneTsObj.getEnvId());

					LastUsedTSObject lastProcessedTS = StsDataSingleton.getInstance().mapEnvToLastTimeslice.get(envIdKey);
					long lastCorrTimeslice = lastProcessedTS.getLastTimeslice();
					// The next timeslice the environment expects, for example last 1200 with slice
					// size 60 gives 1260.
					long waitingForTimeslice =  lastCorrTimeslice + oneTsObj.getSlicsSize();
					
					// A busy environment's data stays in the map until a later pass, after its
					// running batch is done.
					if (StsDataSingleton.getInstance().busyEnvSet.contains(envIdKey)) {
						continue;
					}
					// For an environment that is gone, its key is marked for deletion and its
					// files are removed now, without correlating them.
					if (instNum == null) {
						StsDataSingleton.getInstance().logger.fine("environment " + oneTsObj.getEnvId() + " doesn't exist any more, any file related to this environment will be deleted.");
						AlreadyProcessedKey thisKey = new AlreadyProcessedKey(oneTsObj.getTimeSlice(), oneTsObj.getEnvId(), "nsa");
						alreadyProcessedSetToDelete.add(thisKey);
						deleteAllFilesFromEnv(oneTsObj);
						continue;
					}
					// addTSToPriorityQ refuses once the batch is full. A refused timeslice is
					// neither logged nor deleted, so it stays in the map for a later pass.
					if (decideSendToCorr(oneTsObj, env2SortedSetForCorr)) {
						// send this timeslice to correlation
						boolean successFlag = addTSToPriorityQ(env2SortedSetForCorr, oneTsObj);
						if (successFlag) {
							// The end time subtracts any second-chance sleep, so that wait is not
							// counted as consolidation work.
							StatisticsManager.getStatisticsManager().addComponentExecutionTime("Consolidation - Work - until sending to correlation", oneTsObj.getReceivedTimestamp(), I3Time.getTime() - oneTsObj.secondChanceSleepTime, oneTsObj.getTimeSlice());
							printCorrelationCallToLog(oneTsObj, instNum);
							AlreadyProcessedKey thisKey = new AlreadyProcessedKey(oneTsObj.getTimeSlice(), oneTsObj.getEnvId(), "nsa");
							alreadyProcessedSetToDelete.add(thisKey);
						}
					} else {
						// we are not ready for timeslice yet, make sure that we
						// don't need to advance it
						if (waitingForTimeslice < myStsDataMap.firstKey() && oneTsObj.getTimeSlice() == myStsDataMap.firstKey() && oneTsObj.getReceivedTimestamp() + oneTsObj.getShortDelayPeriod() <= I3Time.getTime()) {
							// Reached only when the environment expects a timeslice older than the
							// oldest one in the map, this object is that oldest timeslice, and its
							// short delay since arrival has passed. The pointer is then saved one
							// slice before the oldest timeslice. For example, waiting for 1260
							// with oldest 1380 and size 60 saves 1320*1000, and 1320+60 gives
							// 1380.
							StsDataSingleton.getInstance().logger.config("received data newer than data we were waiting for, for env: " + envIdKey + ", moving pointer forward. (was waiting for: " + waitingForTimeslice + " oldest timeslice received: " + myStsDataMap.firstKey());
							StsDataSingleton.getInstance().saveNewTimesliceToTSCFile((myStsDataMap.firstKey() - oneTsObj.getSlicsSize()) * 1000L, envIdKey);
							continueFlag = true;
						}
					}

				}
				// When the pointer was moved, the same key is walked again instead of advancing.
				if (!continueFlag) {
					currTimesliceKey = myStsDataMap.higherKey(currTimesliceKey);
				}
			}

			// Each environment with a batch is marked busy in both structures before its task is
			// submitted, so the check above skips it in later passes.
			for (String envId : env2SortedSetForCorr.keySet()) {
				StsDataSingleton.getInstance().mapEnvToLastTimeslice.get(envId).setToBusy();
				StsDataSingleton.getInstance().busyEnvSet.add(envId);
				addCorrelationDataToThreadPoolQueue(env2SortedSetForCorr.get(envId), envId);
			}

			// Keys are deleted only after every batch has been handed to the pool.
			for (AlreadyProcessedKey thisKey : alreadyProcessedSetToDelete) {
				StsDataSingleton.getInstance().deleteTS(thisKey);
			}

		} catch (NoSuchElementException e) {
			// For example, firstKey on a map that has become empty; this case is logged under its
			// own code.
			PsiLog.logError("3010511", e);
			StsDataSingleton.getInstance().logger.severe("3010511", e);
		} catch (Exception e) {
			PsiLog.logError("3010510", e);
			StsDataSingleton.getInstance().logger.severe("3010510", e);
		}
	}

	private void printCorrelationCallToLog(TimeSliceAndEnvironmentData oneTsObj, Integer instNum) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		// Timeslices are in seconds and Date takes milliseconds, so the value is multiplied by
		// 1000L.
		Date timeSliceDate = new Date(oneTsObj.getTimeSlice() * 1000L);
		PsiLog.log(PsiConstants.PSI_STS_CONSOLIDATION_DBG, "send data for timeslice " + date.format(timeSliceDate) + " (" + oneTsObj.getTimeSlice() + ") to Call-PreCorrelation, env: " + oneTsObj.getEnvId() + " " + oneTsObj.whySentToCorrelation + ", Used Second-Chance? " + oneTsObj.isSecondChance() + " Instances: " + oneTsObj.getNSAFilesSet().toString(), "ConsolidationLayer", "printCorrelationCallToLog");
		StsDataSingleton.getInstance().logger.fine("Send data for timeslice " + date.format(timeSliceDate) + " (" + oneTsObj.getTimeSlice() + ") to Call-PreCorrelation, env: " + oneTsObj.getEnvId() + " " + oneTsObj.whySentToCorrelation + ", Used Second-Chance? " + oneTsObj.isSecondChance() + " Instances: " + oneTsObj.getNSAFilesSet().toString());
		// When the number of NSA files differs from the configured instance count, the instances
		// that sent nothing are also logged.
		if (!instNum.equals(oneTsObj.getNSAFilesSet().size())) {
			Set<String> TSinstSetNSA  = getLateInstSet(oneTsObj);
			PsiLog.log(PsiConstants.PSI_STS_CONSOLIDATION_DBG, "didn't receive data from Instances:  " + TSinstSetNSA + " using NSA files" + ", Used Second-Chance? " + oneTsObj.isSecondChance(), "ConsolidationLayer", "printCorrelationCallToLog");
			StsDataSingleton.getInstance().logger.fine("Didn't receive data from Instances: " + TSinstSetNSA + " using NSA files" + ", Used Second-Chance? " + oneTsObj.isSecondChance());
		}
	}

	/**
	 * Returns the environment's configured instances minus those that supplied files for this
	 * timeslice; an empty result means no instance is late.
	 */
	private Set<String> getLateInstSet(TimeSliceAndEnvironmentData oneTsObj) {
		Set<String> instsSet = StcSingleton.getMapEnv2Inst(oneTsObj.getEnvId());
		Set<String> TSinstSet = oneTsObj.getInstancesSet();
		instsSet.removeAll(TSinstSet);
		return instsSet;
	}

	/**
	 * Returns false, and adds nothing, when the environment's batch already holds
	 * maxNumTSToCorrInRecover timeslices. The TreeSet keeps each batch in
	 * TimeSliceAndEnvironmentData's natural order.
	 */
	private boolean addTSToPriorityQ(HashMap<String, SortedSet<TimeSliceAndEnvironmentData>> env2SortedSetForCorr, TimeSliceAndEnvironmentData TSEnv) {
		String envId = TSEnv.getEnvId();
		if (env2SortedSetForCorr.containsKey(envId)) {
			SortedSet<TimeSliceAndEnvironmentData> sortedSet = env2SortedSetForCorr.get(envId);
			if (sortedSet.size() < maxNumTSToCorrInRecover) {
				sortedSet.add(TSEnv);
				return true;
			} else {
				return false;
			}
		} else {
			SortedSet<TimeSliceAndEnvironmentData> sortedSet = new TreeSet<TimeSliceAndEnvironmentData>();
			sortedSet.add(TSEnv);
			env2SortedSetForCorr.put(envId, sortedSet);
			return true;
		}
	}

	/**
	 * Each file is first marked as used by this environment and then deleted, for the instance
	 * files and then the NSA files. An exception stops the remaining deletions and is only logged.
	 */
	private void deleteAllFilesFromEnv(TimeSliceAndEnvironmentData oneTsObj) {
		StsFile fileObj;
		try {
			for (Iterator<StsFile> iterator = oneTsObj.getInstancesFilesSet().iterator(); iterator.hasNext();) {
				fileObj = iterator.next();
				fileObj.usedByEnv(oneTsObj.getEnvId());
				fileObj.deleteUsedFile();
			}
			for (Iterator<StsFile> iterator = oneTsObj.getNSAFilesSet().iterator(); iterator.hasNext();) {
				fileObj = iterator.next();
				fileObj.usedByEnv(oneTsObj.getEnvId());
				fileObj.deleteUsedFile();
			}
		} catch (Exception e) {
			PsiLog.logError("3010510", e);
			StsDataSingleton.getInstance().logger.severe("Exception during deleteAllFilesFromEnv in Consolidation Layer loop", e);
		}
	}

	/**
	 * Applies the checks below in order, and the first check that matches gives the answer. Some
	 * send paths also update the blacklist, and the wait path can add servers to
	 * secondChanceServersSet.
	 */
	public boolean decideSendToCorr(TimeSliceAndEnvironmentData oneTsObj, HashMap<String, SortedSet<TimeSliceAndEnvironmentData>> env2SortedSetForCorr) {
		try {
			LastUsedTSObject lastProcessedTS = StsDataSingleton.getInstance().mapEnvToLastTimeslice.get(oneTsObj.getEnvId());
			long lastCorrTimeslice = lastProcessedTS.getLastTimeslice();
			long waitingForTimeslice = lastCorrTimeslice + oneTsObj.getSlicsSize();
			Set<String> lateInstSet = getLateInstSet(oneTsObj);
			Integer instNum = StcSingleton.getMapEnv2InstCount(oneTsObj.getEnvId());
			SortedSet<TimeSliceAndEnvironmentData> sortedSet = env2SortedSetForCorr.get(oneTsObj.getEnvId());

			// Milliseconds since this timeslice ended. For example, timeslice 1200 with size 60
			// ends at 1,260,000 ms, and that is subtracted from the current time; the result is
			// used when blacklisting late instances.
			long timeWaitForLate = System.currentTimeMillis() - ((oneTsObj.getTimeSlice() + oneTsObj.getSlicsSize()) * 1000L);

			// Only two timeslices pass this gate: the one the environment awaits, or the one
			// directly after the last entry already in this call's batch. For example, a batch
			// ending at 1260 with size 60 admits 1320, which lets consecutive timeslices join one
			// batch.
			if (!(waitingForTimeslice == oneTsObj.getTimeSlice() || (sortedSet != null && sortedSet.last().getTimeSlice() == oneTsObj.getTimeSlice() - oneTsObj.getSlicsSize()))) {
				// if waitingForTimeslice != oneTsObj.getTimeSlice(), we should wait
				return false;
			}
			// A second chance was already used on the awaited timeslice, so it is sent with
			// whatever has arrived.
			if (oneTsObj.isSecondChance() && waitingForTimeslice == oneTsObj.getTimeSlice()) {
				// if 2nd chance was used, why don't we wait for more data? because we have waited enough
				oneTsObj.secondChanceSleepTime = latestSecondChanceSleepTime;
				if (useBlackList) {
					StsDataSingleton.getInstance().blackListUpdateToWhite(oneTsObj.getNSAFilesSet());
					StsDataSingleton.getInstance().blackListUpdateToBlack(lateInstSet, timeWaitForLate);
					StsDataSingleton.getInstance().blackListUpdateToWhite(oneTsObj.getInstancesFilesSet());
				}
				oneTsObj.whySentToCorrelation = "Sent to correlation after second chance";
				return true;

			}
			// The NSA and instance files together match the configured instance count, so the data
			// is complete.
			if (instNum.equals(oneTsObj.getNSAFilesSet().size() + oneTsObj.getInstancesFilesSet().size())) {
				// if we have data from all instances(we have all NSA files) don't wait
				if (useBlackList) {
					StsDataSingleton.getInstance().blackListUpdateToWhite(oneTsObj.getNSAFilesSet());
					StsDataSingleton.getInstance().blackListUpdateToWhite(oneTsObj.getInstancesFilesSet());
				}
				oneTsObj.whySentToCorrelation = "Sent to correlation because all data arrived from all instances";
				return true;

			}
			// Every late instance is blacklisted, so no more of their data is waited for.
			if (useBlackList && !lateInstSet.isEmpty() && StsDataSingleton.getInstance().isAllBlackListed(lateInstSet)) {
				//files late from this instances are NOT coming, send right away
				StsDataSingleton.getInstance().blackListUpdateToWhite(oneTsObj.getNSAFilesSet());
				StsDataSingleton.getInstance().blackListUpdateToWhite(oneTsObj.getInstancesFilesSet());
				oneTsObj.whySentToCorrelation = "Sent to correlation because all late instances are black listed";
				return true;
			}
			// More files than configured instances: the timeslice is held back and a warning is
			// logged.
			if (instNum < (oneTsObj.getNSAFilesSet().size() + oneTsObj.getInstancesFilesSet().size())) {
				// more files arrived than expected, don't give more work to correlation for this environment!!!
				StsDataSingleton.getInstance().logger.warning("3010580", "Environment received more files than it expected, received these files: ", oneTsObj.getInstancesFilesSet(), oneTsObj.getNSAFilesSet());
				return false;
			}

			// time slice is what we are waiting for
			if (waitingForTimeslice == oneTsObj.getTimeSlice() && !lateInstSet.isEmpty()) {
				// this time was selected for second chance pull (this is what we're waiting now)
				oneTsObj.setIsSecondChanceToTrue();

				// This path covers the awaited timeslice while instances are still late and no
				// second chance has been used yet. It marks the timeslice for a second chance and
				// queues the servers of late instances that are not blacklisted, for the next
				// pass's targeted pull. Whether an instance is blacklisted is checked here even
				// when useBlackList is false.
				for (String inst : lateInstSet) {
					Set<String> instSet = new HashSet<String>();
					instSet.add(inst);
					if (!StsDataSingleton.getInstance().isAllBlackListed(instSet)) {
						// if the instance isn't black listed, send its
						// collector to the second chance pull
						secondChanceServersSet.addAll(StcSingleton.getServerName(inst));
					}
				}
				return false;
			}

			// Fewer files than instances but nobody counted as late: keep waiting.
			if (lateInstSet.isEmpty()) {
				return false;
			}
			// time slice is NOT what we are waiting for
			// check that all late instances servers already sent newer data (so the missing data will never arrive)
			boolean allOK = true;
			// For a timeslice that follows the batch but is not the awaited one, it is sent only
			// when every server of every late instance has reported a timeslice newer than this
			// one.
			for (String inst : lateInstSet) {
				for (Iterator<String> serversIter = StcSingleton.getServerName(inst).iterator(); serversIter.hasNext();) {
					String server = serversIter.next();
					if (StsDataSingleton.getInstance().getServerNewTS(server) <= oneTsObj.getTimeSlice()) {
						// this server hasn't sent newer data yet, keep waiting
						allOK = false;
					}
				}
			}
			if (!allOK) {
				return false;
			}

			// Late instances are blacklisted together with how long this timeslice waited for
			// them.
			if (useBlackList) {
				StsDataSingleton.getInstance().blackListUpdateToWhite(oneTsObj.getNSAFilesSet());
				StsDataSingleton.getInstance().blackListUpdateToBlack(lateInstSet, timeWaitForLate);
				StsDataSingleton.getInstance().blackListUpdateToWhite(oneTsObj.getInstancesFilesSet());
			}
			oneTsObj.whySentToCorrelation = "Sent to correlation because all the missing data will never arrive - we received newer data from that server";
			return true;
		} catch (Throwable t) {
			// Any failure, for example a missing entry for the environment, is logged and treated
			// as not ready.
			PsiLog.logError("3010510", t);
			return false;
		}
	}

}
