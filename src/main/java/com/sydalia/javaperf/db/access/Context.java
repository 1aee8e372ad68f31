package com.sydalia.javaperf.db.access;

import java.io.Serializable;

/**
 * The call context of an invocation: its id, the id of the context that
 * called it, and the class and method it runs in.
 */
public class Context implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long parentID;
	private String className;
	private String methodName;

	public Context(long id, long parentID, String className, String methodName) {
		this.id = id;
		this.parentID = parentID;
		this.className = className;
		this.methodName = methodName;
	}

	public long getId() {
		return id;
	}

	/**
	 * 0 for a root context.
	 */
	public long getParentID() {
		return parentID;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}
}
