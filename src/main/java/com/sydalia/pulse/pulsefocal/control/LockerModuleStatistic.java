package com.sydalia.pulse.pulsefocal.control;

//-----------------------------------------------------------------------------------------------------------------------------------

/**
 * <p>
 * Title: PortalSpeed Focal point - Control - LockStatistic </p>
 * <p>
 * Description: This class store locker positive permits and negative permits for the specific locker module.
 * </p>
 */

public class LockerModuleStatistic
    {

    private String moduleName;
    private long freePermits;
    private long busyPermits;
    private long acquiredLockCounter; // total locks counter ( get lock using the acquire method)
    private long totalWaitTime; // total wait time for acquiring permits
    private long maxWaitTime; // the max wait time of a single latch
    private long acquireLockFailCounter; // number of failed lock acquisitions

    // Getters
    public String getModuleName()
        {
        return this.moduleName;
        }

    public long getFreePermits()
        {
        return this.freePermits;
        }

    public long getBusyPermits()
        {
        return this.busyPermits;
        }

    public long getAcquiredLockCounter()
        {
        return this.acquiredLockCounter;
        }

    public long getTotalWaitTime()
        {
        return this.totalWaitTime;
        }

    public long getMaxWaitTime()
        {
        return this.maxWaitTime;
        }

    public long getAcquireLockFailCounter()
        {
        return this.acquireLockFailCounter;
        }

    /**
     * Integer mean wait over all calls to setStatistics, including failed ones; zero before any
     * call, e.g. 250 total over 3 calls gives 83.
     */
    public long getAvarageTime()
        {
        if (this.acquiredLockCounter == 0)
            { return 0; }
        return this.totalWaitTime / this.acquiredLockCounter;
        }

    public LockerModuleStatistic(String name)
        {
        this.moduleName = name;
        this.freePermits = 0;
        this.busyPermits = 0;
        this.totalWaitTime = 0;
        this.maxWaitTime = 0;
        this.acquiredLockCounter = 0;
        this.acquireLockFailCounter = 0;
        }

    /**
     * Every call counts as an acquisition, even when isAcquireLockFailed is true. A permit of zero
     * or less is counted as busy; wait time is endTime minus startTime in the callers' units.
     */
    public void setStatistics(long permit, long startTime, long endTime, boolean isAcquireLockFailed)
        {
        this.acquiredLockCounter++;
        if (permit <= 0)
            this.busyPermits++;
        else
            this.freePermits++;
        long waitTime = endTime - startTime;
        this.totalWaitTime += waitTime;
        if (waitTime > this.maxWaitTime)
            this.maxWaitTime = waitTime;
        if (isAcquireLockFailed)
            this.acquireLockFailCounter++;
        }
    }

//-----------------------------------------------------------------------------------------------------------------------------------
