/*
 * Defines the node that survey views handle: display, internal and unique names, a parent and
 * child list, three cumulative counters with their mean, and instrumentation and survey flags.
 * TreeBranch and TreeLeaf implement it for the class tree, and ISurveyQueryResult reuses
 * INVOCATION_TYPE as its TYPE_INVOCATION.
 */
package com.sydalia.javaperf.ixp.interfaces;

import java.util.List;

/**
 * A node of survey data with its cumulative counters, its parent and its children.
 */

public interface ISurveyData {
	/**
	 * Data type names; getDataType of both tree node types returns CALLEE.
	 */
	static final String INVOCATION_TYPE = "invocation-type";
	static final String CALLER = "caller";
	final static String CALLEE = "callee";
	
	public int getCalleeSequence();
	public String getInstrumentationType();
	public void setChildren(List children);
	public List getChildren();
	public long getCumulativeInvocationCount();
	public long getCumulativeResponseTime();
	public long getCumulativeWorkTime();
	public String getDataType();
	public String getDisplayName();
	public boolean isInstrumentationEnabled();
	public boolean isSurveyEnabled();
	public String getInternalName();
	public String getLastChangedBy();
	public long getMeanResponseTime();
	public ISurveyData getParent();
	public String getParentUniqueId();
	public String getUniqueId();
	public void addToCumulativeInvocationCount(long count);
	public void addToCumulativeResponseTime(long responseTime);
	public void addToCumulativeWorkTime(long workTime);
	public Object clone();
	public boolean hasChildren();
	public void resetCumulativeValues();
	public boolean isMutable();
	public void setParent(ISurveyData parent);
}
