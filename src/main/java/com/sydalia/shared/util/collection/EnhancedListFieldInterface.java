package com.sydalia.shared.util.collection;

import com.sydalia.shared.util.exception.PssInternalException;

/** get the text value of a named field of a list element (used to filter, sort and print lists) */
public interface EnhancedListFieldInterface
{
	public String getFieldValue(Object listElement, String fieldName) throws PssInternalException;
}
