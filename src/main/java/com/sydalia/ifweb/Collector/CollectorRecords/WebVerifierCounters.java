/*
 * Registers a fixed set of named counters with the inherited group when an instance is built. The
 * fields are package-visible, so other classes in this package can reach them directly.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class WebVerifierCounters extends AbstractCountersGroup {
	/**
	 * Field initializers run in declaration order during construction, so counters are registered
	 * in this order.
	 */
	Counter emptyURLCounter = addCounter("Empty URLs");
	Counter emptyDomainCounter = addCounter("Empty Domains");
	Counter invalidStartTimeCounter = addCounter("Invalid start time");
	Counter invalidServerPeriodCounter = addCounter("Invalid server period");
	Counter tooLongServerPeriodCounter = addCounter("Too long server period");
	Counter invalidBytesRecievedCounter = addCounter("Invalid bytes received");
	Counter invalidBytesSentCounter = addCounter("Invalid bytes sent");
	Counter emptyHTTPStatusCounter = addCounter("No HTTP status");
	Counter invalidHTTPStatusCounter = addCounter("Invalid HTTP status");
	Counter emptyProtocolCounter = addCounter("No protocol");
	Counter tooLongProtocolCounter = addCounter("Too long protocol");
	Counter invalidProtocolCounter = addCounter("Invalid protocol");
	Counter emptyHTTPMethodCounter = addCounter("No HTTP method");
	Counter invalidHTTPMethodCounter = addCounter("Invalid HTTP method");
	Counter tooLongUserAgentCounter = addCounter("Too long user agent");
	/**
	 * The label passed to addCounter is "Too long user defined 1", not the field name, and it is
	 * what the group records.
	 */
	Counter tooLongUserDefinedTranNameCounter = addCounter("Too long user defined 1");
	Counter tooLongUserDefined2Counter = addCounter("Too long user defined 2");
	Counter tooLongURLCounter = addCounter("Too long URL");
	Counter tooLongParametersCounter = addCounter("Too long URL Parameters");
	Counter tooLongTextPeriodCounter = addCounter("Too long text period");
	Counter tooLongRenderingPeriodCounter = addCounter("Too long rendering period");
	/**
	 * The registered label here is "Too long start time", whatever the field name says.
	 */
	Counter tooLateStartTimeCounter = addCounter("Too long start time");
	Counter invalidTextTimeCounter = addCounter("Invalid text time");
	Counter invalidOnLoadTimeCounter = addCounter("Invalid OnLoad time");
	Counter startTimeLargerThanTextTimeCounter = addCounter("Start time > Text time");
	Counter textTimeLargerThanOnLoadTimeCounter = addCounter("Text time > OnLoad time");
}
