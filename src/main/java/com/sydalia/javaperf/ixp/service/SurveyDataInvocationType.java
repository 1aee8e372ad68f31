/*
 * Groups survey nodes under one instrumentation type name and keeps its own running totals. The
 * name serves as the display name, internal name, unique id and instrumentation type, and the node
 * never has a parent. Totals start from the constructor values, grow through the addTo methods and
 * go back to zero through resetCumulativeValues. The mean response time is derived from these
 * totals.
 */
package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SurveyDataInvocationType implements ISurveyData{
	
	private long cic;
	private long crt;
	private long cwt;
	private List children;
	private String name; 
	
	public SurveyDataInvocationType(long cic, long crt, long cwt, String name)
	{
		this.cic = cic;
		this.crt = crt;
		this.cwt = cwt;
		this.name = name;
	}
	
	public int getCalleeSequence() {
		return 0;
	}
	
	public String getInstrumentationType() {
		return this.name;
	}

	public void setChildren(List children)
	{
		this.children = children;
	}

	public List getChildren()
	{
		if (children == null)
		{
			children = new ArrayList();
		}
		return this.children;
	}
	
	public long getCumulativeInvocationCount()
	{
		return this.cic;
	}

	public long getCumulativeResponseTime()
	{
		return this.crt;
	}

	public long getCumulativeWorkTime()
	{
		return this.cwt;
	}

	public String getDataType() {
		return "invocation-type";
	}

	public String getDisplayName()
	{
		return this.name;
	}

	public boolean isInstrumentationEnabled()
	{
		return true;
	}
	
	public boolean isSurveyEnabled()
 	{
 		return true;
 	}
	
	public String getInternalName()
	{
		return this.name;
	}

	public String getLastChangedBy() {
		return null;
	}
		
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
	}

	public boolean isMutable() {
		return false;
	}
	
	public ISurveyData getParent()
	{
		return null;
	}

	public String getParentUniqueId() {
		return null;
	}

	public String getUniqueId()
	{
		return this.name;
	}

	/**
	 * A null child is ignored. The child's parent is not set here; this only appends the child to
	 * the list.
	 */
	public void addChild(ISurveyData child)
	{
		if (child != null)
		{
			if (this.children == null)
			{
				this.children = new ArrayList();
			}
			this.children.add(child);
		}
	}

	public void addToCumulativeInvocationCount(long count)
    {
	    // This is plain long addition with no bounds check. A negative count lowers the total, and
	    // a sum past Long.MAX_VALUE wraps to a negative value.
	    this.cic = this.cic + count;
    }

	public void addToCumulativeResponseTime(long responseTime) 
    {
	    this.crt = this.crt + responseTime;
    }

	public void addToCumulativeWorkTime(long workTime) 
    {
	    this.cwt = this.cwt + workTime;
    }

	@Override
	public Object clone()
	{
		SurveyDataInvocationType clone = new SurveyDataInvocationType(this.cic, this.crt, this.cwt, this.name);
		if (this.hasChildren())
		{
			// Each child is cloned and pointed at the new node. A SurveyDataMethod child also
			// appends itself to the clone's list when its parent is set, but setChildren then
			// replaces that list with newChildren, so each copy appears once.
			Iterator iChildren = this.getChildren().iterator();
			List newChildren = new ArrayList();
			while(iChildren.hasNext()) 
			{
				ISurveyData child = (ISurveyData) iChildren.next();
				ISurveyData childClone = (ISurveyData) child.clone();
				childClone.setParent(clone);
				newChildren.add(childClone);
			}
			clone.setChildren(newChildren);
		}		
		return clone;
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
		this.cic = 0;
		this.crt = 0;
		this.cwt = 0;
	}
	
}
