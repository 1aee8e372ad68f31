/*
 * Wraps a CallerData record as a leaf ISurveyData node that carries a callee's names. The display
 * name, internal name and unique id are copied once from the callee at construction. Every metric
 * and flag is read from the caller on each call, and falls back to 0, false or null when the
 * caller is null. The node has no children, and its add and reset methods leave the values
 * unchanged.
 */
package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;

import java.util.List;

public class SurveyDataCallerContext implements ISurveyData{
	
	private CallerData caller;
	private String displayName;
	private String internalName;
	private String uniqueId;
	ISurveyData parent;
	
	/**
	 * A null callee leaves all three names null. clone relies on this to build an empty copy and
	 * then fill the names in itself.
	 */
	public SurveyDataCallerContext(ISurveyData callee, CallerData caller){
		if (callee != null){
			this.displayName = callee.getDisplayName();
			this.internalName = callee.getInternalName();
			this.uniqueId = callee.getUniqueId();
		}
		this.caller = caller;
	}
	
	public int getCalleeSequence() {
		return 0;
	}
	
	public String getInstrumentationType() {
		String value = null;
		if (this.caller != null)
		{
			value = this.caller.getInstrumentationType();
		}
		return value;
	}

	public void setChildren(List children)
	{
	}

	public List getChildren()
	{
		return null;
	}
	
	public long getCumulativeInvocationCount() {
		long value = 0;
		if (this.caller != null)
		{
			value = this.caller.getInvocationCount();
		}
		return value;
	}

	public long getCumulativeResponseTime() {
		long value = 0;
		if (this.caller != null)
		{
			value = this.caller.getResponseTime();
		}
		return value;
	}

	public long getCumulativeWorkTime() {
		long value = 0;
		if (this.caller != null)
		{
			value = this.caller.getWorkTime();
		}
		
		return value;
	}

	/**
	 * Upper case, unlike the lower-case "callee" returned by SurveyDataMethod, so a case-sensitive
	 * comparison tells the two apart.
	 */
	public String getDataType() {
		return "CALLEE";
	}

	public String getDisplayName() {
		return this.displayName;
	}
	
	public boolean isInstrumentationEnabled() {
		boolean value = false;
		if (this.caller != null)
		{
			value = this.caller.isEnabled();	
		}
		return value;
	}
	
	public boolean isSurveyEnabled()
 	{
 		boolean enabled = false;
 		if (this.caller != null)
 		{
 			enabled =this.caller.isSurveyEnabled();
 		}
 		return enabled;
 	}	

	public String getInternalName()
	{
		return this.internalName;
	}

	public String getLastChangedBy() {
		String value = null;
		if (this.caller != null)
		{
			value = this.caller.getChangedBy();
		}
		return value;
	}
	
	/**
	 * Integer division truncates, so a response time of 1000 over 3 invocations gives 333. A zero
	 * count returns 0 instead of dividing.
	 */
	public long getMeanResponseTime()
	{
		long retVal = 0;
		if (this.getCumulativeInvocationCount() != 0) 
		{
			retVal = this.getCumulativeResponseTime() / this.getCumulativeInvocationCount();			
		}
		return retVal;
	}
	

	public ISurveyData getParent()
	{
		return this.parent;
	}

	public String getParentUniqueId() {
		String value = null;
		if (this.parent != null)
		{
			value = this.parent.getUniqueId();
		}
		return value;
	}
	
	public String getUniqueId()
	{
		return this.uniqueId;
	}

	public void addToCumulativeInvocationCount(long count) {		
	}

	public void addToCumulativeResponseTime(long responseTime) {
	}

	public void addToCumulativeWorkTime(long workTime) {
	}

	@Override
	public Object clone()
	{
		// The parent is not copied, so the clone reports a null parent until setParent is called.
		// The caller reference is shared with the original.
		SurveyDataCallerContext clone = new SurveyDataCallerContext(null, this.caller);
		clone.displayName     = this.displayName;
		clone.internalName    = this.internalName;
		clone.uniqueId        = this.uniqueId;
		return clone;
	}

	public boolean hasChildren()
	{
		return false;
	}
	
	public void resetCumulativeValues(){
	}
	
	public void setParent(ISurveyData invocationTypeData) {
		this.parent = invocationTypeData;
	}

	public boolean isMutable() {
		boolean value = false;
		if (this.caller != null)
		{
			value = this.caller.isInstrumentationMutable();
		}
		return value;

	}

}
