/*
 * Holds a snapshot of invocation count, response time and work time that CalleeData and CallerData
 * subtract from their raw counters to report values since the snapshot. They store it in the
 * static services hash and later overwrite its fields in place through the setters when the
 * baseline is reset.
 */
package com.sydalia.javaperf.ixp.service;

public class BaselineValues {

	private long baselineInvocationCount;
	private long baselineResponseTime;
	private long baselineWorkTime;
	
	public BaselineValues(long baselineInvocationCount, long baselineResponseTime, long baselineWorkTime) {
		this.baselineInvocationCount = baselineInvocationCount;
		this.baselineResponseTime = baselineResponseTime;
		this.baselineWorkTime = baselineWorkTime;
	}
	
	public void setBaselineInvocationCount(long baselineInvocationCount) {
		this.baselineInvocationCount = baselineInvocationCount;
	}
	public long getBaselineInvocationCount() {
		return this.baselineInvocationCount;
	}

	public void setBaselineResponseTime(long baselineResponseTime) {
		this.baselineResponseTime = baselineResponseTime;
	}
	public long getBaselineResponseTime() {
		return this.baselineResponseTime;
	}
	
	public void setBaselineWorkTime(long baselineWorkTime) {
		this.baselineWorkTime = baselineWorkTime;
	}
	public long getBaselineWorkTime() {
		return this.baselineWorkTime;
	}
	
}
