/*
 * Accumulator for one tech on one app tier of an environment. It holds response-time, duration and
 * execution counters, plus four-slot completed and active SLA arrays that the add methods sum into
 * element by element. toString prints the main counters, one per line.
 */
package com.sydalia.insight.stc;

import java.util.HashMap;

class ResponseNode 
{		
	String apptierId;
	String techId;
	long[] completedSla;
	long[] activeSla;
	String envId;
	double responseTimeSum;
	double completedResponseTimeSum;
	double completedDuration;
	double longestDuration;
	double completedDurationInTimeslice;
	long executionsSum;
	long activeExecutionsSum;
	long staleExecutionsSum;
	long completedActiveExecutionsSum;
	long completedStaleExecutionsSum;
	
	//this metric should include all the active requests in a queue 
	//and therefore must include only active requests and must contain cumulative information that contribute to the total average active duration
	long activeExecutionsForAvgSum;
	double activeDurationForAvgSum;
	
	@Override
	public String toString()
	{
		String s = new String("ResponseNode:"+System.getProperty("line.separator"));
		s+= " apptierId=" + this.apptierId + System.getProperty("line.separator");
		s+= " techId=" + this.techId + System.getProperty("line.separator");
		s+= " responseTimeSum=" + String.valueOf(this.responseTimeSum) + System.getProperty("line.separator");
		s+= " executionsSum=" + String.valueOf(this.executionsSum) + System.getProperty("line.separator");
		// Only the four SLA slots the constructor allocates are printed; the array is null only if
		// it has been reassigned.
		if(this.completedSla == null)
			s+= " sla=null" + System.getProperty("line.separator");
		else
			s+= " sla=" + String.valueOf(this.completedSla[0]) + "^" + String.valueOf(completedSla[1]) + "^"+ String.valueOf(completedSla[2])+ "^" + String.valueOf(completedSla[3]) + System.getProperty("line.separator");
		s+= " isRoot=" + String.valueOf(this.isRoot) + System.getProperty("line.separator");
		
		return s;
	}
	
	long webErrors = 0;
	HashMap instances;
	boolean isRoot = false;
	String frontTechType;
	long timeSlice;
	
	/**
	 * Both SLA arrays start as four zeros, so the add methods can accumulate into them straight
	 * away.
	 */
	ResponseNode(String techId, String apptierId, String envId,long timeSlice)
	{
		this.techId = techId;
		this.apptierId = apptierId;
		this.envId = envId;
		this.completedSla = new long[4];
		this.activeSla = new long[4];
		this.instances = new HashMap();
	}
	
	//-----------------------------------------------------------------------------
	public void addCompletedSla(long[] anSla)
	{
		// Adds slot by slot: an input longer than four elements throws
		// ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining slots unchanged.
		// Example: {1,0,2,0} added to {3,3,3,3} gives {4,3,5,3}.
		for (int i=0; i < anSla.length; i++)
			completedSla[i] += anSla[i];
	}
	
	//-----------------------------------------------------------------------------
	public void addActiveSla(long[] anSla)
	{
		// Same element-wise summing as addCompletedSla, applied to the active SLA array.
		for (int i=0; i < anSla.length; i++)
			activeSla[i] += anSla[i];
	}
}
