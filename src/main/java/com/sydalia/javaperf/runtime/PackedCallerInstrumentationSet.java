/*
 * Declares a store of packed caller instrumentation bits for each caller and callee method pair,
 * both named by class id and method id, together with a logger descriptor kept per callee method.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.runtime.instrumentation.Caller;

public interface PackedCallerInstrumentationSet {
	boolean addCallerInstrumentation(final int requestingClassID, final Caller caller);

	int getPackedCallerInstrumentationBits(final int callerClassId, final int callerMethodId, final int calleeClassId, final int calleeMethodId);

	void setPackedCallerInstrumentationBits(final int callerClassId, final int callerMethodId, final int calleeClassId, final int calleeMethodId, final int packedInstrumentedCallerBits);

	LoggerDescriptor getLoggerDescriptor(final int calleeClassId, final int calleeMethodId);

	void setLoggerDescriptor(final int calleeClassId, final int calleeMethodId, final LoggerDescriptor loggerDescriptor);
}
