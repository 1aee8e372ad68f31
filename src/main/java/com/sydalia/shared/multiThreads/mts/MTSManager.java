package com.sydalia.shared.multiThreads.mts;

import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.Takable;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.time.I3Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**

Multiple Threads Scheduling (MTS)

	The MTSManager enables to run and manage several tasks in the same time 
	according to tasks times and limitation of tasks amount that is running at the same time. 
	
<p>Two execution modes of MTS:
	<ul type=square>
	<li>Live - for live application, like inform/alerts.</li>
	<li>junit - for developers junits.</li>
	</ul>
<p>The execution mode can be set through the runMode field:
	<ul type=square>
	<li>MTSManager.runMode = MTSManager.LIVE_MODE;</li>
	<li>or MTSManager.runMode = MTSManager.JUNIT_MODE;</li>
	</ul>
*/
public class MTSManager implements MTSServices {
	
	// junit sleep time
	public static long JUnitSleepTime = 0;
	
	// run mode options
	public static final int LIVE_MODE = 1;
	/**
	 * JUNIT_MODE makes every public operation sleep JUnitSleepTime after queueing its command and
	 * forces the local machine clock.
	 */
	public static final int JUNIT_MODE = 2;

	// run mode setting - LIVE is the default
	public static int runMode = LIVE_MODE;
	
	// MTS Logger
	protected static LogServices rlogger = LogWizard.getLoggerLocal("com.sydalia.shared.multiThreads.mts","IN", "INBA",true);
	
	/**
	Class that wraps a new object that implements the ClockService interface and be able to return a ClockService object.
	*/
	static class LocalMachineClock implements ClockService {
		public long getTime() {
			// Used in JUnit mode, or when the I3 time source is not wanted.
			return System.currentTimeMillis();
		}
	}
	
	/**
	Class that wraps a new object that implements the ClockService interface and be able to return a ClockService object.
	Uses I3Time to get the time.
	*/
	static class I3CommonClock implements ClockService {
		public long getTime() {			
			long returnTime;
			try {
				// If I3Time fails, the local machine time is used and the failure is only logged,
				// so getTime always returns a value.
				returnTime =  I3Time.getTime();
			} catch (Exception e) {
				returnTime = System.currentTimeMillis();
				rlogger.log(1, "2050716", e);
			}
			return returnTime;
		}
	}
	
	// Clock responsible for getTime method
	private static ClockService clock;
	
	// Map of all current tasks
	private Map<Object, Task> tasksMap;
	
	// Queue on which all the Task instances that need scheduling will be putted
	private Channel schedulingChannel;
	
	// Task instances scheduling daemon module 
	private SchedulingManager schedulingManager;
	
	// Regulation module
	private RegulationServices regulationManager;
	
	// Tread pool
	private ThreadPoolManager threadPoolManager;
	
	// Collection of MTSListener instances  
	private List<MTSListener> listeners;
	
    /**
    Constricts a new MTSManager object (use i3 common time)
    @param maxThreadsNum The threads pool size
    */
    public MTSManager(int maxThreadsNum) {
    	this(maxThreadsNum, true);
    }
    
    /**
     Constricts a new MTSManager object
     @param maxThreadsNum The threads pool size
     @param useI3CommonTimeFlag a flag that indicate whether to use I3Time
     */
     public MTSManager(int maxThreadsNum, boolean useI3CommonTimeFlag) {
     	// In JUnit mode the local clock is always chosen, whatever the flag says, so tests do not
     	// depend on I3Time.
     	this(maxThreadsNum, (useI3CommonTimeFlag && (runMode != JUNIT_MODE))?(new I3CommonClock()) : (new LocalMachineClock()));
     }
    
   /**
   	Constricts a new MTSManager object without running
   	@param maxThreadsNum The threads pool size
   	@param clockParam the clock used as time source
   */
    public MTSManager(int maxThreadsNum, ClockService clockParam) {
    	
    	// The clock is static, so building a second manager replaces the time source for every
    	// manager and every caller of getTime.
    	if (rlogger.finerActive())
			rlogger.finer("2050700: MTS Manager constructor started...");
    	
		// set time service
    	clock = clockParam;
    	
		// instantiate the schedulingChannel instance
		this.schedulingChannel = new LinkedQueue();
		
		// instantiate the tasksMap instance 
		tasksMap = Collections.synchronizedMap(new HashMap<Object, Task>());
		
		// instantiate the cycle listeners collection 
		listeners = Collections.synchronizedList(new ArrayList<MTSListener>());
		
		// Create Thread pool instance
		threadPoolManager = new ThreadPoolManager(maxThreadsNum);
		
		// Create regulation instance
		regulationManager = new RegulationManager(threadPoolManager.getExecutor());
				
		// instantiate the SchedulingManager instance
		schedulingManager = new SchedulingManager(schedulingChannel, regulationManager, tasksMap);
		
		if (rlogger.finerActive())
			rlogger.finer("2050701: MTS module created with pool size " + maxThreadsNum);
    }
    
    /**
     * Replaces the static clock for all managers at once, without rebuilding any of them.
     */
    static void setClock(ClockService clockParam) {
        clock = clockParam;    
    }
    
    /**
	Gets the channel on which all the Task instances that need scheduling will be putted.<br>
	The scheduler must use that channel to get Tasks that need Scheduling.
	@return The schedulingChannel object */
	Takable getSchedulingChannel() {
		// Exposed only as Takable, so the consumer can read from the channel but not put into it.
		return schedulingChannel;
    }

    /**
    Gets the time of the clock.
    @return a long integer that represents the Clock's time, or 0 if no clock is set.  
    */
    public static long getTime() {
		// Before any manager has been built, time reads as 0 instead of throwing.
		if (clock == null) {
		    return 0;
		}
		return clock.getTime();
    }
    
    /**
    Add a group with a specified group code to the clock.
    @param groupCode The group code which will be used to identify the group in the clock
    @throws IllegalGroupOperationException The method will throw an IllegalGroupOperationException
    	if group code already exists on the clock.
    */
    public synchronized void addGroup(String groupCode, int maxThreadsNum) throws IllegalGroupOperationException {
	
	// Add group to regulation module
	regulationManager.addGroup(groupCode, maxThreadsNum);
	
	if (rlogger.finerActive())
		rlogger.finer("2050702: Group " + groupCode + " added");
	// In JUnit mode each operation sleeps after queueing its work so the scheduler thread can
	// catch up before the test checks anything; with JUnitSleepTime at 0 the sleep does nothing.
	if (runMode == JUNIT_MODE)
	    try {
		Thread.sleep(JUnitSleepTime);
	    } catch (InterruptedException e) {
		System.err.println("JUnit sleep interrupted");
	    }
    }
    
    /**
    Add a task with a specified task key to the clock with the default group code.<br>
    The IllegalGroupOperationException of the group-aware variant is not expected here
    because the default group code always exists; if it occurs it is only logged (internal 2050703).
    @param taskKey The task key which will be used to identify the task in the clock
    @param task A reference to the task object to add 
    @throws IllegalMTSOperationException The method will throw an IllegalMTSOperationException
    	if a task with the specified task key already exists in the clock.
    	
    */
    public synchronized void addTask(Object taskKey, Task task) throws IllegalMTSOperationException {
    	// DEFAULT_GROUP is always added by the RegulationManager constructor, so a group error
    	// here is only logged and the method returns normally.
    	try {
			addTask(taskKey, task, RegulationManager.DEFAULT_GROUP);
		} catch (IllegalGroupOperationException e) {
			rlogger.log(1, "2050703", e);
		}
    }
    
    /**
    Add a task with a specified task key to the clock with a specific group code.
    @param taskKey The task key which will be used to identify the task in the clock
    @param task A reference to the task object to add 
    @param groupCode Thd group code that this task belongs to
    @throws IllegalGroupOperationException The method will throw an IllegalGroupOperationException
    	if group code doesn't exist on the clock.
    @throws IllegalMTSOperationException The method will throw an IllegalMTSOperationException
    	if a task with the specified task key already exists in the clock.
    */
    public synchronized void addTask(Object taskKey, Task task, String groupCode) throws IllegalGroupOperationException, IllegalMTSOperationException {
		
		// first check group code
		if (regulationManager.isGroupExists(groupCode) == false) {
		    // The group is checked before the key, so a task with a bad group and a duplicate key
		    // reports the group error.
		    throw new IllegalGroupOperationException("Group with code " + groupCode + " doesn't exist");
		}
	// The key is checked and stored under this method's lock, so a concurrent addTask with the
	// same key cannot slip in.
	if (tasksMap.containsKey(taskKey))
	    throw new IllegalMTSOperationException("Task with key " + taskKey + " already exist");
	
	// The task goes into the map before it is wired and before its ADD_TASK command is queued, so
	// terminate or pause on its key can succeed at once; those later commands are queued after
	// ADD_TASK.
	tasksMap.put(taskKey, task);
	task.setTaskKey(taskKey);
	task.setGroupCode(groupCode);
	task.setSchedulingChannel(this.schedulingChannel);
	task.setListeners(listeners);
	
	// Each add gets a fresh TaskTimeKey, so a task object never brings over time state from an
	// earlier registration.
	TaskTimeKey timeKey = new TaskTimeKey();
	task.setTaskTimeKey(timeKey);
	// The life cycle starts as INITIALIZING; the scheduler's ADD_TASK handling moves it on from
	// here.
	task.setLifeCycle("INITIALIZING");
	// create the new command
	Command command = new Command(Command.ADD_TASK, task, taskKey);
	
	// add the command to the scheduling manager
	schedulingManager.addCommand(command);
	if (rlogger.finerActive())
	rlogger.finer("2050706: New Task " + task.getTaskKey() + " (" + task.getTaskName() + ") added");
	if (runMode == JUNIT_MODE)
		try {
			// give the scheduler time to process the request
			Thread.sleep(JUnitSleepTime);
		} catch (InterruptedException e) {
			System.err.println("JUnit sleep interrupted");
			}
    }
        
    /**
    Shutdown the clock.
    Shuts down the thread pool and sends a shutdown command to the scheduler.
    */
    public synchronized void shutdown() {
	
	// first shutdown thread pool manager
	threadPoolManager.shutDown();
	
	// create the new command to shutdown MTS
	Command command = new Command(Command.SHUTDOWN);
	
	// add the command to the scheduling manager
	schedulingManager.addCommand(command);
	if (runMode == JUNIT_MODE)
	    try {
		// give the scheduler time to process the request
		Thread.sleep(JUnitSleepTime);
	    } catch (InterruptedException e) {
		System.err.println("JUnit sleep interrupted");
	    }
		
	if (rlogger.finerActive())
			rlogger.finer("2050707: SHUTDOWN performed");
    }
    
    /**
    Terminate a task from the clock.
    @param taskKey the task key which is correspond to the task
    @throws IllegalMTSOperationException The method will throw an IllegalMTSOperationException
    	if task with the specified task key doesn't exists in the clock.
    */
    public synchronized void terminate(Object taskKey) throws IllegalMTSOperationException {
	
	// get the task by its task key. if task doesn't exist - throw exception.
	Task task = tasksMap.get(taskKey);
	// The task is only looked up, not removed; removing it from the map is left to whoever handles
	// the TERMINATE command.
	if (task == null) 
	    throw new IllegalMTSOperationException("terminate: Task with " + taskKey + " key not exists");
	
	// create the new command
	Command command = new Command(Command.TERMINATE, task, taskKey);
	
	// add the command to the scheduling manager
	schedulingManager.addCommand(command);
	if (runMode == JUNIT_MODE)
	    try {
		// give the scheduler time to process the request
		Thread.sleep(JUnitSleepTime);
	    } catch (InterruptedException e) {
		System.err.println("JUnit sleep interrupted");
	    }
		
	if (rlogger.finerActive())
		rlogger.finer("2050709: Task " + task.getTaskKey() + " (" + task.getTaskName() + ") terminate requested");
    }

   /**
   Terminates all existing tasks in the clock.
    */
    public synchronized void terminateAll() {
		// Commands are collected first and sent afterwards, so scheduler work never runs while the
		// key set is being iterated.
		ArrayList<Command> terminateCommands = new ArrayList<Command>();
		Command command = null;
		Task task;
	
		// iterate over the tasksMap and add terminate commands for every task.
		synchronized (tasksMap) {
		Set<Object> keys = tasksMap.keySet();
		Iterator<Object> iter = keys.iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			// The map lock is held while iterating, so re-reading the map gives the task
			// for each key.
			task = tasksMap.get(key);
			command = new Command(Command.TERMINATE, task, key);
			terminateCommands.add(command);
		}
		}
		// send the commands to the SchedulingManager
		Iterator<Command> commandsIter = terminateCommands.iterator();
		while (commandsIter.hasNext()) {
			Command oneCommand = commandsIter.next();
			schedulingManager.addCommand(oneCommand);
		}
		if (runMode == JUNIT_MODE)
			try {
				// give the scheduler time to process the request
				Thread.sleep(JUnitSleepTime);
			} catch (InterruptedException e) {
				System.err.println("JUnit sleep interrupted");
			}
		if (rlogger.finerActive())
			rlogger.finer("2050710: All tasks terminate requested");
    }
    
    /**
    Reschedule a task (schedule it again to ru its task).
    @param taskKey the task key which is correspond to the task
    @throws IllegalMTSOperationException The method will throw an IllegalMTSOperationException
    	if task with the specified task key doesn't exists in the clock.
    */
    public synchronized void reschedule(Object taskKey) throws IllegalMTSOperationException {
	
	// get the task by its task key. if task doesn't exist - throw exception.
	Task task = tasksMap.get(taskKey);
	if (task == null)
	    throw new IllegalMTSOperationException("reschedule: Task with " + taskKey + " key not exists");
	
	// create the new command
	Command command = new Command(Command.RESCHEDULE, task, taskKey);
	
	// add the command to the scheduling manager
	schedulingManager.addCommand(command);
	if (runMode == JUNIT_MODE)
	    try {
		// give the scheduler time to process the request
		Thread.sleep(JUnitSleepTime);
	    } catch (InterruptedException e) {
		System.err.println("JUnit sleep interrupted");
	    }
	if (rlogger.finerActive())
	    rlogger.finer("2050711: Task " + task.getTaskKey() + " (" + task.getTaskName() + ") reschedule requested");
    }

    /**
    Resample a task.
    @param taskKey the task key which is correspond to the task
	@throws IllegalMTSOperationException The method will throw an IllegalMTSOperationException
    	if task with the specified task key doesn't exists in the clock.
    */
    public synchronized void resample(Object taskKey) throws IllegalMTSOperationException {
	
	// get the task by its task key. if task doesn't exist - throw exception.
	Task task = tasksMap.get(taskKey);
	if (task == null)
	    throw new IllegalMTSOperationException("resample: Task with " + taskKey + " key does not exist");
	
	// create the new command
	Command command = new Command(Command.RESAMPLE, task, taskKey);
	
	// add the command to the scheduling manager
	schedulingManager.addCommand(command);
	if (runMode == JUNIT_MODE)
	    try {
		// give the scheduler time to process the request
		Thread.sleep(JUnitSleepTime);
	    } catch (InterruptedException e) {
		System.err.println("JUnit sleep interrupted");
	    }
	if (rlogger.finerActive())
	    rlogger.finer("2050712: Task " + task.getTaskKey() + " (" + task.getTaskName() + ") resample requested");
    }

    /**
    Pause a task.
    @param taskKey the task key which is correspond to the task
    @throws IllegalMTSOperationException The method will throw an IllegalMTSOperationException
    	if task with the specified task key doesn't exists in the clock.
    */
    public synchronized void pause(Object taskKey) throws IllegalMTSOperationException {
	
	// get the task by its task key. if task doesn't exist - throw exception.
	Task task = tasksMap.get(taskKey);
	if (task == null) 
	    throw new IllegalMTSOperationException("pause: Task with " + taskKey + " key does not exists");
	
	// create the new command
	Command command = new Command(Command.PAUSE, task, taskKey);
	// add the command to the scheduling manager
	schedulingManager.addCommand(command);
	if (runMode == JUNIT_MODE)
	    try {
		// give the scheduler time to process the request
		Thread.sleep(JUnitSleepTime);
	    } catch (InterruptedException e) {
		System.err.println("JUnit sleep interrupted");
	    }
	// This reuses log code 2050712, the same code used by resample and resume.
	if (rlogger.finerActive())
	    rlogger.finer("2050712: Task " + task.getTaskKey() + " (" + task.getTaskName() + ") pause requested");
    }
    
    /**
    Resume a task (paused by a previous pause command).
    @param taskKey the task key which is correspond to the task
    @throws IllegalMTSOperationException The method will throw an IllegalMTSOperationException
    	if task with the specified task key doesn't exists in the clock.
    */
    public synchronized void resume(Object taskKey) throws IllegalMTSOperationException {
	
	// get the task by its task key. if task doesn't exist - throw exception.
	Task task = tasksMap.get(taskKey);
	if (task == null)
	    throw new IllegalMTSOperationException("resume: Task with " + taskKey + " key does not exists");
	
	// create the new command
	Command command = new Command(Command.RESUME, task, taskKey);
	// add the command to the scheduling manager
	schedulingManager.addCommand(command);
	if (runMode == JUNIT_MODE)
	    try {
		// give the scheduler time to process the request
		Thread.sleep(JUnitSleepTime);
	    } catch (InterruptedException e) {
		System.err.println("JUnit sleep interrupted");
	    }		
	if (rlogger.finerActive())
	    rlogger.finer("2050712: Task " + task.getTaskKey() + " (" + task.getTaskName() + ") resume requested");
    }
    
    /**
    Pauses all existing tasks in the clock.
    */
    public synchronized void pauseAll() {
	
	// Built like terminateAll: the commands are gathered first and then queued in key-set order.
	ArrayList<Command> pauseCommands = new ArrayList<Command>();
	Command command = null;
	Task task;
	
	// iterate over the tasksMap and add pause commands for every task.
	synchronized (tasksMap) {
	Set<Object> keys = tasksMap.keySet();
	Iterator<Object> iter = keys.iterator();
	while (iter.hasNext()) {
	    Object key = iter.next();
	    task = tasksMap.get(key);
	    command = new Command(Command.PAUSE, task, key);
	    pauseCommands.add(command);
	}
	}
	// send the commands to the SchedulingManager
	Iterator<Command> commandsIter = pauseCommands.iterator();
	while (commandsIter.hasNext()) {
	    Command oneCommand = commandsIter.next();
	    schedulingManager.addCommand(oneCommand);
}
	if (runMode == JUNIT_MODE)
	    try {
		// give the scheduler time to process the request
		Thread.sleep(JUnitSleepTime);
	    } catch (InterruptedException e) {
		System.err.println("JUnit sleep interrupted");
	    }		
	if (rlogger.finerActive())
	    rlogger.finer("2050710: All tasks pause requested");
    }

    /**
	Resume all existing tasks in the clock.
    */ 
    public synchronized void resumeAll() {
	
	// Built like terminateAll: the commands are gathered first and then queued in key-set order.
	ArrayList<Command> resumeCommands = new ArrayList<Command>();
	Command command = null;
	Task task;
	
	// iterate over the tasksMap and add resume commands for every task.
	synchronized (tasksMap) {
	Set<Object> keys = tasksMap.keySet();
	Iterator<Object> iter = keys.iterator();
	while (iter.hasNext()) {
	    Object key = iter.next();
	    task = tasksMap.get(key);
	    command = new Command(Command.RESUME, task, key);
	    resumeCommands.add(command);
	}
	}
	// send the commands to the SchedulingManager
	Iterator<Command> commandsIter = resumeCommands.iterator();
	while (commandsIter.hasNext()) {
	    Command oneCommand = commandsIter.next();
	    schedulingManager.addCommand(oneCommand);
	}
	if (runMode == JUNIT_MODE)
	    try {
		// give the scheduler time to process the request
		Thread.sleep(JUnitSleepTime);
	    } catch (InterruptedException e) {
		System.err.println("JUnit sleep interrupted");
	    }		
	if (rlogger.finerActive())
	    rlogger.finer("2050710: All tasks resume requested");
    }

    /**
    Add a Cycle listener to the scheduling manager.
    The Cycle listener will then be then notified when a task's cycles change.
    @param listener The MTSListener to add
    */
    public synchronized void addMTSListener(MTSListener listener) {
    	// The listener list is the same object handed to every task in addTask, so a listener
    	// added later is seen by tasks already added.
    	listeners.add(listener);
		// If finer logging is on, a null listener makes listener.toString() throw, after the null
		// has already been added to the list.
		if (rlogger.finerActive())
			rlogger.finer("2050713: New listener " + (listener.toString()) + " added");
		if (runMode == JUNIT_MODE)
			try {
				// give the scheduler time to process the request
				Thread.sleep(JUnitSleepTime);
			} catch (InterruptedException e) {
				System.err.println("JUnit sleep interrupted");
			}
	}
    
    /**
    Remove a Cycle listener from the scheduling manager.
    The Cycle listener will no longer be notified when a task's cycles change.
    */
    public synchronized void removeMTSListener(MTSListener listener) {
		// The listener is found by equals, so only the first equal entry is removed and duplicates
		// stay.
		int index = listeners.indexOf(listener);
		if (index == -1) 
		    return;	
		MTSListener removed = listeners.remove(index);
		if (rlogger.finerActive()) {
			// After the index check the removed element is null only if a null listener had been
			// added.
			if (removed != null)
				rlogger.finer("2050714: Listener " + removed.toString() + " removed");
			else
				rlogger.finer("2050715: Listener does not exists");
		}
		if (runMode == JUNIT_MODE)
			try {
				// give the scheduler time to process the request
				Thread.sleep(JUnitSleepTime);
			} catch (InterruptedException e) {
				System.err.println("JUnit sleep interrupted");
			}
	}

    /**
    Gets a description of the MTS module.
    @return the module description
    */
    public String getAbout() {
    	return "Inform/Alerts - Inform Point - MTS Version 2.10 - Update time 12/07/2006 - Since Inform/Alerts 8.0";
    }
} // end of class
