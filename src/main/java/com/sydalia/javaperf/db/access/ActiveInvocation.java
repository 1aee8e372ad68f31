/*
 * Holds one active invocation sample for a slice: its type, cat and lr times, the slice id and
 * time bounds, and the host and JVM it came from. Method name, class name and context ids are not
 * stored separately but read through the attached Context, so each of those accessors answers null
 * or -1 until setContext is called. Instances are serializable beans filled through setters or the
 * field constructor.
 */
package com.sydalia.javaperf.db.access;

import java.io.Serializable;

public class ActiveInvocation implements Serializable {
	private final static long serialVersionUID = 1L;

	/**
	 * ID of the slice Invocation belongs to
	 */
	private long sliceId;
		
	private long sliceEndTime;
	private long sliceStartTime;
	String type;
	
	/**
	 * Cat time
	 */
	double catTime;

	/**
	 * lr time
	 */
	double lrTime;
	
	/**
	 * Context of the invocation 
	 */
	private Context context;
	
	private String host;
	private String jvmId;
	
	public String toString(){
		StringBuffer buf = new StringBuffer(); 
		buf.append("context:");
		// Prints the context id, or null: when no context is attached; host, JVM, slice and lr
		// time are left out of the text.
		if (context != null)
			buf.append(context.getId());
		else
			buf.append("null:");
		buf.append("type:");
		buf.append(type);
		buf.append("catTime:");
		buf.append(catTime);
		return buf.toString();
	}
	/*
	 * getter/setter methods
	 */
	public long getSliceId() {
		return sliceId;
	}
	public void setSliceId(long sliceId) {
		this.sliceId = sliceId;
	}
	
	public long getSliceEndTime() {
		return sliceEndTime;
	}
	public void setSliceEndTime(long sliceEndTime) {
		this.sliceEndTime = sliceEndTime;
	}

	public void setSliceStartTime(long sliceStartTime) {
		this.sliceStartTime = sliceStartTime;
	}
	public long getSliceStartTime() {
		return sliceStartTime;
	}

	public ActiveInvocation(){
		
	}
	/**
	 * Constructor with fields; method and class names come from the context
	 */
	public ActiveInvocation(String type, double catTime, double lrTime, 
			String methodName, String className) {
		// Only type, catTime and lrTime are kept; the two name arguments are not stored, so
		// getMethodName and getClassName still return null until a context is set.
		this.type = type;
		this.catTime = catTime;
		this.lrTime = lrTime;
	}

	public double getCatTime() {
		return catTime;
	}
	public void setCatTime(double catTime) {
		this.catTime = catTime;
	}
	public double getLrTime() {
		return lrTime;
	}
	public void setLrTime(double lrTime) {
		this.lrTime = lrTime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMethodName() {
		if (context != null)
			return context.getMethodName();
		return null;
	}
	public String getClassName() {
		if (context != null)
			return context.getClassName();
		return null;
	}
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public long getContextId() {
		// A missing context yields -1 rather than an exception.
		if (context == null)
			return -1L;
		return context.getId();
	}
	public long getParentContextId() {
		if (context == null)
			return -1L;
		return context.getParentID();
	}
	public boolean isTopLevelContext() {
		// True only when the context reports parent id 0; with no context the parent id is -1, so
		// the answer is false.
		return getParentContextId() == 0L;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getHost() {
		return host;
	}
	public void setJvmId(String jvmId) {
		this.jvmId = jvmId;
	}
	public String getJvmId() {
		return jvmId;
	}
}
