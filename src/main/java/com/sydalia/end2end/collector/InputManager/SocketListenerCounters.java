/*
 * Groups five named counters for record outcomes, each registered with addCounter when an instance
 * is built. SocketListener's dumpStatistics prints them through toString.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class SocketListenerCounters extends AbstractCountersGroup
{
	Counter	recordsWithInvalidLength	= this.addCounter("recordsWithInvalidLength");
	Counter	recordsWithZeroLength		= this.addCounter("recordsWithZeroLength");
	Counter	recordsWithUnexpectedLength	= this.addCounter("recordsWithUnexpectedLength");
	Counter	recordsParsed				= this.addCounter("recordsParsed");
	Counter	recordsParseFailed			= this.addCounter("recordsParseFailed");
}
