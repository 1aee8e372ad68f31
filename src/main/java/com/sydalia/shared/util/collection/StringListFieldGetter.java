package com.sydalia.shared.util.collection;

import com.sydalia.shared.util.exception.PssInternalException;

/** get the field value of a string list */
public class StringListFieldGetter implements EnhancedListFieldInterface
{

	@Override
	public String getFieldValue(Object listElement, String fieldName) throws PssInternalException
    {
		// The element itself is the value, so fieldName is ignored. A non-String element throws
		// ClassCastException.
		return (String)listElement;
	}
}
