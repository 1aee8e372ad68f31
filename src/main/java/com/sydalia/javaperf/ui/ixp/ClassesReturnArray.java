/*
 * Carries a list of class results together with a total instance count that is set separately.
 */
package com.sydalia.javaperf.ui.ixp;

import java.util.ArrayList;

public class ClassesReturnArray {
	
	private ArrayList classesList = null;
	/**
	 * The count is set independently and need not equal the list's size.
	 */
	private int numberOfTotalInstances = 0;
	
	public ArrayList getClassesList(){
		return classesList;
	}
	
	public int getNumberOfTotalInstances(){
		return numberOfTotalInstances;
	}
	
	public void setClassesList(ArrayList newArray){
		this.classesList = newArray;			
	}
	
	public void setNumberOfTotalInstances(int newNumber){
		this.numberOfTotalInstances = newNumber;			
	}

}
