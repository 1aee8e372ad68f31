/*
 * Contract for reading and writing an object's values by name, split into fields, whose values may
 * be any object, and attributes, whose values are set from strings.
 */
package com.sydalia.shared.util.sync.serialize;

import java.util.Collection;

/**
 * Used to exchange the data.
 */
public interface FieldsAccess {

	Collection<?> getFieldNameList();
	
	 Object getFieldValue(String fieldName);
	 
	 void setFieldValue(String fieldName, Object val);
	 
	 Collection<?> getAttributeNameList();
	 
	 Object getAttributeValue(String attributeName);
	 
	 void setAttributeValue(String attributeName, String val);
}
