/*
 * A row abstraction: named field values that can be read one at a time or in bulk, set, and cloned
 * from a prototype.
 */
package com.sydalia.shared.util.sync.DataProvider;

import java.util.Collection;
import java.util.Iterator;

public interface DataInterface {
	public Collection<String> getFieldsNames();
	public Collection<?> getFieldsValues();
	public Collection<?> getFieldsValues(Collection<?> fieldNames);
	public Collection<?> getFieldsValues(Iterator<?> fieldNames);
	public Object getFieldValue(String fName);
	public boolean setFieldValue(String fName, Object val);
    public Object clone();
	
}
