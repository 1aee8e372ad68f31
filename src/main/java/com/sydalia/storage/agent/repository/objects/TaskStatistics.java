/*
 * Accumulates, for one task type, how many times it ran and the total time it took, keeping two
 * sets of totals: one that resetStatistics clears and one that runs from startup. Durations are
 * kept as milliseconds and formatted as clock text on read.
 */
package com.sydalia.storage.agent.repository.objects;

import com.sydalia.storage.agent.util.Util;

public class TaskStatistics {

	private String taskType;
	private int executionsCount = 0;
	private int executionsCountSinceStartup = 0;
	private long duration = 0;
	private long durationSinceStartup = 0;
	
	public TaskStatistics(String taskType) {
		this.taskType = taskType;
	}
	
	public String getTaskType(){
		return taskType;
	}
	
	public String getDuration(){
		// Formats the resettable total through Util as clock text.
		return Util.getClockFormatFromMiliseconds(duration);
	}
	
	public String getDurationSinceStartup(){
		return Util.getClockFormatFromMiliseconds(durationSinceStartup);
	}
	
	public long getExecutionsCount(){
		return executionsCount;
	}
	
	public long getExecutionsCountSinceStartup(){
		return executionsCountSinceStartup;
	}
	
	/**
	 * Adds one run and its milliseconds to both sets of totals.
	 */
	public void addExecution(long duration){
		executionsCount++;
		executionsCountSinceStartup++;
		this.duration += duration;
		durationSinceStartup += duration;
	}
	
	/**
	 * Clears only the resettable pair; the since-startup totals keep growing.
	 */
	public void resetStatistics(){
		executionsCount = 0;
		duration = 0;
	}
}
