/*
 * Maps old group type strings to integers: "COMMUNITY_OPEN" gives 1, "COMMUNITY_RESTRICTED" gives
 * 2, and both "COMMUNITY_CLOSED" and "0" give 3; null, the empty string and any other value give
 * 0.
 */
package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.util.Set;

public class GroupTypeMapper  extends MemoryValueMapper {

	public GroupTypeMapper() {
		super();
		init();
	}

	public GroupTypeMapper(Set<Object> exceptions) {
		super(exceptions);
		init();
	}
	
	private void init() {
		_map.put("", new Integer(0));
		_map.put("COMMUNITY_OPEN", new Integer(1));
		_map.put("COMMUNITY_RESTRICTED", new Integer(2));
		_map.put("COMMUNITY_CLOSED", new Integer(3));
		_map.put("0", new Integer(3));
	}	

	@Override
	public Object getNewValue(Object oldValue) throws Exception {
		if (oldValue == null)
			return new Integer(0);
		Object newValue = _map.get(oldValue);
		if (newValue == null)
			return new Integer(0);
		return newValue;
	}
	
	/**
	 * The generator and exception set are unused here, so this returns the same answer as the
	 * one-argument form.
	 */
	@Override
	public Object getNewValue(Object oldValue, ValueGenerator valueGenerator) throws Exception {
		return getNewValue(oldValue);
	}
	    
}
