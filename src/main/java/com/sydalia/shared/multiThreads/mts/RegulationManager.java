package com.sydalia.shared.multiThreads.mts;

import EDU.oswego.cs.dl.util.concurrent.Executor;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * General description - 
 * This class implement RegulationServices interface.<br>
 * The class manages a list of GroupRegulator object (an inner class) - one per MTS group.<br>
 * Regulation manager's responsibility is to route executeTask and returnTask to the relevant GroupRegulator.
 * 
 * <p>IMPORTANT -<br>Default group exists in regulation manager always.<br>
 * The static member DEFAULT_GROUP contains the default group code.
 */

public class RegulationManager implements RegulationServices {

    /**
     * Group codes share one namespace with this value, so a caller's addGroup with this code
     * always fails.
     */
    public static final String DEFAULT_GROUP = "$DEFAULT_GROUP";
    /**
     * A limit of -1 means no cap; any value below -1 is stored as -1.
     */
    public static final int UNLIMITED = -1;

    // junit sleep time
    public static long JUnitSleepTime = 0;

    // run mode options
    public static final int LIVE_MODE = 1;
    public static final int JUNIT_MODE = 2;

    // run mode setting - LIVE is the default
    public static int runMode = LIVE_MODE;

    // MTS Logger
    protected static LogServices rlogger = LogWizard.getLoggerLocal("com.sydalia.shared.multiThreads.mts", "IN", "INBA", true);

    protected Executor executor;
    private Map<String, GroupRegulator> groupRegulators;

    /**
	 * Contracts RegulationManager object with specified executorParam.
	 * <br>Adds default group with UNLIMITED threads to manage.
	 */
    public RegulationManager(Executor executorParam) {
	executor = executorParam;
	groupRegulators = Collections.synchronizedMap(new HashMap<String, GroupRegulator>());
	// The map is new and empty here, so adding the default group cannot fail; the catch only
	// satisfies the checked exception.
	try {
	    // Add Default group
	    addGroup(DEFAULT_GROUP, UNLIMITED);
	} catch (IllegalGroupOperationException e) {
	    rlogger.log(1, "2050750", e);
	}
	if (rlogger.finerActive()) {
	    rlogger.finer("2050751: Regulation module created");
	}
    }

	/**
	 * Adds new group with specified groupCode and threadsLimit parameters.
	 * <br>Adds new GroupRegulator object to the groupRegulators.
	 * @param groupCode code of new group
	 * @param threadsLimit number of threads to limit
	 * @throws IllegalGroupOperationException Exception is thrown when group with groupCode already exists.
	 */
    public void addGroup(String groupCode, int threadsLimit) throws IllegalGroupOperationException {

	// Check if group already exists
	if (isGroupExists(groupCode)) {
	    throw new IllegalGroupOperationException("Group with code " + groupCode + " already exists");
	}

	// Create new group regulator and add it to groupRegulators map
	GroupRegulator groupRegulator = new GroupRegulator(groupCode, threadsLimit);
	groupRegulators.put(groupCode, groupRegulator);
	if (rlogger.finerActive()) {
	    rlogger.finer("2050753: New group with code " + groupCode + " added. Threads limit = " + threadsLimit);
	}
    }
	/**
	 * Returns true iff groupCode is an existing group code.
	 */
    public boolean isGroupExists(String groupCode) {
	return groupRegulators.containsKey(groupCode);
    }

	/**
	 * Executes regularTask task for group groupCode - (urgent = false)
	 */
    public void executeTask(String groupCode, Task task) throws IllegalGroupOperationException {
	executeTask(groupCode, task, false);
    }

	/**
	 * Executes task for group groupCode; an urgent task is queued before waiting tasks
	 */
    public void executeTask(String groupCode, Task task, boolean urgent) throws IllegalGroupOperationException {
	
	// Find group regulator
	GroupRegulator groupRegulator = groupRegulators.get(groupCode);
	
	// Group doesn't exist!
	if (groupRegulator == null) {
	    throw new IllegalGroupOperationException("executeTask: Group with code " + groupCode + " does not exist");
	}
	groupRegulator.executeTask(task, urgent);
    }

	/**
	 * Return a task to the group (after the task execution)
	 */	
    public void returnTask(String groupCode) throws IllegalGroupOperationException {
	
	// Find group regulator
	GroupRegulator groupRegulator = groupRegulators.get(groupCode);
	
	// Group doesn't exist!
	if (groupRegulator == null) {
	    throw new IllegalGroupOperationException("returnTask: Group with code " + groupCode + " does not exist");
	}
	groupRegulator.returnTask();
    }

    /**
	 * GroupRegulator manages the specific group regulation limitations.
	 */
    public class GroupRegulator {

		private int threadsLimit = UNLIMITED; // Group's threads limit
		private String code; // Group code
		private int executingTasksCounter = 0; // Number of current executing tasks
		private LinkedList<Task> queue = new LinkedList<Task>(); // List of waiting tasks
	
		public GroupRegulator(String codeParam, int threadsLimitParam) {
		    // A limit of 0 is kept as 0: no task then runs directly and every task only waits in
		    // the queue.
		    if (threadsLimitParam < UNLIMITED) {
			threadsLimit = UNLIMITED;
		    } else {
			threadsLimit = threadsLimitParam;
		    }
		    code = codeParam;
		}
	
		public synchronized void executeTask(Task task, boolean urgent) {
	
		    // If group threads limit is exceeded, task will be queued and will be executed when some threads will be available
		    if ((threadsLimit != UNLIMITED) && (executingTasksCounter >= threadsLimit)) {
				if (urgent) {
				    queue.addFirst(task);
				} else {
				    queue.addLast(task);
				}
				if (rlogger.finerActive()) {
				    rlogger.finer("2050754: Group " + code + ": Task " + task.getTaskKey() + " (" + task.getTaskName() + ") is waiting");
				}
		    } else {
		    	putTask(task);
		    }
		    if (runMode == JUNIT_MODE) {
				try {
				    Thread.sleep(JUnitSleepTime);
				} catch (InterruptedException e) {
				    System.err.println("JUnit sleep interrupted");
				}
		    }
		}
	
		// Sends task to the Executor for execution
		private void putTask(Task task) {
		    try {
		    
			// Add the command to the executor channel for execution
			executor.execute(task);
			// The counter goes up only once execute succeeds, so a task that never started
			// takes no slot.
			executingTasksCounter++;
			if (rlogger.finerActive()) {
			    rlogger.finer("2050755: Group " + code + ": Task " + task.getTaskKey() + " (" + task.getTaskName() + ") is ready to execute");
			}
		    } catch (InterruptedException e) {
		    rlogger.log(1, "2050756", e);
		    }
		}
	
		public synchronized void returnTask() {
		    if (rlogger.finerActive()) {
		    	rlogger.finer("2050757: Group " + code + ": Task returned");
		    }
		    // If there are any tasks waiting for execution - put them in the executor for execution.
		    if (queue.isEmpty()) {
				// The count drops only when nothing waits; otherwise the returned slot passes
				// straight to the next queued task and the count stays the same.
				executingTasksCounter--;
				// A negative count means more returns than executions, such as a returnTask with
				// no matching executeTask.
				if (executingTasksCounter < 0) {// this should never happen!
				    rlogger.log(1, "2050758", new Object[]{code});
				}
		    } else {
				// Waiting tasks come out from the head, so urgent ones and then the oldest
				// normal ones go first.
				Task removed = queue.removeFirst();
				try {
				    executor.execute(removed);
				} catch (InterruptedException e) {
				    rlogger.log(1, "2050756", e);
				    queue.addFirst(removed);
				    executingTasksCounter--;
				}
		    }
		    if (runMode == JUNIT_MODE) {
				try {
				    Thread.sleep(JUnitSleepTime);
				} catch (InterruptedException e) {
				    System.err.println("JUnit sleep interrupted");
				}
		    }
		}
    }

} // End of RegulationManager
