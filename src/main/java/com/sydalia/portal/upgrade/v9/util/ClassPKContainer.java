package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;

/**
 * 
 * This class contains information about mapping old pk to new pk and the way it should be generated.
 * 
 */
public class ClassPKContainer {
	
	/** 
	 * value mapper.
	 */
	private ValueMapper _valueMapper;
	
	/**
	 *  value generator.
	 */
	private ValueGenerator _valueGenerator;
	
	/**
	 * indication to the generated value type.
	 */
	private boolean _isLong;


	/**
	 * Default constructor.
	 * 
	 * @param valueMapper - value mapper.
	 * @param valueGenerator - value generator.
	 * @param isLong - indication to the generated value type.
	 */
	public ClassPKContainer(ValueMapper valueMapper, ValueGenerator valueGenerator, boolean isLong) {
		// The generated value type is not checked against the mapper or the generator; callers
		// read it back through isLong().
		_valueMapper = valueMapper;
		_valueGenerator = valueGenerator;
		_isLong = isLong;
	}

	
	/**
	 * 
	 * @return the value mapper.
	 */
	public ValueMapper getValueMapper() {
		return _valueMapper;
	}

	/**
	 * 
	 * @return the value generator.
	 */
	public ValueGenerator getValueGenerator() {
		return _valueGenerator;
	}

	/**
	 * 
	 * @return indication to the generated value type.
	 */
	public boolean isLong() {
		return _isLong;
	}
}
