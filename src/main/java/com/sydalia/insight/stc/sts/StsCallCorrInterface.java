/*
 * Base for runnable correlation tasks. Each task holds a sorted queue of timeslice and environment
 * items that a subclass processes in run(), and tasks compare by the first timeslice in their
 * queues.
 */
package com.sydalia.insight.stc.sts;

import java.util.SortedSet;

public abstract class StsCallCorrInterface implements Runnable,Comparable<StsCallCorrInterface>
{
	protected SortedSet<TimeSliceAndEnvironmentData> tsEnvQ;
	
	
    public StsCallCorrInterface(SortedSet<TimeSliceAndEnvironmentData> tsEnvQ)
    {
    	super();
        
    	this.tsEnvQ = tsEnvQ;
    }
    
    public SortedSet<TimeSliceAndEnvironmentData> getTsAndEnvQ()
    {
    	return tsEnvQ;
    }
    
    // Orders by the earliest timeslice of each queue
    public int compareTo(StsCallCorrInterface other)
    {
    	long otherTs = other.getTsAndEnvQ().first().getTimeSlice();
    	long myTs = tsEnvQ.first().getTimeSlice();
    	// For example, first timeslices of 100 here and 160 in the other task give -60, so this
    	// task sorts first.
    	return ((int) (myTs-otherTs));
    }

}
