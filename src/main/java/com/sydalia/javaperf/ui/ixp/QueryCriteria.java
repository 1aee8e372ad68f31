/*
 * Holds query filters as pairs of a boolean flag, telling whether to filter on a field, and the
 * string value to filter by; only the class-name pair can change after construction.
 */
package com.sydalia.javaperf.ui.ixp;

/**
 * contains query criteria
 */
public class QueryCriteria {
	/**
	 * The defaults of false and empty string hold only until the constructor overwrites every
	 * field.
	 */
	private boolean byStatus = false;
	
	private String status = "";
	
	private boolean byType = false;

	private String type = "";
	
	private boolean byPattern = false;

	private String pattern = "";
	
	private boolean byClassName = false;

	private String className = "";
	
	private boolean byMethodName = false;

	private String methodName = "";
	
	/**
	 * Arguments come in flag-then-value pairs ordered type, status, pattern, class name, method
	 * name, which differs from the field order, so type and status are easy to swap.
	 */
	public QueryCriteria(	boolean nByType, String nType,
			boolean nByStatus, String nStatus,
			boolean nByPattern, String nPattern,
			boolean nByClassName, String nClassName,
			boolean nByMethodName, String nMethodName) {
		
		this.byType = nByType;
		this.type = nType;
		this.byStatus = nByStatus;
		this.status = nStatus;
		this.byPattern = nByPattern;
		this.pattern = nPattern;
		this.byClassName = nByClassName;
		this.className = nClassName;
		this.byMethodName = nByMethodName;
		this.methodName = nMethodName;
	}
	
	public boolean getByType() {
		return this.byType;
	}
	
	public boolean getByStatus() {
		return this.byStatus;
	}
	
	public boolean getByPattern() {
		return this.byPattern;
	}
	
	public String getType() {
		return this.type;
	}
	
	public String getStatus() {
		return this.status;
	}
	
	public String getPattern() {
		return this.pattern;
	}
	
	public boolean getByClassName() {
		return this.byClassName;
	}
	
	/**
	 * Flag and value are set separately, so changing the class-name filter takes both setters.
	 */
	public void setByClassName(boolean nbyClassName)  {
		this.byClassName = nbyClassName;
	}
	
	public String getClassName() {
		return this.className;
	}
	
	public void setClassName(String str) {
		this.className = str;
	}
	
	public boolean getByMethodName() {
		return this.byMethodName;
	}
	
	public String getMethodName() {
		return this.methodName;
	}
}
