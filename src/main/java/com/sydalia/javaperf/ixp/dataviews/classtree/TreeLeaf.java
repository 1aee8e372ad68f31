/*
 * Adapts one Method to the survey node interface as a leaf of the class tree, under the branch of
 * its class. Names come from the method, and counters, flags and the last changer come from its
 * callee data, whose counters CalleeData reports net of any baseline. When the method or its
 * callee data is null, each accessor falls back to null, 0 or false instead of failing.
 */
package com.sydalia.javaperf.ixp.dataviews.classtree;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;
import com.sydalia.javaperf.ixp.service.Method;

import java.util.ArrayList;
import java.util.List;

public class TreeLeaf implements ISurveyData {
	
	private ISurveyData parent;
	private List children;
	private Method method;
	
	/**
	 * The factory passes the branch of the method's class as parent, so getParentUniqueId yields
	 * that branch's full name.
	 */
	public TreeLeaf(Method method, ISurveyData parent) {
		this.method = method;
		this.parent = parent;
	}
	
	public void setMethod(Method method) {
		this.method = method;
	}
	
	public int getCalleeSequence() {
		return 0;
	}
	public String getInstrumentationType() {
		String val = null;
		
		if(method != null) {
			val = method.getCalleeInstrumentationType();
		}
		
		return val;
	}
	public void setChildren(List children) {
		this.children = children;
	}
	/**
	 * Created on first call, so callers get an empty list rather than null; the factory adds
	 * nothing below a leaf.
	 */
	public List getChildren() {
		if(children == null) {
			children = new ArrayList();
		}
		
		return children;
	}
	public long getCumulativeInvocationCount() {
		long val = 0;
		
		if(method != null && method.getCallee() != null) {
			val = method.getCallee().getInvocationCount();
		}
		
		return val;
	}
	public long getCumulativeResponseTime() {
		long val = 0;
		
		if(method != null && method.getCallee() != null) {
			val = method.getCallee().getResponseTime();
		}
		
		return val;
	}
	public long getCumulativeWorkTime() {
		long val = 0;
		
		if(method != null && method.getCallee() != null) {
			val = method.getCallee().getWorkTime();
		}
		
		return val;
	}

	public String getDataType() {
		return ISurveyData.CALLEE;
	}
	
	public String getDisplayName() {
		String val = null;
		
		if(method != null) {
			val = method.getMethodName();
		}
		
		return val;
	}
	public boolean isInstrumentationEnabled() {
		boolean val = false;
		
		if(method != null && method.getCallee() != null) {
			val = method.getCallee().isEnabled();
		}
		
		return val;
	}
	public boolean isSurveyEnabled() {
		boolean b = false;

		if (method != null && method.getCallee() != null) {
			b = method.getCallee().isSurveyEnabled();
		}

		return b;
	}
	
	/**
	 * Joins class and method name, so class "com.foo.Bar" and method "run" give "com.foo.Bar.run";
	 * getUniqueId takes the method's own id instead.
	 */
	public String getInternalName() {
		String val = null;
		
		if(method != null) {
			val = method.getClassName() + "." + method.getMethodName();
		}
		
		return val;
	}

	public String getLastChangedBy() {
		String val = null;
		
		if(method != null && method.getCallee() != null) {
			val = method.getCallee().getChangedBy();
		}
		
		return val;
	}

	/**
	 * Integer division truncates: a response time of 1000 over 3 invocations gives 333; zero
	 * invocations, including a missing method or callee, give 0.
	 */
	public long getMeanResponseTime() {
		long retVal = 0;

		if(this.getCumulativeInvocationCount() != 0) {
			retVal = this.getCumulativeResponseTime() / this.getCumulativeInvocationCount();
		}
		
		return retVal;
	}

	public ISurveyData getParent() {
		return parent;
	}

	public String getParentUniqueId() {
		String val = null; 
		
		if(parent != null) {
			val = parent.getUniqueId();
		}
		
		return val;
	}

	public String getUniqueId() {
		String val = null;
		
		if(method != null) {
			val = method.getUniqueId();
		}
		
		return val;
	}

	public void addToCumulativeInvocationCount(long count) {
		
	}

	public void addToCumulativeResponseTime(long responseTime) {
		
	}

	public void addToCumulativeWorkTime(long workTime) {
		
	}

	public Object clone() {
		return null;
	}

	public boolean hasChildren() {
		return (children != null && children.size() > 0 ? true : false);
	}

	public void resetCumulativeValues() {
		
	}

	public void setParent(ISurveyData parent) {
		this.parent = parent;
	}

	public boolean isMutable() {
		return true;
	}
}
