package com.sydalia.shared.multiThreads.mts;

/**
Class that represents commands that are sent (using the added command method) to the Scheduler in order to make some operations on the clock. 
The scheduler will use the command code in order to find out which command it is and preform it over the task that is reference below. 
 */
class Command {
	
	// Codes of available commands
	public static final String ADD_TASK = "ADD_TASK";
	/**
	 * Command codes are compared as strings, so a new code must match exactly what the scheduler
	 * checks for.
	 */
	public static final String TERMINATE = "TERMINATE";
	public static final String RESAMPLE = "RESAMPLE";
	public static final String RESCHEDULE = "RESCHEDULE";
	public static final String PAUSE = "PAUSE";
	public static final String RESUME = "RESUME";
	public static final String SHUTDOWN = "SHUTDOWN";
	
	// The command code
	private String commandCode;
	
	// Reference to the task the command is to perform the action over
	private Task task;
	
	// Reference to the task key of the task the command is to perform the action over
	private Object taskKey;
	
   /**
   	Constricts a new Command object without a task
   	@param commandCodeParam The code of the command
   */
    Command(String commandCodeParam) {
	// Task and task key stay null here, so only codes that need no task, such as SHUTDOWN, should
	// use this constructor.
	commandCode = commandCodeParam;
    }
    
   /**
   	Constricts a new Command object
   	@param commandCodeParam The code of the command
   	@param taskParam Reference to the task the the command will perform the action over
   	@param taskKeyParam The key of that task
   */
    Command(String commandCodeParam, Task taskParam, Object taskKeyParam) {
	// The key is carried separately from the task so the scheduler can find the entry in the
	// shared task map.
	commandCode = commandCodeParam;
	task = taskParam;
	taskKey = taskKeyParam;
    }
    
   /**
   	The command's command code.
   	@return This command's command code */
    String getCommandCode() {
  	return commandCode;
    }
    
   /**
   	The reference to the task the the command will perform the action over.
   	@return The reference to the task. */
    Task getTask() {
  		return task;
    }
    
   /**
   	The reference to the task key of the task the the command will perform the action over.
   	@return The reference to the task key. */
    Object getTaskKey() {
  		return taskKey;
    }
}
