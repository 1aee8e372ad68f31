/*
 * Base for periodic jobs: run() times each doWork() call and adds it to a running total and count,
 * which getMaintenanceInfo() turns into an average. Each task logs through a logger named by its
 * key's text.
 */
package com.sydalia.db.collector.shared.mt.scheduler;

import com.sydalia.db.collector.shared.logger.LogWizard;
import com.sydalia.db.collector.shared.util.MaintenanceAPI;
import com.sydalia.shared.util.thin.InterfaceThinLogger;

public abstract class BasicTask implements Runnable, MaintenanceAPI  {
	public InterfaceThinLogger logger;
	private TaskKey taskKey;
	private long start, end;
	private long totalExecutionTime = 0;
	private long executionsCounter = 0;
	
	public BasicTask(TaskKey taskKey) {
		this.taskKey = taskKey;
		// A null key throws NullPointerException here, since the key's text names the logger.
		this.logger = LogWizard.getLogger( getTaskey().toString());
	}
	
	public TaskKey getTaskey() {
		return taskKey;
	}
	
	public void run() {
		try {
			start = System.currentTimeMillis();
			doWork();
			end = System.currentTimeMillis();
			totalExecutionTime += (end-start);
			executionsCounter ++;
		}
		catch(Throwable t) {
			logger.severe(t, getTaskey() + " failes during execution");
		}
	}
	
	public abstract void doWork();
	
	
	public String getMaintenanceInfo() {
		long averageSampleTime ;
		
		// The average is zero before any successful run; otherwise integer division truncates,
		// e.g. 1000 ms over 3 runs reports 333.
		if( executionsCounter == 0) {
			averageSampleTime = 0;
		} else {
			averageSampleTime = totalExecutionTime/executionsCounter;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("Execution Average Sampling Time is ");
		sb.append(averageSampleTime);
		sb.append(" miliseconds");
		sb.append("\n");	
		
		return sb.toString();
	}
}
