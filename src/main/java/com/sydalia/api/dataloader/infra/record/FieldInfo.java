/*
 * Pairs a field's type code with its position in that type's value array, and compares instances
 * by both numbers.
 */
package com.sydalia.api.dataloader.infra.record;

public class   FieldInfo implements FieldIndex{
	protected int type = 0;
	protected int index = 0;
	
	public FieldInfo(int theType, int theIndex){
		index = theIndex;
		type = theType;
	}
	
	public int getIndex(){
		return index;
	}
	
	public int getType(){
		return type;
	}
	
	/**
	 * equals.
	 * @param obj Object
	 * @return boolean
	 */
	public boolean equals(Object obj){
		if (obj == null || !(obj instanceof FieldInfo))
			return false;
		
		FieldInfo fi = (FieldInfo)obj;
		
		return this == fi || index == fi.index && type == fi.type;
		
	}
 
	/**
	 * hashCode.
	 * @return int
	 */
	public int hashCode(){
		// Equal index and type give the same text, such as "2 1", so equal instances always hash
		// alike.
		return (index + " " + type).hashCode();
	}
}
