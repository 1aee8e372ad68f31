/*
 * Describes instrumentation for one class on a given host and JVM: its name, an int status and an
 * ordered list of per-method records. Methods are appended, replaced or removed by position, with
 * bounds checked before the list is touched.
 */
package com.sydalia.javaperf.db.access;

import java.util.ArrayList;

public class InstrumentationData {
	private String host;
	private String jvmId;
	private String className;
	private int classStatus;
	ArrayList methods = new ArrayList();
	
	public InstrumentationData() {
		super();
	}
	
	public String getHost() {
		return host;
	}
	
	public String getJvmId() {
		return jvmId;
	}
	
	public String getClassName() {
		return className;
	}
	
	public int getClassStatus() {
		return classStatus;
	}

	public ArrayList getMethods() {
		// Returns the internal list itself, so changes made by the caller show up in this object.
		return methods;
	}

	public void setHost(String host) {
		this.host = host;
	}
	
	public void setJvmId(String jvmId) {
		this.jvmId = jvmId;
	}
	
	public void setClassName(String name) {
		this.className = name;
	}
	
	public void setClassStatus(int status) {
		this.classStatus = status;
	}
	
	public void addMethod(MethodInstrumentationData methodData) {
		methods.add(methodData);
	}
	
	public void setMethod(int index, MethodInstrumentationData methodData) throws IndexOutOfBoundsException {
		// An index outside 0 to size-1 is rejected; on an empty list the message reads [0..-1].
		if (index < 0 || index >= methods.size())
			throw new IndexOutOfBoundsException("setMethod: Index value '"+index+"' not in range ["+0+".."+(methods.size()-1)+"]");
		methods.set(index, methodData);
	}
	
	public void removeMethod(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= methods.size())
			throw new IndexOutOfBoundsException("removeMethod: Index value '"+index+"' not in range ["+0+".."+(methods.size()-1)+"]");
		methods.remove(index);	
	}
}
