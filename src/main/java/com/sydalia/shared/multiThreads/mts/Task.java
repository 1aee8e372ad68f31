package com.sydalia.shared.multiThreads.mts;

import EDU.oswego.cs.dl.util.concurrent.Puttable;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.Iterator;
import java.util.List;

/**
 * Tasks represent individual computations that can be scheduled by MTS.
 * 
 */
public abstract class Task implements Runnable
{
    // life cycle states for a Task
    public static final String INITIALIZING       = "INITIALIZING";
    /**
     * Lifecycle values are compared by reference (see isSleeping), so only these constants may be
     * passed to setLifeCycle.
     */
    public static final String AT_SCHEDULE_CHANNEL= "AT_SCHEDULE_CHANNEL";
    public static final String AT_SLEEPING_QUEUE  = "AT_SLEEPING_QUEUE";
    public static final String AT_GROUP_REGULATOR = "AT_GROUP_REGULATOR";
    public static final String AT_EXECUTION_CHANNEL="AT_EXECUTION_CHANNEL";
    public static final String RUN                = "RUN";
    public static final String TERMINATED         = "TERMINATED";

    // execution reasons for a task
    public static final String NORMAL    = "NORMAL";
    public static final String RESAMPLE  = "RESAMPLE";

    // the default task name (if no name is specified)
    public static final String DEFAULT_TASK_NAME = "DEFAULT_Task_Name";

    // Special values
    public  static final long INFINITE_TIME = Long.MAX_VALUE;

    // Used for counting and naming tasks
    public static int taskCounter  = 0;

    // Logger that is uniform for the product
    private static LogServices rlogger=LogWizard.getLoggerLocal("com.sydalia.shared.multiThreads.mts", "IN", "INBA", true);

    /** The TaskContext associated with this Task */
    private TaskContext context = new TaskContextImplementor();

    /** The group code associated with the task */
    private String groupCode;

    /** The unique key identifying this task */
    private Object taskKey;

    /** The TaskTimeKey associated with every Task in the sleepingQueue */
    private TaskTimeKey taskTimeKey;

    /** The (non-unique) task name... */
    private String taskName;

    /** The Resample flag */
    private boolean resampleFlag;

    /** The Terminate flag - only a terminate directive if in execution */
    protected boolean terminateFlag;

    /** The current life cycle state */
    protected String lifeCycle;

    /** The schedule reason */
    protected String scheduleReason;

    /** What to put when finished execution */
    private Puttable schedulingChannel;

    /** The listeners to call when updating lifecycle */
    private List<?> listeners;

    /** Get a next count */
    private static synchronized int getNextTaskCounter() {

        // No user error checking...
        return(taskCounter++);
    }


    /************************************************************/
    /************************************************************/
    /**
     * This is the abstract class for defining Tasks. 
     * A Task is a long running, non-high performance activity. 
     * It performs autonomous processing on the information that is passed
     * to it during creation.
     *
     * Every task must define an execute() method which may run for a long time
     * (declared as abstract here) and must provide nextScheduleTime()
     * which specifies when the task will run again.  
     */
    public Task() {this("DEFAULT_Task_Name" + getNextTaskCounter());}

    /** Allow specifying a task name. The name should be non-unique (tasks
        with the same name are still different)
    */
    public Task(String aTaskName) {
        // The name becomes the worker thread's name while the task runs.
        this.taskName = aTaskName;
    }

    /** Perform all necessary task-specific clean-up here */
    void terminate() {
        setLifeCycle(TERMINATED);

        // After this, getTaskKey, getTaskTimeKey and listeners are null; listener notification
        // above happens first so listeners still get the key.
        this.taskKey = null;
        this.taskTimeKey = null;
        this.listeners = null;
        this.schedulingChannel = null;

    }

    /** Calculate and store the next scheduled time for this task */
    TaskTimeKey updateNextScheduleTime() {
        // A terminated task has no key; callers must not assume a non-null return.
        if (taskTimeKey == null) return null; // happens for a terminated task

        // Calculate the daemon's next scheduled time
        long nextTime = Long.MAX_VALUE;

        try {
            // Any failure of user code leaves nextTime at Long.MAX_VALUE, so the task sleeps until
            // a command wakes it.
            nextTime = nextScheduleTime();  
        } catch (Throwable t) {
            // cannot calculate...
            rlogger.log(2, "2050850", t);  
            // the task stays asleep forever
        }

        // If a large number, the task goes to sleep forever, 
        // but will remain in the sleepingQueue and can be woken up.
        taskTimeKey.update(nextTime); 

        // Set the time to the max of the requested time and current time
        // in order to avoid looping when the scheduled time is in the past.
        long nowTime = MTSManager.getTime(); 
        // Clamping a past time to now: a time 500 ms ago becomes now, so the task still sorts by
        // its real due order but delta is 0, never negative.
        if (taskTimeKey.isScheduleTimePassed(nowTime)) nextTime = nowTime;

        // Store the time in the key
        taskTimeKey.update(nextTime);
        return taskTimeKey;
    }

    /** Access the stored time in the TaskTimeKey */
    protected long getNextScheduleTime() {
        // A terminated task reports no due time.
        if (taskTimeKey == null) return Long.MAX_VALUE;
        return taskTimeKey.getScheduleTime();
    } 


    /** User defined method to calculate the NEXT scheduled time 
        obtained from the MTSManager... If a large number, 
        the task goes to sleep forever, unless woken up.
    */
    public abstract long nextScheduleTime();

    /************************************************************/
    // updateNextScheduleTime() should be called before using
    // the following statements.

    /** Access this task's TaskTimeKey */
    TaskTimeKey getTaskTimeKey() {
        return taskTimeKey;
    }

    /** Access this task's TaskKey */
    Object getTaskKey() { return taskKey; }

    /** Access this task's taskName */
    protected String getTaskName() { return taskName; }

    /** Whether this task is currently in the sleepingQueue */
    boolean isSleeping() { 
        // Reference comparison; works because lifecycle is only set from the constants above.
        return (lifeCycle == AT_SLEEPING_QUEUE); 
    }


    /************************************************************/
    /** Run the user-defined task as a complete job...
    implements Runnable  */
    public final void run () {
        // Set an informational thread name
        String oldThreadName = Thread.currentThread().getName();
        // The worker thread's name is borrowed for the run and restored at the end, so pool
        // threads keep their own names.
        Thread.currentThread().setName(this.getTaskName());
        setLifeCycle(RUN);
        

        try {
            // Throwable is caught so a failing task neither kills the pool thread nor misses its
            // return to the scheduler.
            execute();
        } catch (Throwable t) {  
            // catch anything (Error, exception, throwable...) 
            // to prevent a thread killing and to keep the channel going
            rlogger.log(2, "2050851", t);
        }


        // Return the Task to the Scheduling Channel
        // Note: clear the interrupted flag so not to throw an interrupted 
        // exception.
        // The flag should be clear anyway after a channel take, but
        // may be set in some cases.
        setLifeCycle(AT_SCHEDULE_CHANNEL);
        try { 
            // A leftover interrupt flag would make put throw and the task would never be returned,
            // so it is cleared first.
            Thread.interrupted();
            // If the put is interrupted the task is silently lost: it is never rescheduled.
            schedulingChannel.put(this);
        } 
        catch (InterruptedException e) {
        }
        
        // Return the old thread name.
        Thread.currentThread().setName(oldThreadName);
    }

    /** User defined task: perform a job; 
        accesses the context for contextual information
        (terminate flag, schedule reason)
    */
    public abstract void execute();


    // ******* Utilities/Hooks for MTS: (package privileges)
    // They may be needed to modify different states if a Task at a certain
    // MTS Channel. Cleaner solution may be necessary


    /** set the state of this task to terminate after execution */
    void setTerminateFlag(boolean flag) { 
        this.terminateFlag = flag;
    }

    /** set the state of this task to resample after execution */
    void setResampleFlag(boolean flag) { 
        this.resampleFlag = flag;
    }

    /** Set the group code */
    void setGroupCode(String newCode) {
        groupCode =newCode;
    }

    /** Set the schedulingChannel */
    void setSchedulingChannel(Puttable channel) {
        this.schedulingChannel = channel;
    }

    /** Set the listeners */
    void setListeners(List<?> list) {
        this.listeners = list;
    }

    /** Set the taskTimeKey */
    void setTaskTimeKey(TaskTimeKey newKey) {
        taskTimeKey = newKey;
    }

    /** Set the taskKey */
    void setTaskKey(Object newKey) {
        taskKey = newKey;
    }

    /** Set the life cycle state and notify listeners */
    void setLifeCycle(String newState) {
        lifeCycle = newState;
        if (listeners == null) return;
        
        Iterator<?> iter = listeners.iterator();
        while (iter.hasNext()) {
            MTSListener listener = (MTSListener) iter.next();
            // Listeners run synchronously on whichever thread changes the state (scheduler or
            // worker).
            listener.notifyLifeCycle(taskKey, this, newState);
        }
    }


    /** Set the schedule reason */
    void setScheduleReason(String newReason) {
        scheduleReason = newReason;
    }

    /************************************************************/
    // The following two methods should not be used locally 
    // by the tasks itself only by the MTS thread taking 
    // the tasks from the cheduling channel.

    /** Access the context of this task at execution */
    protected TaskContext getContext() {
        return context;
    }

    /* Accessible only by MTS */

    /** Access the group code associated with this Task */
    String getGroupCode () { return groupCode; }

    /** Get the resapmle flag */
    boolean getResampleFlag () { return resampleFlag; }


    /************************************************************/

    /** Specify that the returned task should be terminated rather
        than re-scheduled. This method may be called by the user during
        the task's computation.
    */
    protected void terminateAfterExecution() {
        // Only a flag; the task finishes this run and is terminated when it returns to the
        // scheduler.
        this.setTerminateFlag(true);
    }

    /**
     * The TaskContextImplementor:
     * A member class which implements the TaskContext interface.
     */
    class TaskContextImplementor implements TaskContext 
    {
        /** @see TaskContext */ 
        public String getScheduleReason()  { 
            return scheduleReason; 
        }

        /** @see TaskContext */
        public boolean getTerminateFlag()  { 
            return terminateFlag; 
        }

        /** @see TaskContext */
        public String getLifeCycle() { 
            return lifeCycle; 
        }
    }
}
