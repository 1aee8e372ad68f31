/*
 * Caller instrumentation of the SURVEY_CALLER type, located in the packed bits by that type's
 * offset and mask. Unlike the other callers it is built without a logger descriptor, so its dump
 * shows no descriptor suffix unless readExternal supplies one.
 */
package com.sydalia.javaperf.runtime.instrumentation;

import com.sydalia.javaperf.runtime.InstrumentationType;
import com.sydalia.javaperf.runtime.PackedCallerInstrumentationSet;

public class SurveyCaller extends Caller {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns a new SurveyCaller for the callee when its masked SURVEY_CALLER bits are non-zero,
	 * otherwise null.
	 */
	static public SurveyCaller getSurveyCaller(
	PackedCallerInstrumentationSet packedCallerInstrumentationSet,
	int method, int callee) {
	    SurveyCaller surveyCaller = null;
	    if (packedCallerInstrumentationSet.getPackedCallerInstrumentationBits(
	    		method,
	    		callee,
	    		InstrumentationType.SURVEY_CALLER.bitOffset,
	    		InstrumentationType.SURVEY_CALLER.mask) != 0) {
	    	surveyCaller = new SurveyCaller(callee);
	    }
	    return surveyCaller;
	}

	public SurveyCaller() {
	}

	public SurveyCaller(int callee) {
		super(callee, null);
	}

	@Override
	public int getBitOffset() {
		return InstrumentationType.SURVEY_CALLER.bitOffset;
	}

	@Override
	public int getBitMask() {
		return InstrumentationType.SURVEY_CALLER.mask;
	}

	@Override
	public int getBitValue() {
		return 1;
	}

	@Override
	public InstrumentationType getInstrumentationType() {
		return InstrumentationType.SURVEY_CALLER;
	}
}
