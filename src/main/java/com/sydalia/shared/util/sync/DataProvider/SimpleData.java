/*
 * Holds a row as a HashMap from field name to value. Iteration order follows the hash map, not
 * insertion order, and getFieldsNames and getFieldsValues return live views of the map, so they
 * change with later puts.
 */
package com.sydalia.shared.util.sync.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimpleData implements DataInterface, Cloneable
{
    /**
     * The map is public and may be replaced or mutated directly by callers.
     */
    public Map<String, Object> fields;
    public SimpleData()
    {
        fields = new HashMap<String, Object>();
    }
    
    public Collection<String> getFieldsNames()
    {
        return fields.keySet();
    }
    
    public Collection<?> getFieldsValues()
    {
        return fields.values();
    }
    /**
     * Output order follows the names given; an absent name yields null.
     */
    public Collection<?> getFieldsValues(Collection<?> fieldNames)
    {
        ArrayList<Object> ret = new ArrayList<Object>(fieldNames.size());
        for (Iterator<?> it = fieldNames.iterator() ; it.hasNext(); )
        {
            ret.add(getFieldValue((String)it.next()));
        }
        return ret;
    }
    public Collection<?> getFieldsValues(Iterator<?> fieldNames)
    {
        ArrayList<Object> ret = new ArrayList<Object>();
        for (Iterator<?> it = fieldNames ; it.hasNext(); )
        {
            ret.add(getFieldValue((String)it.next()));
        }
        return ret;
    }
    
    /**
     * An absent name and a stored null both return null.
     */
    public Object getFieldValue(String fieldName)
    {
        return fields.get(fieldName);
    }
    /**
     * Accepts any name, overwrites an existing value, and always returns true.
     */
    public boolean setFieldValue(String name, Object value)
    {
        fields.put(name, value);
        return true;
    }
    
    /**
     * Shallow copy: the map is new, but the value objects are shared with the original.
     */
    public Object clone()
    {
        SimpleData ret = new SimpleData();
        ret.fields.putAll(this.fields);
        return ret;
    }
}
