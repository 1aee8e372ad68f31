/*
 * Caller instrumentation of the FIXED_CALLER type, placed in the packed per-call-site bits by that
 * type's bit offset and mask. getFixedCaller reads those bits for one method and callee and, when
 * they are set, builds a caller that carries the call site's logger descriptor from the same
 * packed set.
 */
package com.sydalia.javaperf.runtime.instrumentation;

import com.sydalia.javaperf.runtime.InstrumentationType;
import com.sydalia.javaperf.runtime.LoggerDescriptor;
import com.sydalia.javaperf.runtime.PackedCallerInstrumentationSet;

/**
 * Instrumentation class for a fixed caller.
 */
public class FixedCaller extends Caller {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns null when the FIXED_CALLER bits for this method and callee are all zero.
	 */
	static public FixedCaller getFixedCaller(
	PackedCallerInstrumentationSet packedCallerInstrumentationSet,
	int method, int callee) {
	    FixedCaller fixedCaller = null;
	    if (packedCallerInstrumentationSet.getPackedCallerInstrumentationBits(
	    		method,
	    		callee,
	    		InstrumentationType.FIXED_CALLER.bitOffset,
	    		InstrumentationType.FIXED_CALLER.mask) != 0) {
	    	fixedCaller = new FixedCaller(
	    			callee,
	    			packedCallerInstrumentationSet.getLoggerDescriptor(method, callee));
	    }
	    return fixedCaller;
	}

	public FixedCaller() {
	}

	public FixedCaller(int callee, LoggerDescriptor loggerDescriptor) {
		super(callee, loggerDescriptor);
	}

	@Override
	public int getBitOffset() {
		return InstrumentationType.FIXED_CALLER.bitOffset;
	}

	@Override
	public int getBitMask() {
		return InstrumentationType.FIXED_CALLER.mask;
	}

	@Override
	public int getBitValue() {
		return 1;
	}

	@Override
	public InstrumentationType getInstrumentationType() {
		return InstrumentationType.FIXED_CALLER;
	}
}
