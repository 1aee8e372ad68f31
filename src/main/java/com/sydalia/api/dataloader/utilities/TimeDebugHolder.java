/*
 * Accumulates timing for one named class. Each start call counts an execution and stamps the time,
 * and each end call adds the elapsed milliseconds and counts a finish. Only one start time is
 * kept, so overlapping calls measure from the latest start. Every update sets the changed flag,
 * which callers clear through setChanged.
 */
package com.sydalia.api.dataloader.utilities;

public class TimeDebugHolder
{
    private long totalService;
    private long startTime;
    private long executions;
    private long finishedExecutions;
    private String className;
    private boolean changed = true;

    public TimeDebugHolder(String classNameIn)
    {
        this.className = classNameIn;
        startTime = 0;
        totalService = 0;
        executions = 0;
        finishedExecutions = 0;
    }

    public void setServiceStart()
    {
        startTime = System.currentTimeMillis();
        executions++;
        changed = true;
    }

    public void setServiceEnd()
    {
        // Example: a start at 1000 and an end at 1250 add 250 ms.
        totalService = totalService + (System.currentTimeMillis() - startTime);
        finishedExecutions++;
        changed = true;
    }

    public long getServiceTime()
    {
        return totalService;
    }

    public double getAverageServiceTime()
    {
        if(finishedExecutions == 0)
        {
            return 0.0d;
        }
        else
        {
            // Widening to double before dividing keeps the fraction: 250 ms over 2 finishes gives
            // 125.0, and 251 ms gives 125.5.
            double average = this.totalService;
            return (average / finishedExecutions);
        }
    }
    public long getExecutions()
    {
        return this.executions;
    }

    public long getUnfinishedExecutions()
    {
        return (this.executions - this.finishedExecutions);
    }

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean val)
    {
        changed = val;
    }

    public String toString()
    {
        return (this.className + " average service time: " + getAverageServiceTime() + " executions: " + getExecutions() + " unfinished executions: " + getUnfinishedExecutions() + " overall service time: " + getServiceTime());
    }
}
