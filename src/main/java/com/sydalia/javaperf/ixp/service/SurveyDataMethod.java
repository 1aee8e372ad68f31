/*
 * Turns a Method into an ISurveyData node. Its metrics, flags and invocation type come from the
 * method's callee record, with 0, false or null when the method or its callee is null. When the
 * method has caller contexts, the constructor builds one SurveyDataCallerData child per caller,
 * each pointing back to this node. Setting a parent also appends this node to the parent's child
 * list, so the tree is linked in both directions. The add and reset methods leave the values
 * unchanged.
 */
package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SurveyDataMethod implements ISurveyData{
	
	private String host;
	private String jvmid;
	private Method method;
	private List children; // This is the list of callers
	private ISurveyData parent;
	
	/**
	 * A null method leaves the node without data and without children. Host and jvmid are still
	 * kept for the children and for clone.
	 */
	public SurveyDataMethod(String host, String jvmid, Method m)
	{
		this.host = host;
		this.jvmid = jvmid;	
		if (m != null)
		{
			this.method = m;
			if (m.hasCallerContexts())
			{
			   this.setChildren(this.makeChildren(m));
			}
		}
	}	

	
	public int getCalleeSequence() {
		return 0;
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
	
	public long getCumulativeInvocationCount() {
		long value = 0;
		if (this.method != null && this.method.getCallee() != null)
		{
			value = this.method.getCallee().getInvocationCount();
		}
		return value;
	}

	public long getCumulativeResponseTime() {
		long value = 0;
		if (this.method != null && this.method.getCallee() != null)
		{
			value = this.method.getCallee().getResponseTime();
		}
		return value;
	}

	public long getCumulativeWorkTime() {
		long value = 0;
		if (this.method != null && this.method.getCallee() != null)
		{
			value = this.method.getCallee().getWorkTime();
		}
		
		return value;
	}

	public String getDataType() {
		return "callee";
	}

	public String getDisplayName() {
		String value = null;
		if (this.method != null)
		{
			value = this.method.getDisplayName();
		}
		return value;
	}
	
	public boolean isInstrumentationEnabled() {
		boolean value = false;
		if (this.method != null && this.method.getCallee() != null)
		{
			value = this.method.getCallee().isEnabled();	
		}
		return value;
	}
	
	public boolean isSurveyEnabled()
 	{
 		boolean enabled = false;
 		if (this.method != null && this.method.getCallee() != null)
 		{
 			enabled =this.method.getCallee().isSurveyEnabled();
 		}
 		return enabled;
 	}	

	public String getInstrumentationType()
	{
		String value = null;
		if (this.method != null)
		{
			value = this.method.getCalleeInstrumentationType();
		}
		return value;
	}

	public String getInternalName()
	{
		String value = null;
		if (this.method != null)
		{
			value = XMLEncoder.encode(this.method.getInternalName());
		}
		return value;
	}
	
	public String getInvocationType()
	{
		String value = null;
		if (this.method != null && this.method.getCallee() != null)
		{
			value = this.method.getCallee().getInvocationType();
		}
		return value;
	}
	
	public String getLastChangedBy() {
		String value = null;
		if (this.method != null && this.method.getCallee() != null)
		{
			value = this.method.getCallee().getChangedBy();
		}
		return value;
	}
	
	public long getMeanResponseTime()
	{
		long retVal = 0;
		// For example, a response time of 900 over a count of 4 gives 225, and a count of 0
		// returns 0.
		if (this.getCumulativeInvocationCount() != 0) 
		{
			retVal = this.getCumulativeResponseTime() / this.getCumulativeInvocationCount();			
		}
		return retVal;
	}
	
	public boolean isMutable() {
		boolean value = false;
		if (this.method != null && this.method.getCallee() != null)
		{
			value = this.method.getCallee().isInstrumentationMutable();
		}
		return value;
	}
	
	public void setParent(ISurveyData parent)
	{
		this.parent = parent;
		// Each call appends to the parent's list, so calling it twice with the same parent lists
		// this node twice. The parent's getChildren must return a non-null list that accepts
		// additions.
		if (parent != null)
		{
			parent.getChildren().add(this);
		}
	}

	public ISurveyData getParent()
	{
		return this.parent;
	}

	public String getParentUniqueId() {
		if (this.parent != null)
		{
			return this.parent.getUniqueId();
		}
		return null;
	}
	
	public String getUniqueId()
	{
		String value = null;
		if (this.method != null)
		{
			value = this.method.getUniqueId();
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
		// The constructor already rebuilds the callers from the method. When the original has
		// children, that list is then replaced by clones of the original's own children, each
		// given the new node as its parent.
		SurveyDataMethod clone = new SurveyDataMethod(this.host, this.jvmid, this.method);
		if (this.hasChildren())
		{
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
	}
	
	/**
	 * Every element of getCallerContexts must be a CallerData, or the cast throws
	 * ClassCastException. The children record this node as their parent, and
	 * SurveyDataCallerData.setParent only stores that reference, so nothing is appended to a list
	 * here.
	 */
	private List makeChildren(Method m)
	{
		List children = new ArrayList();
		Iterator iCallers = m.getCallerContexts().iterator();
		while(iCallers.hasNext()) 
		{
			CallerData caller = (CallerData) iCallers.next();
			ISurveyData child = new SurveyDataCallerData(this.host, this.jvmid, caller);
			child.setParent(this);
			children.add(child);
		}
		return children;
	}
}
