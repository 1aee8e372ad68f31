/*
 * Holds one class's name, index, type string, method map and a total method count, all set
 * together through the constructor. The map is stored and returned as given, so changes made
 * through getMethods reach every holder of the same map.
 */
package com.sydalia.javaperf.ui.ixp;

import java.util.HashMap;
import java.util.Map;

public class ClassDefinition {
	
	private String  className 		= 	null;
	private int  	classIndex 		= 	-1;
	private String  classType 		= 	null;
	private int     totalMethodsNum =   0;
	private Map 	methods 		= 	new HashMap();
	
	/**
	 * The method count is stored apart from the map and has no setter, so setMethods does not
	 * update what getTotalMethodsNum returns.
	 */
	public ClassDefinition(String name, int index, String type, Map methodsList , int methodsNum) {
		className       = name;
		classIndex      = index;
		classType       = type;
		totalMethodsNum = methodsNum;
		methods         = methodsList;
	}
	
	public String getClassName() {
		return className;
	}
	
	public int getClassIndex() {
		return classIndex;
	}
	public String getType() {
		return classType;
	}
	
	public Map getMethods() {
		return methods;
	}
	
	/**
	 * Returns the total methods number for the class 
	 */
	public int	getTotalMethodsNum() {
		return totalMethodsNum; 
	}
	
	public void setClassName(String name) {
		this.className = name;
	}
	
	public void setClassIndex(int index) {
		this.classIndex = index;
	}
	
	public void setMethods(Map methodsList) {
		this.methods = methodsList;
	}
	
	public void setType(String type) {
		this.classType = type;
	}
	
}
