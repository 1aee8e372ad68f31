package com.sydalia.portal.upgrade.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Value mapper that keeps the old-to-new value pairs in memory. Values listed as exceptions are
 * not mapped: they keep their old value.
 */
public class MemoryValueMapper implements ValueMapper {

	protected Map<Object, Object> _map = new HashMap<Object, Object>();
	protected Set<Object> _exceptions;

	public MemoryValueMapper() {
		this(new HashSet<Object>());
	}

	public MemoryValueMapper(Set<Object> exceptions) {
		_exceptions = exceptions;
	}

	/**
	 * @throws UnmappedValueException if the value is neither mapped nor an exception
	 */
	public Object getNewValue(Object oldValue) throws Exception {
		Object value = _map.get(oldValue);
		if (value == null) {
			if (_exceptions.contains(oldValue)) {
				value = oldValue;
			} else {
				throw new UnmappedValueException("[" + oldValue + "] is not mapped");
			}
		}
		return value;
	}

	/**
	 * A value that is neither mapped nor an exception gets a new value from the generator, and
	 * the pair is remembered. A null old value gets a new value every time.
	 */
	public Object getNewValue(Object oldValue, ValueGenerator generator) throws Exception {
		if (oldValue == null) {
			// Callers pass a null old id to ask for a fresh id: nothing to remember.
			return generator.generate();
		}
		Object value = _map.get(oldValue);
		if (value == null) {
			if (_exceptions.contains(oldValue)) {
				value = oldValue;
			} else {
				value = generator.generate();
				mapValue(oldValue, value);
			}
		}
		return value;
	}

	public void mapValue(Object oldValue, Object newValue) throws Exception {
		_map.put(oldValue, newValue);
	}

	public void appendException(Object exception) {
		_exceptions.add(exception);
	}

	/**
	 * @return an iterator over the mapped old values
	 */
	public Iterator<Object> iterator() throws Exception {
		return _map.keySet().iterator();
	}

	public int size() throws Exception {
		return _map.size();
	}
}
