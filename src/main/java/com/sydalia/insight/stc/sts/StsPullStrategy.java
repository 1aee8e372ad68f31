package com.sydalia.insight.stc.sts;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;

import java.io.File;

/**
 * responsible to decide if STC should pull data from remote servers to local processor_file folder.
 * the goal of this class is that In each iteration STC would be able to tell
 * if it is ok and reasonable to pull data and at the current time or if there is a danger of out of memory
 */
public class StsPullStrategy {

	private long minFreeMemory;
	private int maxFilesFolderSize;
	private String reasonWhyNot;

	public StsPullStrategy() {
		minFreeMemory = Env.get("stc.sts-min-free-raw-memory-in-bytes", EnvDefaults.STS_MIN_FREE_MEMORY_IN_BYTES); //20Kb is default
		maxFilesFolderSize = Env.get("stc.sts-max-files-in-processor-files-folder", EnvDefaults.STS_MAX_FILES_IN_PROCESSOR_FILES_FOLDER); //2K is default
		reasonWhyNot = "";
	}

	/**
	 * decides if it is reasonable to pull data from collectors now or not.
	 * first will check if there are enough free memory in RAM.
	 * second will check if the consolidation layer map is not too big and if there is no huge processor_files folder
	 * @return true - if it is ok to pull data, false - otherwise
	 */
	public boolean decide() {
		reasonWhyNot = "";
		Runtime runtime = Runtime.getRuntime();
		// The free memory is the headroom up to maxMemory, not just freeMemory, because the heap
		// can still grow.
		long usedMemory = runtime.totalMemory() - runtime.freeMemory();
		long freeMemory = runtime.maxMemory()
				- usedMemory;
		File filesFolder = new File(StsDataSingleton.getInstance().filesFolderPath);
		int CLMapSize = StsDataSingleton.getInstance().getStsDataMap().size();
		// Every limit must hold; the reasons are tested in the order memory, map size, folder
		// size.
		if ((freeMemory > minFreeMemory) && (filesFolder.list() != null) && 
				(filesFolder.list().length <= maxFilesFolderSize) && 
				(CLMapSize < ConsolidationLayer.maxNumTSToCorrInRecover)) {
			return true;
		} else{
			if (freeMemory <= minFreeMemory) {
				reasonWhyNot = "Won't pull data from collectors due to not enough Free Memory (RAM), free memory: " +
				freeMemory;
			}
			else if (CLMapSize >= ConsolidationLayer.maxNumTSToCorrInRecover){
				reasonWhyNot = "Won't pull data from collectors due to too much data in consolidation layer map ( " +
				CLMapSize + " timeslices in consolidation layer map)";
			}
			else{
				reasonWhyNot = "Won't pull data from collectors due to too many files in folder (more than " +
				maxFilesFolderSize + " files in folder)";
			}
			return false;
		}
	}

	public String getReasonWhyNot(){
		return reasonWhyNot;
	}

	/**
	 * checks if there are enough free memory in RAM
	 * @return true - if there are enough memory
	 */
	public boolean isEnoghMemory() {
		Runtime runtime = Runtime.getRuntime();
		long usedMemory = runtime.totalMemory() - runtime.freeMemory();
		long freeMemory = runtime.maxMemory()
				- usedMemory;
		if (freeMemory > minFreeMemory) {
			return true;
		} else {
			return false;
		}
	}

}
