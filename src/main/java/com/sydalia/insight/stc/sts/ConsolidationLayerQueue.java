/*
 * Carries file names from the receive side to the consolidation loop using double buffering.
 * Producers add to the main queues. putValuesToMap first swaps a main queue in as the private one
 * when the private queue is empty, then drains the private queues. Each drained name becomes an
 * StsFile that is either put into the shared map or deleted. The string queue is drained before
 * the list queue.
 */
package com.sydalia.insight.stc.sts;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 * this class will manage the queue that will carry the file names from Receive Layer  to  Consolidation Layer 
 *
 */
public class ConsolidationLayerQueue {
	private static ConcurrentLinkedQueue<String> strMainQueue = new ConcurrentLinkedQueue<String>();
	private static ConcurrentLinkedQueue<String> strPrivateQueue = new ConcurrentLinkedQueue<String>();
	private static ConcurrentLinkedQueue<LinkedList<String>> listMainQueue = new ConcurrentLinkedQueue<LinkedList<String>>();
	private static ConcurrentLinkedQueue<LinkedList<String>> listPrivateQueue = new ConcurrentLinkedQueue<LinkedList<String>>();
	

	// Singleton sequence
	private static ConsolidationLayerQueue consolidationLayerQueue = new ConsolidationLayerQueue();

	/**
	 * The instance is created eagerly when the class loads; the queues themselves are static.
	 */
	public static ConsolidationLayerQueue getInstance() {
		return consolidationLayerQueue;
	}

	/**
	 * The single name is wrapped in a one-element list, so it goes through the same list queue as
	 * whole batches.
	 */
	public void addFileToQueue(int instanceId, long timeslice, String fileName){
		StsDataSingleton.getInstance().logger.finer("Got data from STS collectors data file name: "+fileName);
		LinkedList<String> fileNamesList = new LinkedList<String>();
		fileNamesList.add(fileName);
		listMainQueue.add(fileNamesList);
	}
	
	public void addListToQueue(LinkedList<String> fileNamesList){
		StsDataSingleton.getInstance().logger.finer("Got data from STS collectors data file names: "+fileNamesList);
		listMainQueue.add(fileNamesList);
	}
	
	public void putValuesToMap() {
		switchQueues();
		while (!strPrivateQueue.isEmpty()) {
			String fileName = strPrivateQueue.poll();
			try {
				StsFile fileObj = new StsFile(fileName);
				// A file enters the map only if it names at least one environment and
				// isCorrectFormat holds. Otherwise, or if building the StsFile throws, the file is
				// deleted; the exception is passed along when there is one, and null is passed
				// otherwise.
				if (!fileObj.getEnvSet().isEmpty() && fileObj.isCorrectFormat()) {
					StsDataSingleton.getInstance().putStsFileToTSEnvMap(fileObj);
				} else {
					if (fileObj.getEnvSet().isEmpty()) {
						StsDataSingleton.getInstance().deleteFileCouldntBeAddedToMap(fileName, null);
					} else {
						StsDataSingleton.getInstance().deleteFileCouldntBeAddedToMap(fileName, null);
					}
				}
			} catch (Exception e) {
				StsDataSingleton.getInstance().deleteFileCouldntBeAddedToMap(fileName,e);
			}
		}
		while (!listPrivateQueue.isEmpty()) {
			LinkedList<String> fileNamesList = listPrivateQueue.poll();
			for (String fileName : fileNamesList) {
				try {
					StsFile fileObj = new StsFile(fileName);
					if (!fileObj.getEnvSet().isEmpty() && fileObj.isCorrectFormat()) {
						StsDataSingleton.getInstance().putStsFileToTSEnvMap(fileObj);
					} else {
						if (fileObj.getEnvSet().isEmpty()) {
							StsDataSingleton.getInstance().deleteFileCouldntBeAddedToMap(fileName, null);
						} else {
							StsDataSingleton.getInstance().deleteFileCouldntBeAddedToMap(fileName, null);
						}
					}
				} catch (Throwable e) {
					// A failure on one name deletes that file, and the loop continues with the
					// next name in the same list.
					StsDataSingleton.getInstance().deleteFileCouldntBeAddedToMap(fileName, e);
				}
			}
		}
	}
	
	/**
	 * A swap happens only when the private queue is empty, so entries left in it are processed
	 * before newer ones. New additions meanwhile go to the queue that is now main.
	 */
	private void switchQueues() {
		if (strPrivateQueue.isEmpty() && !strMainQueue.isEmpty()) {
			ConcurrentLinkedQueue<String> tempQueue = strPrivateQueue;
			strPrivateQueue = strMainQueue;
			strMainQueue = tempQueue;
		}
		if (listPrivateQueue.isEmpty() && !listMainQueue.isEmpty()) {
			ConcurrentLinkedQueue<LinkedList<String>> tempQueue = listPrivateQueue;
			listPrivateQueue = listMainQueue;
			listMainQueue = tempQueue;
		}
	}

}
