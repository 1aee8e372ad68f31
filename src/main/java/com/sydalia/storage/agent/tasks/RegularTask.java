/*
 * Base class for the agent's scheduled tasks. Subclasses supply the work in executeTask(), and
 * execute() wraps each run: a success clears the stored failure and bumps the run counter, while a
 * failure stores the exception, posts an operator message through IVPController and logs a warning
 * instead of rethrowing. nextScheduleTime() then uses that state to pick the next run time, by
 * default the next multiple of the execution interval. The constructor zeroes the start and end
 * timestamps; callers set them through the setters.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.multiThreads.mts.TaskContext;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.ivp.IVPController;
import com.sydalia.storage.agent.ivp.IVPInfoMessage;
import com.sydalia.storage.agent.ivp.IVPMessage;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.tasks.objects.BasicTaskObject;
import com.sydalia.storage.agent.util.Util;

import java.sql.Date;

public abstract class RegularTask extends Task {

	public static final String MAINTENANCE_TASK_GROUP = "Maintenance";
	public static final String INSTANCES_TASK_GROUP = "Instances";
	public static final String FILES_TASK_GROUP = "Files";
	public static final String INVENTORY_TASK_GROUP = "Inventory";
	public static final String DISCOVERY_TASK_GROUP = "Discovery";
	public static final String MAPPING_TASK_GROUP = "Mapping-";
	public static final String ARRAY_CONFIGURATION_TASK_GROUP = "Array-Configaration-";
	public static final String ARRAY_STATISTICS_TASK_GROUP = "Array-Statistics-";

	public static final String MAINTENANCE_TASK_TYPE = "Maintenance";
	public static final String INVENTORY_TASK_TYPE = "Inventory";
	public static final String DISCOVERY_TASK_TYPE = "Discovery";
	public static final String MAPPING_TASK_TYPE = "Mapping";
	public static final String ARRAY_CONFIGURATION_TASK_TYPE = "ArrayConfiguration";
	public static final String ARRAY_STATISTICS_TASK_TYPE = "ArrayStatistics";
	
	/**
	 * All intervals are in milliseconds and are compared against Util.getI3CurrenTime().
	 */
	public static final long INTERVAL_1_MINUTE   =     60*1*1000;
	public static final long INTERVAL_5_MINUTE   =  5*60*1*1000;
	public static final long INTERVAL_15_MINUTES = 15*60*1*1000;
	public static final long INTERVAL_30_MINUTES = 30*60*1*1000;
	public static final long INTERVAL_1_HOUR    =     60*60*1000;
	public static final long INTERVAL_6_HOURS    =6*60*60*1000;
	public static final long INTERVAL_12_HOURS   =12*60*60*1000;
	public static final long INTERVAL_24_HOURS   =24*60*60*1000;
	public static final long INTERVAL_3_DAYS   =   259500000L;
	public static final long INTERVAL_1_WEEK   =   7*24*60*60*1000;

	private TaskKey taskKey;
	private String taskGroup;
	private String taskType;
	private long executionsInterval;
	private BasicTaskObject taskObject;
	/**
	 * Null before any run and after each successful run; otherwise it holds the exception from the
	 * latest failed run, which subclasses read when choosing a retry time.
	 */
	private TaskRunningException lastRunFailureException;
	private long lastExecutionStart;
	private long lastExecutionEnd;
	/**
	 * Counts only successful runs, because execute() increments it after executeTask() returns
	 * normally.
	 */
	private int executionsCounter;

	public RegularTask(TaskKey taskKey, 
			String taskGroup, 
			String taskType,
			long executionsInterval, 
			BasicTaskObject taskObject){
		// The scheduler-level task name is the key's id string, so two keys whose TaskIds give the
		// same string also give the same name.
		super(taskKey.getTaskId().getTaskIdString());
		this.taskKey  = taskKey;
		this.taskGroup = taskGroup;
		this.taskType = taskType;
		this.executionsInterval = executionsInterval;
		this.taskObject = taskObject;
		lastRunFailureException = null;
		setLastExecutionStart(0);
		setLastExecutionEnd(0);
		executionsCounter=0;
	}

	public TaskKey getTaskKey(){
		return taskKey;
	}

	public String getTaskGroup(){
		return taskGroup;
	}

	public String getTaskType(){
		return taskType;
	}

	public long getExecutionsInterval() {
		return executionsInterval;
	}
	
	public BasicTaskObject getTaskObject(){
		return taskObject;
	}

	public TaskRunningException getLastRunFailureException(){
		return lastRunFailureException;
	}

	public Boolean isLastRunFailed(){
		return lastRunFailureException!=null;
	}

	public TaskContext getContext(){
		return super.getContext();
	}

	public String getLifeCycle(){
		TaskContext context=this.getContext();
		return context.getLifeCycle();
	}

	public long getLastExecutionStart() {
		return lastExecutionStart;
	}

	public void setLastExecutionStart(long lastExecutionStart) {
		this.lastExecutionStart = lastExecutionStart;
	}

	public long getLastExecutionEnd() {
		return lastExecutionEnd;
	}

	public void setLastExecutionEnd(long lastExecutionEnd) {
		this.lastExecutionEnd = lastExecutionEnd;
	}

	/**
	 * Zero before any run. If a new start has been set while the end still holds the previous
	 * run's time, the result is negative.
	 */
	public long getLastExecutionDuration() {
		return lastExecutionEnd-lastExecutionStart;
	}

	public int getExecutionsCounter() {
		return executionsCounter;
	}

	public abstract void executeTask()throws TaskRunningException;

	public void execute(){

		try{
			executeTask();
			// The earlier failure is cleared only here, after a normal return, so a single success
			// resets the failure state that nextScheduleTime overrides inspect.
			lastRunFailureException = null;
			executionsCounter++;
		} catch (TaskRunningException e){
			// The exception is swallowed here, so callers of execute() see no failure except
			// through isLastRunFailed() and getLastRunFailureException().
			lastRunFailureException = e;
			// operator can see that something is wrong.
			IVPMessage ivpMessage = new IVPInfoMessage(
					"com.sydalia.storage.agent.tasks.BasicTask", 
					null, 
					"Task "+getTaskKey()+" failed.",
					"DEFAULT_OBJECT_TYPE", 
					e, 
					true);
			IVPController.getInstance().insertHookedIVPMessage(ivpMessage);
			// developers can see the task failure in the log.
			LogServices logger = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.TasksManager);
			logger.warning("7990021", "Task execution failed. Task key %s task group %s task type %s. Exception: %s.", new Object[]{taskKey,taskGroup,taskType, e.getMessage()});
		}
		
	}

	/**
	 * default implementation.
	 * Each regular task will be scheduled for its next related normal interval.
	 * non-regular tasks shall override this method.
	 */
	public long nextScheduleTime(){
		return getNextScheduledTimeByInterval();
	}

	/**
	 * Returns the first multiple of the interval after the current time. For example, with a
	 * 300000 ms interval and a current time of 1000000, the quotient is 3 and the result is
	 * 1200000. A current time of exactly 900000 also yields 1200000. The division needs a nonzero
	 * interval.
	 */
	protected long getNextScheduledTimeByInterval() {
		
		// Long.MAX_VALUE marks a task that is never rescheduled, and returning it early also keeps
		// the multiplication below from running with that interval.
		if (executionsInterval==Long.MAX_VALUE){
			return Long.MAX_VALUE;
		}
		
		long iterationsNumber=Util.getI3CurrenTime()/executionsInterval;
		return executionsInterval*(iterationsNumber + 1);
	}

	public  String toString (){
		StringBuffer buffer = new StringBuffer();
		buffer.append("Task[ "+taskKey.toString());
		// java.sql.Date.toString prints only the year, month and day, so the time of day is not
		// shown.
		buffer.append(" lastExecutionStart = ").append(new Date(getLastExecutionStart()).toString());
		buffer.append(" lastExecutionEnd = ").append(new Date(getLastExecutionEnd()).toString());
		// Integer division truncates, so a 119999 ms run prints as 1 minute.
		buffer.append(" lastExecutionDuration = ").append(getLastExecutionDuration()/1000/60).append(" minutes");
		buffer.append(" ]");
		return buffer.toString();
	}

}
