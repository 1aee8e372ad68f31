/*
 * Caller instrumentation of the CONDITIONAL_CALLER type, whose slot in the packed per-call-site
 * bits is given by that type's bit offset and mask. getConditionalCaller builds one from a packed
 * set by reading the masked bits for the method and callee. When those bits are non-zero, it
 * returns a new caller that carries that call site's logger descriptor; when they are zero, it
 * returns null.
 */
package com.sydalia.javaperf.runtime.instrumentation;

import com.sydalia.javaperf.runtime.InstrumentationType;
import com.sydalia.javaperf.runtime.LoggerDescriptor;
import com.sydalia.javaperf.runtime.PackedCallerInstrumentationSet;

public class ConditionalCaller extends Caller {

	private static final long serialVersionUID = 1L;

	static public ConditionalCaller getConditionalCaller(
	PackedCallerInstrumentationSet packedCallerInstrumentationSet,
	int method, int callee) {
	    ConditionalCaller conditionalCaller = null;
	    if (packedCallerInstrumentationSet.getPackedCallerInstrumentationBits(
	    		method,
	    		callee,
	    		InstrumentationType.CONDITIONAL_CALLER.bitOffset,
	    		InstrumentationType.CONDITIONAL_CALLER.mask) != 0) {
	    	conditionalCaller = new ConditionalCaller(
	    			callee,
	    			packedCallerInstrumentationSet.getLoggerDescriptor(method, callee));
	    }
	    return conditionalCaller;
	}

	public ConditionalCaller() {
	}

	public ConditionalCaller(int callee, LoggerDescriptor loggerDescriptor) {
		super(callee, loggerDescriptor);
	}

	@Override
	public int getBitOffset() {
		return InstrumentationType.CONDITIONAL_CALLER.bitOffset;
	}

	@Override
	public int getBitMask() {
		return InstrumentationType.CONDITIONAL_CALLER.mask;
	}

	@Override
	public int getBitValue() {
		return 1;
	}

	@Override
	public InstrumentationType getInstrumentationType() {
		return InstrumentationType.CONDITIONAL_CALLER;
	}
}
