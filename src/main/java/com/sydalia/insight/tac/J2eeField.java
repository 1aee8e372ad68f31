/*
 * Holds one name/value pair of a J2eeRecord.
 */
package com.sydalia.insight.tac;

public class J2eeField {
	public String FieldName;
	public String FieldValue;
	 
	public J2eeField(String FieldName, String FieldValue)	{
		this.FieldName = FieldName;
		this.FieldValue = FieldValue;
	}
}
