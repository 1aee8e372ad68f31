package com.sydalia.shared.multiThreads.mts;

/**
 * The TaskContext interface encapsulates information about
 * a Task that changes over time.  (If that information does not
 * change, it is probably more appropriately stored inside the task.)
 * 
 */
public interface TaskContext 
{
    /** @returns true iff the task has been flagged for termination.
    */
    public boolean getTerminateFlag();

    /** @returns the scheduleReason as a String
    */
    public String getScheduleReason();

    /** @returns the lifeCycle as a String
    */
    public String getLifeCycle();

}
