package com.sydalia.shared.multiThreads.mts;

import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * A SchedulingManager manages the Scheduling Channel. It runs a SchedulingThread in
 * a loop which reads tasks from the Scheduling Channel and optionally executes
 * them. Each Task must be run repeatedly - it gives its next scheduled time of
 * execution as nextScheduleTime().
 * 
 */
public class SchedulingManager
{
    // Logger that is uniform for the product
    protected static LogServices rlogger=LogWizard.getLoggerLocal("com.sydalia.shared.multiThreads.mts", "IN", "INBA", true);

    /** The queue of all TaskTimeKeys whose tasks are now sleeping */
    private TreeMap<TaskTimeKey,Task> sleepingQueue = null;

    /** The Scheduling Channel */
    protected Channel schedulingChannel = null;

    /** The Regulation Manager */
    private RegulationServices regulationManager = null;

    /** The SchedulingDaemon which runs in a loop reading the SchedulingChannel */
    private SchedulingThread schedulingThread = null;

    /** A reference to the main Map of all tasks */
    private Map<?,?> tasksMap = null;

    public SchedulingThread getSchedulingThread() { return schedulingThread; }

    public TreeMap<TaskTimeKey,Task> getSleepingQueue() { return sleepingQueue; }


    /** Create a SchedulingManager
        Start the SchedulingDaemon,  
        Create sleepingQueue 
    */
    public SchedulingManager(Channel schedulingChannel, RegulationServices regulationManager, Map<?,?> tasksMap) 
    {
        this.schedulingChannel = schedulingChannel;
        this.regulationManager = regulationManager;
        this.tasksMap = tasksMap;
        
        sleepingQueue = new TreeMap<TaskTimeKey,Task>();
        schedulingThread = new SchedulingThread();
        schedulingThread.start();
        
        if(rlogger.finerActive()){
          rlogger.finer("2050800: Scheduling module created");
          rlogger.finer("2050801: Scheduling thread started");
        }
    }


    /** Handle the return of a task after execution.
        (Called from the SchedulingThread)
    */
    public void returnTask(Task task) {
        // Runs on the SchedulingThread, so the sleeping queue is only touched from one thread and
        // needs no locking.
        if(rlogger.finerActive()) rlogger.finer("2050802: Task " +task.getTaskKey()+"("+task.getTaskName()+") returned");
        // The group's slot is released first, whatever happens next, so a terminated or
        // rescheduled task still frees its place in the regulator.
        try { regulationManager.returnTask(task.getGroupCode()); }
        catch(IllegalGroupOperationException e)
        { 
            rlogger.log(1, "2050803", e); 
        }


        // Terminate wins over resample: a task flagged for both is removed, not run again.
        if (task.getContext().getTerminateFlag()) {
            terminateTask(task.getTaskKey()); // will log too
        } else if (task.getResampleFlag()) {
            // The flag is cleared before re-execution so one RESAMPLE command causes exactly one
            // extra run.
            task.setResampleFlag(false);
            executeTask(task, Task.RESAMPLE); // will log too
        } else {
            scheduleTask(task); // will log too
        }
    }

    /** Schedule (or sleep) a task.
        Used directly in the implementation of the Add/Reschedule commands.
        (Called from the SchedulingThread)
    */
    public void scheduleTask(Task task) {
        // The time must be recomputed before insertion, because the TreeMap orders by the key's
        // time and serial; changing them while the key is in the map would corrupt the ordering.
        task.updateNextScheduleTime();
        addToSleepingQueue(task);
        if(rlogger.finerActive()) rlogger.finer("2050804: Task " +task.getTaskKey()+"("+task.getTaskName()+") rescheduled");
    }

    /** Terminate a task 
        Used directly in the implementation of the Terminate command.
        (Called from the SchedulingThread)
    */
    public void terminateTask(Object taskKey) {
        // Removal from the shared tasks map makes the key unknown to later commands; a second
        // terminate for the same key finds null and only logs.
        Task task = (Task) tasksMap.remove(taskKey);
        if (task == null) {
            rlogger.log(2, "2050805", new Object[] {taskKey} );
            return;
        }
        if(rlogger.finerActive()) rlogger.finer("2050806: Task " +task.getTaskKey()+"("+task.getTaskName()+") terminated");

        // Clears the task's keys, listeners and channel, so a terminated task is never
        // rescheduled: updateNextScheduleTime returns null for it.
        task.terminate();
    }

    /** Remove a TaskTimeKey from the sleepingQueue if it exists there */
    public Task removeFromSleepingQueue(TaskTimeKey key) {
        // TaskTimeKey equality is identity, so the exact key object held by the task must be
        // passed; a key whose time or serial was changed after insertion may not be found.
        return sleepingQueue.remove(key);
    }

    /** Remove from the sleepingQueue and return the TaskTimeKey whose
        scheduled execution time is earliest, or null if sleepingQueue is empty */
    public Task removeNextTaskToExecute() {
        Object key = null;
        // firstKey throws on an empty map rather than returning null, hence the catch.
        try { key = sleepingQueue.firstKey(); }
        catch(NoSuchElementException e) { return null;  }
        return sleepingQueue.remove(key);
    }

    /** Return the scheduled execution time for the TaskTimeKey which
        has earliest. If empty, return infinity. */
    public long getNextScheduleTime() {
        TaskTimeKey key =  null;
        try { key = sleepingQueue.firstKey(); } 
        catch(NoSuchElementException e) { return Long.MAX_VALUE; }
        // Long.MAX_VALUE on empty makes the run loop wait without a time limit for the next
        // command or returned task.
        Task headTask = sleepingQueue.get(key);
        if (headTask == null) {
            rlogger.warning("-1", "The sleepingQueue is empty." , null);
            return Long.MAX_VALUE;
        }
        return headTask.getNextScheduleTime();
    }

    /** Add a Task to the sleepingQueue */
    public void addToSleepingQueue(Task task) {
        // Lifecycle is set before insertion so isSleeping() is already true for any command
        // handled after this.
        task.setLifeCycle(Task.AT_SLEEPING_QUEUE);
        sleepingQueue.put(task.getTaskTimeKey(),task);
    }


    /** Add a command to the Scheduling Channel */
    public void addCommand(Command newCommand) {
        // Can block the caller when the channel is bounded and full; an interrupt drops the
        // command after logging it.
        try {
            // blocks if channel limit is exceeded
            schedulingChannel.put(newCommand);
        } catch (InterruptedException e) {
            rlogger.log(2, "2050807", e);
        }
    }


    /** Execute a task: 
         - Get its group code
         - Set its execution reason
         - Send it to execution through the Regulation Manager and set its lifecycle
   (Called from the SchedulingThread)
    */
    public void executeTask(Task task, String executionReason) {
        // The group code selects the regulator group; RESAMPLE is passed as a boolean so the
        // regulator can treat resample runs differently.
        String groupCode = task.getGroupCode();
        task.setScheduleReason(executionReason);
        try {
            // Lifecycle is set before handing over, since the regulator may move the task on and
            // set a later state during the call.
            task.setLifeCycle(Task.AT_GROUP_REGULATOR);
            regulationManager.executeTask(groupCode, task,
                                          executionReason.equals(Task.RESAMPLE));
            if(rlogger.finerActive()) rlogger.finer("2050808: Task " +task.getTaskKey()+"("+task.getTaskName()+") sent to execution (" + task.getContext().getScheduleReason() +")");
        } catch (IllegalGroupOperationException e) {
            rlogger.log(1, "2050809", e);
        }
    }


    /**
     * The SchedulingThread:
     * Runs in a loop reading the Scheduling Channel and handles Commands and Tasks.
     * 
     */
    public class SchedulingThread extends Thread
    {
        /**
         * Run in a loop reading the Scheduling Channel and handling Commands and Tasks
         */
        public void run() {
            boolean done = false;
            while (!done) {
                try {

                    // Determine the maximum number of milliseconds to wait
                    // for the next scheduling.
                    long delta = getNextScheduleTime() - MTSManager.getTime();
                    // A head time already past gives a negative delta; clamping to 0 makes poll
                    // return at once and the task is run immediately.
                    if (delta < 0) delta=0;


                    // Wait for up to the time till the next scheduling.
                    // may throw an InterruptedException
                    Object taked = schedulingChannel.poll(delta);


                    // Handle the different cases:
                    // 1. Handle a timeout while waiting for input
                    if(taked == null) {
                        // Null from poll means the wait for the earliest sleeping task ran out, so
                        // that task is now due.
                        handleTakeTimeout();
                    } 
                    // 2. Handle a Command in the channel
                    else if (taked instanceof Command) {
                        // Only SHUTDOWN returns true; every other command keeps the loop running.
                        done = handleCommand((Command) taked);
                    }
                    // 3. Handle the return of an executed task
                    else if (taked instanceof Task) {
                        handleReturnedTask((Task) taked);
                    }

                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop continues; it does not stop the thread.
                    rlogger.log(1, "2050810", e);
                }
            }
        }



        /**
         * Handle a Command on the Scheduling Channel.
         * @return true only if the run loop should terminate
         */
        private boolean handleCommand(Command command) {

            // Codes are compared with ==, so only identical String instances (such as literals or
            // interned strings) match; an equal but separately built string is ignored.
            String commandCode = command.getCommandCode();

            // Shutdown: return true to break the run loop.
            if (commandCode == "SHUTDOWN") {
                return true;
            }

            else if (commandCode == "ADD_TASK") {
                scheduleTask(command.getTask()); // logs too

            }

            else if (commandCode == "TERMINATE") {
                Task theTask = command.getTask();
                Object taskKey = command.getTaskKey();
                // A sleeping task can be removed now; a running or queued task is only flagged and
                // is terminated when returnTask sees the flag.
                if (theTask.isSleeping()) {
                    removeFromSleepingQueue(theTask.getTaskTimeKey());
                    terminateTask(taskKey); // logs too
                } else {
                    theTask.setTerminateFlag(true);
                }
            }

            else if (commandCode == "RESCHEDULE") {
                Task theTask = command.getTask();
                // A task that is not sleeping is left alone; it gets a fresh schedule time anyway
                // when it returns.
                if (theTask.isSleeping()) {
                    removeFromSleepingQueue(theTask.getTaskTimeKey());
                    scheduleTask(theTask); // logs too
                }
            }

            else if (commandCode == "RESAMPLE") {
                Task theTask = command.getTask();
                // A task not sleeping is flagged instead, and returnTask runs it once more on
                // return.
                if (theTask.isSleeping()) {
                    removeFromSleepingQueue(theTask.getTaskTimeKey());
                    executeTask(theTask, Task.RESAMPLE); // logs too
                } else {
                    theTask.setResampleFlag(true);
                }
            }

            else if (commandCode == "PAUSE") {
                Task theTask = command.getTask();
                // A task terminated after this command was queued has no time key left to pause.
                if (theTask.getTaskTimeKey() == null) return false;
                boolean awakeTask = false;
                // A sleeping key must be taken out before its paused state changes, because
                // pausing changes its ordering in the TreeMap.
                if (theTask.isSleeping()) {
                    awakeTask = true;
                } 
                if (awakeTask) {
                    removeFromSleepingQueue(theTask.getTaskTimeKey());
                }
                // Paused keys sort after all unpaused ones and report Long.MAX_VALUE, so the task
                // never becomes due while paused.
                theTask.getTaskTimeKey().setPausedState(true);
                if (awakeTask) {
                    scheduleTask(theTask); // logs too
                }
            }

            else if (commandCode == "RESUME") {
                Task theTask = command.getTask();
                if (theTask.getTaskTimeKey() == null) return false;
                boolean awakeTask = false;
                // Same remove, change, reinsert order as PAUSE, for the same ordering reason.
                if (theTask.isSleeping()) {
                    awakeTask = true;
                } 
                if (awakeTask) {
                    removeFromSleepingQueue(theTask.getTaskTimeKey());
                }
                theTask.getTaskTimeKey().setPausedState(false);
                if (awakeTask) {
                    scheduleTask(theTask); // logs too
                }
            }

            return false;
        }



        /** handleTakeTimeout - 
            A take timeout occurred. It means that the time for executing the
            head of the sleepingQueue has passed...
        */
        private void handleTakeTimeout () {
            // When the queue is empty, nextTask is null and executeTask is still called with it
            // after logging.
            Task nextTask = removeNextTaskToExecute();
            if(nextTask == null) {
                rlogger.log(1, "2050811");
            }
            executeTask(nextTask, Task.NORMAL);
        }


        /** handleReturnedTask - 
            A Task has been returned after execution.
        */
        private void handleReturnedTask (Task returnedTask) {
            // Separate handler keeps returned-task handling on the scheduling thread, like
            // commands.
            returnTask(returnedTask);
        }
    }
}
