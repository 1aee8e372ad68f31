package com.sydalia.javaperf.lib.aggregator;

import java.io.Serializable;

/**
 * Data structure for a target method called within a context interval, i.e. a 
 * method task.  It saves the amount of time spent within the target method
 * within the context interval (cats_time) and the amount of time spent in
 * the target method over a given threshold within the context interval
 * (longrt_time).
 */
public class ActiveInvocation implements Serializable
{
    private static final long serialVersionUID = -7113066848327129474L;

    String type;
    long cats_time;
    long longrt_time;


    public ActiveInvocation(String type)
    {
        this.type = type;
    }

    /**
     * Aggregate the data for a target method to add the amount of time spent
     * in the method and the time spent over a threshold within the context 
     * interval boundaries
     * @param eventTime - the start of the target method in microseconds since Java 
     * epoch.  It is needed to calculate the portion of method time that falls within
     * a given context interval.
     * @param startTime - start time of the context interval in microseconds since Java epoch
     * @param endTime - end time of the target method in microseconds since Java epoch
     * @param threshold - target method response time threshold
     */
    public void aggregate(long eventTime, long startTime, long endTime, long threshold)
    {
        // Clips the method start to the interval start, so time before the interval is not
        // counted. Example: event 100, interval start 150, end 200 gives 50.
        long eventAggIntervalStartTime = Math.max(eventTime, startTime);
        
        // A method ending at or before the clipped start adds nothing.
        if (endTime > eventAggIntervalStartTime)
            cats_time += (endTime - eventAggIntervalStartTime);
        
        // The threshold test uses the full response time, but only the clipped time is added.
        // Example: event 100, start 150, end 200, threshold 80: 100 > 80, so 50 is added.
        if(endTime - eventTime > threshold)
        	longrt_time += (endTime - eventAggIntervalStartTime);
    }

    public void setCATSTime(long catsTime)
    {
        cats_time = catsTime;
    }
    public void setLongRTTime(long rtTime)
    {
        longrt_time = rtTime;
    }

    public String getType()
    {
        return type;
    }
    public long getCATSTime()
    {
        return cats_time;
    }
    public long getLongRTTime()
    {
        return longrt_time;
    }

    
    public String toString()
    {
        StringBuffer resultSbf = new StringBuffer("Active Invocation data. ");
        resultSbf.append("Type: ").append(type);
        resultSbf.append(" cats_time: ").append(cats_time);
        resultSbf.append(" longrt_time: ").append(longrt_time);
        
        return resultSbf.toString();
    }

}
