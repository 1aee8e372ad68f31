/*
 * Runs the task once and asks for termination only after a successful run.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.storage.agent.tasks.objects.BasicTaskObject;

public abstract class SingleExecutionTask extends RegularTask {

	public SingleExecutionTask(
			TaskKey taskKey, 
			String taskGroup, 
			String taskType,
			long executionsInterval, 
			BasicTaskObject taskObject){
		super(taskKey, taskGroup, taskType, executionsInterval, taskObject);
	}

	public final void execute(){
		super.execute();
		// A failed run returns before terminateAfterExecution(), so the task is not terminated and
		// its failure state stays available.
		if (getLastRunFailureException() !=null)
			return;
		
		terminateAfterExecution();
	}

}
