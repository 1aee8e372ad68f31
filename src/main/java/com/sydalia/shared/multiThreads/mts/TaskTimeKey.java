package com.sydalia.shared.multiThreads.mts;

/**
 * TaskTimeKey is a key that is unique for a specific Task and
 * specific a scheduled execution time. Tasks are ordered in a tree-map 
 * according to their TaskTimeKeys
 * 
 */
public class TaskTimeKey implements Comparable<Object> 
{
    /** A counter to make the keys unique */
    private static long counter = 0;

    /** Serial number that orders keys with equal schedule times */
    private long serial = 0;

    /** The scheduled execution time for the task */
    private long scheduleTime = 0;

    /** Whether this task is currenctly paused */
    private boolean isPaused = false;

    void update(long scheduleTime) {
        // The static counter is not synchronized, so serials are only distinct when updates come
        // from one thread.
        this.serial = counter++;
        this.scheduleTime = scheduleTime;
    }

    /** Get the schedule time for this TaskTimeKey */
    public long getScheduleTime() { 
        // A paused key reports Long.MAX_VALUE, so nothing computed from its time makes it due.
        if (isPaused) return Long.MAX_VALUE;
        return scheduleTime; 
    }

    /** Get the serial counter for this TaskTimeKey */
    long getSerial() { return serial; }

    /** Get paused state */
    boolean getPausedState() { return isPaused; }

    /** Return true if the scheduled time is less or equal to the passed time */
    boolean isScheduleTimePassed(long currentTime) {
        return (getScheduleTime() <= currentTime);
    }

    /***************************************************************/
    // Methods to control pause/resume, not meant to be generally used.
    /** Update the paused status of this key */
    void setPausedState(boolean paused) {
        this.isPaused=paused;
    }
    /***************************************************************/


    /** Hash code is calculated according to the serial counter in this class 
        Use compareTo() instead of equals 
    */
    public int hashCode() {
        // Hash uses the serial, which changes on every update; a key must not stay in a hash
        // collection across update.
        return (int) this.getSerial();
    }


    /** Keys are equal only if they are the same object. Use compareTo() instead
    */
    public boolean equals(Object other) {
        boolean rc = false;
        if (other == this) rc = true;
        return rc;
    }
    
    
    /** Compare two key according to their scheduled execution time. 
     *  If the schduled execution time is equal then use the serial counter.
     *  Paused keys are larger to keep them alwys last in the sorted list.
     */
    public int compareTo(Object other) {

        // Two paused keys are ordered by their serial counters, so a TreeMap holds each of them
        // in the sleeping queue.
        if (isPaused) {
            if (((TaskTimeKey)other).isPaused) {
                long otherPausedSerial = ((TaskTimeKey)other).getSerial();
                if      (serial > otherPausedSerial) { return 1; }
                else if (serial < otherPausedSerial) { return -1; }
                else                                 { return 0; }
            } else {
                return 1;
            } 
        } 
        // At this point, current key is not paused

        long otherScheduleTime = ((TaskTimeKey)other).getScheduleTime();
        int retValue;

        // Same scheduled execution time
        if (scheduleTime == otherScheduleTime) {

            // Compare the counters
            long otherSerial = ((TaskTimeKey)other).getSerial();
            // Later updates get larger serials, so equal times keep insertion order: first updated
            // runs first.
            if      (serial > otherSerial) { retValue = 1; }
            else if (serial < otherSerial) { retValue =-1; }
            else                           { retValue = 0; }

        // Different schedule time, then just compare those.
        } else if (scheduleTime > otherScheduleTime) {
            retValue = 1;
        } else {
            retValue =-1;
        }

        return retValue;
    }

}
