/*
 * Holds one object and compares it to another with null treated as a value: two nulls are equal,
 * and null against non-null is not.
 */
package com.sydalia.shared.util.jre;

public class EnhancedObject
{
	private Object m_object;

	public EnhancedObject(Object object)
	{
		m_object = object;
	}

	/**
	 *  equals that also handles null values
	 */
	public boolean equalsIgnoreNull(Object other)
	{
		if(other == null && m_object == null) return true;
		if(other == null || m_object == null) return false;
		return m_object.equals(other);
	}
}
