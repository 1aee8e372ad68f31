/*
 * Mutable holder for one method's name, signature, integer status and a type string, with one
 * getter and one setter per field and no checks; each field is null or 0 until its setter runs.
 */
package com.sydalia.javaperf.db.access;

public class MethodInstrumentationData {
	private String methodName;
	private String methodSignature;
	private int methodStatus;
	private String type;

	public String getMethodName() {
		return methodName;
	}

	public String getMethodSignature() {
		return methodSignature;
	}

	public int getMethodStatus() {
		return methodStatus;
	}

	public String getType() {
		return type;
	}

	public void setMethodName(String name) {
		methodName=name;		
	}

	public void setMethodSignature(String signature) {
		methodSignature=signature;
	}

	public void setMethodStatus(int status) {
		methodStatus=status;
	}

	public void setType(String type) {
		this.type=type;		
	}

}
