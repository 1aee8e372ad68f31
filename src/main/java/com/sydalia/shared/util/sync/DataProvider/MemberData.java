/*
 * Exposes a subclass's public instance fields as named data values through reflection. The
 * constructor records the names of public fields that are neither final nor static, inherited ones
 * included, and the getters and setters then look each field up again by name on every call.
 */
package com.sydalia.shared.util.sync.DataProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class MemberData implements DataInterface, Cloneable
{
    ArrayList<String> fieldNames;
    public MemberData()
    {
        // getFields returns only public fields, including inherited ones, so non-public fields
        // never become data names.
        Field []fields = getClass().getFields();
        fieldNames = new ArrayList<String>(fields.length);
        for (int idx = 0; idx < fields.length; idx++)
        {
            Field f = fields[idx];
            
            if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isStatic(f.getModifiers()))
            {
                fieldNames.add(f.getName());
            } 
        }
    }
    /**
     * Returns the internal list itself, not a copy.
     */
    public Collection<String> getFieldsNames()
    {
        return fieldNames;
    }

    public Collection<?> getFieldsValues()
    {
        return getFieldsValues(getFieldsNames());
    }
    /**
     * Values come out in the order of the names given; an unknown name yields null.
     */
    public Collection<?> getFieldsValues(Collection<?> _fieldNames)
    {
        ArrayList<Object> ret = new ArrayList<Object>(_fieldNames.size());
        for (Iterator<?> it = _fieldNames.iterator() ; it.hasNext(); )
        {
            ret.add(getFieldValue((String)it.next()));
        }
        return ret;
    }

    /**
     * Consumes the given iterator.
     */
    public Collection<?> getFieldsValues(Iterator<?> _fieldNames)
    {
        ArrayList<Object> ret = new ArrayList<Object>();
        for (Iterator<?> it = _fieldNames ; it.hasNext(); )
        {
            ret.add(getFieldValue((String)it.next()));
        }
        return ret;
    }
    /**
     * A missing or inaccessible field returns null, which cannot be told apart from a field that
     * holds null.
     */
    public Object getFieldValue(String fieldName)
    {
        try
        {
            return getClass().getField(fieldName).get(this);
        }
        catch (NoSuchFieldException e)
        {
            return null;
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
    }
    /**
     * Returns false for a missing or inaccessible field. A value of the wrong type makes set throw
     * an unchecked IllegalArgumentException, which is not caught here.
     */
    public boolean setFieldValue(String name, Object value)
    {
        try
        {
            getClass().getField(name).set(this, value);
            return true;
        }
        catch (NoSuchFieldException e)
        {
            return false;
        }
        catch (IllegalAccessException e)
        {
            return false;
        }        
    }
    
    /**
     * Creates a fresh instance through the no-arg constructor without copying any field values,
     * and returns null if instantiation fails.
     */
    public Object clone()
    {
        try
        {
            return getClass().newInstance();
        }
        catch (IllegalAccessException e) { }
        catch (InstantiationException e) { }
        return null;
    }
}
