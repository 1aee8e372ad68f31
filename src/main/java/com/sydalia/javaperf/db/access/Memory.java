/*
 * Holds one time slice's memory and garbage-collection figures, namely total and free memory, the
 * minimum and maximum free memory, major and total collection counts and memory, and major
 * collection time, together with the slice's start and end times. Values come in through the
 * nine-argument constructor or the setters. They are read back through the getters or printed on
 * one line by toString.
 */
package com.sydalia.javaperf.db.access;

import java.io.Serializable;

public class Memory implements Serializable {

	/**
	 * Fixed serial version; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These figures are package-private, so other classes in this package can read and write them
	 * directly without the accessors.
	 */
	long totalMemory;
	long freeMemory;
	long freeMemoryMin;
	long freeMemoryMax;

	long majorGcCount;
	/**
	 * The only fractional figure; every other one is a long.
	 */
	double majorGcTime;
	long majorGcMemory;

	long totalGcCount;
	long totalGcMemory;
	/**
	 * Private, unlike the figures above, so only the slice setters change these two; neither
	 * constructor assigns them, so they stay 0 until set.
	 */
	private long sliceEndTime;
	private long sliceStartTime;

	/**
	 * Leaves every field at zero, for filling through the setters afterwards.
	 */
	public Memory() {
	}

	/**
	 * Arguments follow the field order above; the slice times are not among them.
	 */
	public Memory(long totalMemory, long freeMemory, long freeMemoryMin,
			long freeMemoryMax, long majorGcCount, double majorGcTime,
			long majorGcMemory, long totalGcCount, long totalGcMemory) {
		this.totalMemory = totalMemory;
		this.freeMemory = freeMemory;
		this.freeMemoryMin = freeMemoryMin;
		this.freeMemoryMax = freeMemoryMax;

		this.majorGcCount = majorGcCount;
		this.majorGcTime = majorGcTime;
		this.majorGcMemory = majorGcMemory;

		this.totalGcCount = totalGcCount;
		this.totalGcMemory = totalGcMemory;
	}

	public long getFreeMemory() {
		return freeMemory;
	}

	public void setFreeMemory(long freeMemory) {
		this.freeMemory = freeMemory;
	}

	public long getFreeMemoryMax() {
		return freeMemoryMax;
	}

	public void setFreeMemoryMax(long freeMemoryMax) {
		this.freeMemoryMax = freeMemoryMax;
	}

	public long getFreeMemoryMin() {
		return freeMemoryMin;
	}

	public void setFreeMemoryMin(long freeMemoryMin) {
		this.freeMemoryMin = freeMemoryMin;
	}

	public long getMajorGcCount() {
		return majorGcCount;
	}

	public void setMajorGcCount(long majorGcCount) {
		this.majorGcCount = majorGcCount;
	}

	public long getMajorGcMemory() {
		return majorGcMemory;
	}

	public void setMajorGcMemory(long majorGcMemory) {
		this.majorGcMemory = majorGcMemory;
	}

	public double getMajorGcTime() {
		return majorGcTime;
	}

	public void setMajorGcTime(double majorGcTime) {
		this.majorGcTime = majorGcTime;
	}

	public long getTotalGcCount() {
		return totalGcCount;
	}

	public void setTotalGcCount(long totalGcCount) {
		this.totalGcCount = totalGcCount;
	}

	public long getTotalGcMemory() {
		return totalGcMemory;
	}

	public void setTotalGcMemory(long totalGcMemory) {
		this.totalGcMemory = totalGcMemory;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	public void setTotalMemory(long totalMemory) {
		this.totalMemory = totalMemory;
	}

	public long getSliceStartTime() {
		return sliceStartTime;
	}

	public void setSliceStartTime(long sliceStartTime) {
		this.sliceStartTime = sliceStartTime;
	}

	public long getSliceEndTime() {
		return sliceEndTime;
	}

	public void setSliceEndTime(long sliceEndTime) {
		this.sliceEndTime = sliceEndTime;
	}

	@Override
	public String toString() {
		// Builds label:value pairs in a fixed order, slice times first; "Memory:" and "start:"
		// join with no space, so a fresh object prints as "Memory:start:0 end:0 totalMemory:0 …".
		StringBuffer result = new StringBuffer();
		result.append("Memory:");
		result.append("start:");
		result.append(this.sliceStartTime);
		result.append(" end:");
		result.append(this.sliceEndTime);
		result.append(" totalMemory:");
		result.append(this.totalMemory);

		result.append(" freeMemory:");
		result.append(this.freeMemory);

		result.append(" freeMemoryMin:");
		result.append(this.freeMemoryMin);
		result.append(" freeMemoryMax:");
		result.append(this.freeMemoryMax);
		result.append(" majorGcCount:");
		result.append(this.majorGcCount);
		result.append(" majorGcTime:");
		result.append(this.majorGcTime);
		result.append(" majorGcMemory:");
		result.append(this.majorGcMemory);
		result.append(" totalGcCount:");
		result.append(this.totalGcCount);
		result.append(" totalGcMemory:");
		result.append(this.totalGcMemory);
		return result.toString();
	}

}
