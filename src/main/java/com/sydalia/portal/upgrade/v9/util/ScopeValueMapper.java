package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.util.Set;

/**
 * Converts scope names to their numeric codes, 1 to 4.
 */
public class ScopeValueMapper extends MemoryValueMapper {
	/**
	 * ScopeValueMapper constructor.
	 */
	public ScopeValueMapper() {
		super();
		this.init();
	}

	/**
	 * ScopeValueMapper constructor.
	 * 
	 * @param exceptions
	 *            java.util.Set
	 */
	public ScopeValueMapper(Set<Object> exceptions) {
		super(exceptions);
		this.init();
	}

	private void init() {
		this._map.put("company", new Integer(1));
		this._map.put("group", new Integer(2));
		this._map.put("groupTemplate", new Integer(3));
		this._map.put("individual", new Integer(4));
	}

	@Override
	public Object getNewValue(Object oldValue) throws Exception {
		Object value = this._map.get(oldValue);
		// An unknown scope is returned as it was given, not as null. Callers that cast the result
		// to Integer will fail on it.
		if (value == null)
			value = oldValue;
		return value;
	}

	/**
	 * Look in map for the old value; if not found, the old value itself is
	 * returned.
	 * 
	 * @param oldValue
	 *            Object
	 * @param generator
	 *            ValueGenerator
	 */
	@Override
	public Object getNewValue(Object oldValue, ValueGenerator generator)
			throws Exception {
		Object value = this._map.get(oldValue);
		if (value == null)
			value = oldValue;
		return value;
	}
}
