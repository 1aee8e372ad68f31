/*
 * Carries one page of class results as a sorted map, together with the overall instance count and
 * a flag marking the final page.
 */
package com.sydalia.javaperf.ui.ixp;

import java.util.TreeMap;

public class ClassesReturnMap {
	
	/**
	 * Stays null until setClassesReturnTreeMap is called.
	 */
	private TreeMap classesReturnTreeMap = null;
	private int numberOfTotalInstances = 0;
	private boolean lastPage = false;
	
	public TreeMap getClassesReturnTreeMap() {
		return classesReturnTreeMap;
	}
	
	public int getNumberOfTotalInstances() {
		return numberOfTotalInstances;
	}
	
	public void setClassesReturnTreeMap(TreeMap newTree) {
		this.classesReturnTreeMap = newTree;			
	}
	
	public void setNumberOfTotalInstances(int newNumber) {
		this.numberOfTotalInstances = newNumber;			
	}
	
	public void setLastPage(boolean islastPage) {
		this.lastPage = islastPage;
	}
	
	public boolean getLastPage() {
		return lastPage;
	}

}
