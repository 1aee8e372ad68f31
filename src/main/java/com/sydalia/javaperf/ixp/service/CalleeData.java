/*
 * Holds the raw counters and flags reported for one method as a callee, and reports the counters
 * relative to an optional baseline. Until setBaselineValues(Method) is called the getters return
 * the raw values; afterwards they return raw minus baseline, so a raw count of 50 over a baseline
 * of 20 reads as 30. The baseline is shared through IxpStaticServices under the method with a null
 * caller id, and updateValues refreshes the raw values without touching it.
 */
package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.IxpStaticServices;

public class CalleeData {
	private String changedBy;
	private boolean isEnabled;
	private String instrumentationType;
	private long invocationCount;
	private String invocationType;
	private long responseTime;
	private long workTime;
	private boolean isInstrumentationMutable;
	private boolean isSurveyEnabled;

	// Keep an internal set of data for the baseline values...
	private BaselineValues baseline;

	// Takes the baseline from the shared hash, or from the current values if none is stored yet;
	// once a baseline exists, it is reset to the current values
	public void setBaselineValues(Method method) {
		// The first call with nothing stored snapshots the raw values held at that moment, so
		// calling it before they are set gives a zero baseline; each later call makes all three
		// counters read 0 until new raw values arrive.
		if(this.baseline == null) {
			this.baseline = IxpStaticServices.getInstance().getBaselineValuesFromHash(method, null);
			
			if(this.baseline == null) {
				this.baseline = new BaselineValues(this.invocationCount, this.responseTime, this.workTime);
				IxpStaticServices.getInstance().setBaselineValuesInHash(method, null, this.baseline);
			}
		} else {
			setBaselineValues();
		}
	}

	public void setChangedBy(String changedBy) {
		this.changedBy = changedBy;
	}
	public String getChangedBy() {
		return this.changedBy;
	}

	public void setEnabled(boolean enabled) {
		this.isEnabled = enabled;
	}
	public boolean isEnabled() {
		return this.isEnabled;
	}

	public void setInstrumentationMutable(boolean instrumentationMutable) {
		this.isInstrumentationMutable = instrumentationMutable;
	}
	public boolean isInstrumentationMutable() {
		return this.isInstrumentationMutable;
	}

	public void setSurveyEnabled(boolean surveyEnabled) {
		this.isSurveyEnabled = surveyEnabled;
	}
	public boolean isSurveyEnabled() {
		return this.isSurveyEnabled;
	}
	
	public void setInstrumentationType(String instrumentationType) {
		this.instrumentationType = instrumentationType;
	}
	public String getInstrumentationType() {
		return this.instrumentationType;
	}
	
	public void setInvocationCount(long invocationCount) {
		this.invocationCount = invocationCount;
	}
	public long getInvocationCount() {
		long returnVal = 0;

		if(baseline == null) {
			returnVal = this.invocationCount;
		} else {
			returnVal = this.invocationCount - baseline.getBaselineInvocationCount();
		}

		return returnVal;
	}

	public void setInvocationType(String invocationType) {
		this.invocationType = invocationType;
	}
	public String getInvocationType() {
		return this.invocationType;
	}
	
	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}
	public long getResponseTime() {
		long returnVal = 0;

		if(baseline == null) {
			returnVal = this.responseTime;
		} else {
			returnVal = this.responseTime - baseline.getBaselineResponseTime();
		}
		
		return returnVal;
	}
	
	/**
	 * A negative value is ignored and the previous work time kept, which also applies to values
	 * copied by updateValues.
	 */
	public void setWorkTime(long workTime) {
		if(workTime >= 0) {
			this.workTime = workTime;
		}
	}
	public long getWorkTime() {
		long returnVal = 0;

		if(baseline == null) {
			returnVal = this.workTime;
		} else {
			returnVal = this.workTime - baseline.getBaselineWorkTime();
		}

		return returnVal;
	}

	/**
	 * Copies the other instance's raw fields, not its baseline-adjusted getters, and keeps this
	 * object's baseline; a null argument throws NullPointerException.
	 */
	public void updateValues(CalleeData callee) {
		setChangedBy(callee.changedBy);
		setEnabled(callee.isEnabled);
		setInstrumentationType(callee.instrumentationType);
		setInvocationCount(callee.invocationCount);
		setInvocationType(callee.invocationType);
		setResponseTime(callee.responseTime);
		setWorkTime(callee.workTime);
		setInstrumentationMutable(callee.isInstrumentationMutable);
		setSurveyEnabled(callee.isSurveyEnabled);
	}
	
	/**
	 * Overwrites the fields of the held baseline object in place rather than replacing it.
	 */
	private void setBaselineValues() {
		if(this.baseline != null) {
			this.baseline.setBaselineInvocationCount(this.invocationCount);
			this.baseline.setBaselineResponseTime(this.responseTime);
			this.baseline.setBaselineWorkTime(this.workTime);
		}
	}
}
