package com.sydalia.db.loader;

import com.sydalia.db.loader.conf.FieldConfiguration;
import com.sydalia.db.loader.conf.FileTypeConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a single data record used for load of data to the central repository.
 *
 */
public class DataRecord implements Map
{

	/**
	 * File type configuration defining this data record. 
	 */
	FileTypeConfiguration	config	= null;

	/**
	 * All fields for this record.
	 */
	private Map fields = new HashMap();
	
	/**
	 * Values ordered by each field's sequence number; the constructor fills one null per
	 * configured field so that set(seqNum) in put has a slot to write into.
	 */
	private List values = new ArrayList();
	
	public DataRecord(FileTypeConfiguration config)
	{
		this.config = config;
		Iterator i	= config.fieldsConfigurations().iterator();
		while (i.hasNext())
		{
			FieldConfiguration fconfig = (FieldConfiguration) i.next();
			// Every configured field starts present with a null string value, so size() equals the
			// number of configured fields even before any put.
			fields.put(fconfig.name(), new DataField(fconfig, null));
			values.add(null);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.util.Map#size()
	 */
	public int size()
	{
		return fields.size();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty()
	{
		return fields.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key)
	{
		return fields.containsKey(key);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value)
	{
		return fields.containsValue(value);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public Object get(Object key)
	{
		return fields.get(key);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public Object remove(Object key)
	{
		return fields.remove(key);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#clear()
	 */
	public void clear()
	{
		fields.clear();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#keySet()
	 */
	public Set keySet()
	{
		return fields.keySet();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#values()
	 */
	public Collection values()
	{
		return fields.values();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#entrySet()
	 */
	public Set entrySet()
	{
		return fields.entrySet();
	}


	public Object put(Object key, Object value)
	{
		// The key must be a String naming a configured field; any other key type fails the cast,
		// and an unknown name is rejected below.
		FieldConfiguration fc = config.getFieldConf((String)key);
		if(fc == null)
		{
			throw new IllegalArgumentException("Undefined field " + key);
		}
		
		int fieldPos = fc.seqNum();
		// Only seqNum values from 0 up to the number of configured fields minus one fit here; a
		// larger one throws IndexOutOfBoundsException before the field map is touched.
		values.set(fieldPos, value); 
		// The value must be a String or null; the positional list and the field map are both
		// updated, and the previous DataField is returned.
		return fields.put(key, new DataField(fc, (String) value));
	}

	/* (non-Javadoc)
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(Map params)
	{
		// Entries copied this way go through put, so they are checked against the
		// configuration and reflected in valueList.
		Iterator i = params.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry e = (Map.Entry) i.next();
			put(e.getKey(), e.getValue());
		}
	}

	public List valueList()
	{
		return values;
	}

	public void addValue(String value)
	{
		// Appends after the slots reserved per field, so a record with three fields gets this
		// value at index 3.
		values.add(value);
	}
}
