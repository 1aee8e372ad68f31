/*
 * Presents one CallerData entry as an ISurveyData node whose identity is the caller's method id.
 * The display name is looked up through Method.getMethod with the host and jvmid given at
 * construction. The internal name is that same id passed through XMLEncoder.encode. Invocation
 * count, response time and the flags are read from the caller each time, and default to 0, false
 * or null when it is null; work time is always 0. Children can be set and are created lazily, but
 * the add and reset methods do nothing.
 */
package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.util.ArrayList;
import java.util.List;

public class SurveyDataCallerData implements ISurveyData
{
	private String host;
	private String jvmid;
	private CallerData caller;
	private List children;
	ISurveyData parent;

	public SurveyDataCallerData(String host, String jvmid, CallerData caller)
	{
		this.host = host;
		this.jvmid = jvmid;
		this.caller = caller;
	}
	
	public CallerData getCaller()
	{
		return this.caller;
	}

	public int getCalleeSequence() {
		return 0;
	}
	
	public void setChildren(List children)
	{
		this.children = children;
	}

	/**
	 * Creates the list on first access so callers can add to the returned list directly.
	 * hasChildren still reports false while that list is empty.
	 */
	public List getChildren()
	{
		if (children == null)
		{
			children = new ArrayList();
		}
		return this.children;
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
		return 0;
	}

	public String getDataType() {
		return "caller";
	}

	public String getDisplayName() {
		String value = null;
		if (this.caller != null)
		{
			// Yields null when no Method matches the host, jvmid and caller method id, which
			// leaves the display name null.
			Method m = Method.getMethod(this.host, this.jvmid, this.caller.getCallerMethodId());
			if (m != null)
			{
				value = Method.getMethod(this.host, this.jvmid, this.caller.getCallerMethodId()).getDisplayName();
			}
		}
		return value;
	}

	public boolean isInstrumentationEnabled() {
		boolean value = false;
		if (this.caller != null)
		{
			value = this.caller.isEnabled();
		}
		
		return value;
	}
	
	public boolean isSurveyEnabled() {
		
 		boolean enabled = false;
 		
 		if (this.caller != null)
 		{
 			enabled = this.caller.isSurveyEnabled();
 		}
 		
 		return enabled;
	}

	public String getInstrumentationType()
	{
		String value = null;
		if (this.caller != null)
		{
			value = this.caller.getInstrumentationType();
		}
		
		return value;
	}

	public String getInternalName()
	{
		String value = null;
		if (this.caller != null)
		{
			value = XMLEncoder.encode(this.caller.getCallerMethodId());
		}
		return value;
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
	 * Uses the same truncating division as the other nodes, and a zero count yields 0.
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
	
	public void setParent(ISurveyData parent)
	{
		this.parent = parent;
	}
	
	public boolean isMutable() {
		
        boolean value = false;
        
        if(this.caller != null)
        {
            value = this.caller.isInstrumentationMutable();
        }
        
        return value;
	}

	public ISurveyData getParent()
	{
		return this.parent;
	}

	public String getParentUniqueId() {
		String returnVal = null;
		
		if(this.parent != null)
		{
			returnVal = this.parent.getUniqueId();
		}
		
		return returnVal;
	}

	public String getUniqueId()
	{
		String value = null;
		if (this.caller != null)
		{
			value = this.caller.getCallerMethodId();
		}
		return value;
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
		// Only host, jvmid and caller are carried over, so the copy starts with no children and no
		// parent.
		return new SurveyDataCallerData(this.host, this.jvmid, this.caller);
	}

	public boolean hasChildren()
	{
		if (this.children != null && this.children.size()>0)
		{
			return true;
		}
		return false;
	}
		
	public void resetCumulativeValues(){
	}

}
