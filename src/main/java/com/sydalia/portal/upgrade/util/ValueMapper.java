/*
 * Contract for recording old-to-new value pairs and looking up new values, optionally through a
 * ValueGenerator, plus iteration, size and an exception sink.
 */
package com.sydalia.portal.upgrade.util;

import java.util.Iterator;

public interface ValueMapper {

	public Object getNewValue(Object oldValue) throws Exception;
	public Object getNewValue(Object oldValue, ValueGenerator generator) throws Exception;
	public void mapValue(Object oldValue, Object newValue) throws Exception;
	public void appendException(Object exception);
	public Iterator<Object> iterator() throws Exception;
	public int size() throws Exception;
}
