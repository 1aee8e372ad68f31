/*
 * Represents one dot-separated segment of a class name in the class tree that ClassTreeFactory
 * builds: for "com.foo.Bar" the factory makes branches named "com", "foo" and "Bar" whose full
 * names are "com", "com.foo" and "com.foo.Bar", and hangs each method's TreeLeaf under the last
 * one. A branch carries no measurements of its own; its counters stay zero and the add and reset
 * methods change nothing.
 */
package com.sydalia.javaperf.ixp.dataviews.classtree;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;

import java.util.ArrayList;
import java.util.List;

public class TreeBranch implements ISurveyData {
	
	private String fullname;
	private List children;
	private String name;
	private ISurveyData parent;

	public int getCalleeSequence() {
		return 0;
	}

	public String getInstrumentationType() {
		return null;
	}

	public void setChildren(List children) {
		this.children = children;
	}

	/**
	 * Creates the list on first use, so the factory can add children to a new branch; hasChildren
	 * reads the field directly and does not create it.
	 */
	public List getChildren() {
		if(children == null) {
			children = new ArrayList();
		}
		
		return children;
	}

	public long getCumulativeInvocationCount() {
		return 0;
	}

	public long getCumulativeResponseTime() {
		return 0;
	}

	public long getCumulativeWorkTime() {
		return 0;
	}

	public String getDataType() {
		return ISurveyData.CALLEE;
	}

	public String getDisplayName() {
		return name;
	}

	public boolean isInstrumentationEnabled() {
		return instrumentationEnabled;
	}

	boolean instrumentationEnabled = true;
	
	public boolean isSurveyEnabled() {
		return true;
	}

	public String getInternalName() {
		return fullname;
	}

	public String getLastChangedBy() {
		return "";
	}

	/**
	 * The count is always zero for a branch, so the guard makes this return 0.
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

	public TreeBranch(String name, String fullname) {
		this.fullname = fullname;
		this.name = name;
	}
	public String getParentUniqueId() {
		String val = null; 
		
		if(parent != null) {
			val = parent.getUniqueId();
		}
		
		return val;
	}

	public String getUniqueId() {
		return fullname;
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
