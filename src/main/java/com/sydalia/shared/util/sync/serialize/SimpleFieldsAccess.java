/*
 * Implements named field access by reflection over the public fields of the runtime class, so a
 * subclass only needs to declare public fields. String values passed to setFieldValue are parsed
 * through ClassUtils by the field's declared type, other values are assigned directly, and
 * failures are caught and ignored. Attributes do nothing here: the name list stays null and get
 * and set are empty unless a subclass overrides them.
 */
package com.sydalia.shared.util.sync.serialize;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Vector;

public class SimpleFieldsAccess implements FieldsAccess{
	
	/**
	 * Cache of field names built on the first getFieldNameList call; transient, so Java
	 * serialization leaves it out and it is rebuilt lazily afterwards.
	 */
	protected transient Vector<String> fields  = null;
	protected transient Vector<?> attributes  = null;
 
	public Collection<?> getFieldNameList(){
		if(fields == null){
			// getFields lists public fields, inherited ones included, so these protected cache
			// fields never appear in the list.
			Field myFields[] = getClass().getFields();
			fields = new Vector<String>(myFields.length);
			for(int idx = 0; idx < myFields.length; idx++){
				fields.add(myFields[idx].getName());
			}
		}
		return fields;
	}
	
	public Object getFieldValue(String fieldName) {
		Object retVal = null;
		try {
			Class<?> clazz = getClass();
			Field f = clazz.getField(fieldName);
			// Any exception, e.g. for an unknown name, is caught below and null is returned.
			retVal = f.get(this);
		} catch (Exception e) {
		}
		return retVal;
	}
	
	public void setFieldValue(String fieldName, Object val){
		try {
			Class<?> clazz = getClass();
			Field f = clazz.getField(fieldName);
			// A String value is parsed by the field's type name: a String field keeps the text,
			// and an Integer field gets it parsed. A type name outside ClassUtils' parser set, or
			// a failed set, throws and is caught below, and the field is left unchanged.
			if(val instanceof String){	
					setValue(f,(String)val);
			}
			else{
				setValue(f,val);
			}
		} catch (Exception e) {
		}

	}	

	private final void setValue(Field f, String strVal) throws ClassNotFoundException, IllegalAccessException{
		f.set(this, ClassUtils.parsePrimitiveValue(f.getType().getName(), strVal));
	}
	
	private final void setValue(Field f, Object val) throws IllegalAccessException{
		f.set(this, val);
	}

	/**
	 * 
	 * @return collection of attributes
	 */
	public Collection<?> getAttributeNameList() {
		return attributes;
	}

	public Object getAttributeValue(String attributeName) {
		return null;
	}

	public void setAttributeValue(String attributeName, String val) {
		
	}


}
