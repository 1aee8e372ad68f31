/*
 * Holds one time interval with its length. totalTime starts as end minus start but can be
 * overwritten with an allocated share, and either interval setter resets it to end minus start.
 */
package com.sydalia.insight.tac;

public class CaaTimes implements Comparable {
	private double startTime=0;
	private double endTime=0;
	private double totalTime=0;
	
	public CaaTimes(){
		this.startTime = 0;
		this.endTime = 0;
	}
	
	public CaaTimes(double startTime, double endTime){
		this.startTime = startTime;
		this.endTime = endTime;
		this.totalTime = endTime - startTime;
	}
	
	public double getStartTime(){
		return startTime;
	}
	
	public double getEndTime(){
		return endTime;
	}
	
	public double getTotalTime(){
		return totalTime;
	}
	
	public void setStartTime(double startTime){
		this.startTime = startTime;
		this.totalTime = this.endTime - this.startTime;
	}
	
	public void setEndTime(double endTime){
		this.endTime = endTime;
		this.totalTime = this.endTime - this.startTime;
	}
	
	public void setTotalTime(double totalTime){
		this.totalTime = totalTime;
	}

	// Overlapping intervals are considered equal
	public int compareTo(Object o) {
		// Intervals that overlap or touch compare equal ([1,3] and [3,5] give 0). The ordering is
		// therefore consistent only among disjoint intervals, which is why merged lists keep it
		// usable for sorting and binary search.
		CaaTimes caaTimes = (CaaTimes)o;
		if (this.startTime > caaTimes.getEndTime())
			return 1;
		if (this.endTime < caaTimes.getStartTime())
			return -1;
		return 0;
	}
	
}
