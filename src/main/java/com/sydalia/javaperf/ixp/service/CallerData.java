/*
 * Holds the raw counters and flags for one calling method of a method, identified by
 * callerMethodId, and reports the counters relative to an optional baseline as CalleeData does:
 * raw values until setBaselineValues(Method) is called, raw minus baseline afterwards. The
 * baseline is stored in IxpStaticServices under the pair of method and callerMethodId.
 */
package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.IxpStaticServices;
import com.sydalia.javaperf.trace.Trace;

public class CallerData {
	Trace trace = Trace.getInstance(CallerData.class);
	
	private String callerMethodId;
	private String changedBy;
	private boolean isEnabled;
	private String instrumentationType;
	private long invocationCount;
	private long responseTime;
	private long workTime;
	private boolean isInstrumentationMutable;
	private boolean isSurveyEnabled;

	// Keep an internal set of data for the baseline values...
	private BaselineValues baseline;

	// Takes the baseline from the shared hash, or from the current values if none is stored yet;
	// once a baseline exists, it is reset to the current values
	public void setBaselineValues(Method method) {
		// callerMethodId is the hash key, so it has to be set before the first call; the first
		// call with nothing stored snapshots the raw values held then, and each later call resets
		// the baseline so all three counters read 0.
		if(this.baseline == null) {
			this.baseline = IxpStaticServices.getInstance().getBaselineValuesFromHash(method, callerMethodId);

			if(this.baseline == null) {
				this.baseline = new BaselineValues(this.invocationCount, this.responseTime, this.workTime);
				IxpStaticServices.getInstance().setBaselineValuesInHash(method, callerMethodId, this.baseline);
			}
		} else {
			setBaselineValues();
		}
	}
	
	public void setCallerMethodId(String callerMethodId) {
		this.callerMethodId = callerMethodId;
	}
	public String getCallerMethodId() {
		return this.callerMethodId;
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
	/**
	 * Example: a raw count of 120 with a baseline of 100 reads 20; a raw value below the baseline
	 * reads negative.
	 */
	public long getInvocationCount() {
		long returnVal = 0;

		if(baseline == null) {
			returnVal = this.invocationCount;
		} else {
			returnVal = this.invocationCount - baseline.getBaselineInvocationCount();
		}

		return returnVal;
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
	 * Negative values are dropped and the previous work time stays.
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
	 * A null argument is ignored; otherwise the raw fields, including callerMethodId, are copied
	 * and this object's baseline is kept, so a copied id does not move the baseline to another
	 * hash key.
	 */
	public void updateValues(CallerData caller) {
		if(caller != null) {
			setChangedBy(caller.changedBy);
			setCallerMethodId(caller.callerMethodId);
			setEnabled(caller.isEnabled);
			setInvocationCount(caller.invocationCount);
			setResponseTime(caller.responseTime);
			setWorkTime(caller.workTime);
			setInstrumentationMutable(caller.isInstrumentationMutable);
			setInstrumentationType(caller.instrumentationType);
			setSurveyEnabled(caller.isSurveyEnabled);
		}
	}
	
	/**
	 * Overwrites the held baseline object's fields in place rather than replacing it.
	 */
	private void setBaselineValues() {
		if(this.baseline != null) {
			this.baseline.setBaselineInvocationCount(this.invocationCount);
			this.baseline.setBaselineResponseTime(this.responseTime);
			this.baseline.setBaselineWorkTime(this.workTime);
		}
	}
}
