/*
 * Groups the per-directory counters for file and record outcomes, each registered by name through
 * addCounter.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class DirectoryMonitorCounters extends AbstractCountersGroup 
{
	/**
	 * Package-private so code in this package, such as DirectoryMonitor, can increment them
	 * directly.
	 */
	Counter goodFiles				= addCounter("goodFiles");
	Counter badFiles				= addCounter("badFiles");
	Counter recordsRead				= addCounter("recordsRead");
	Counter recordsFailedRead       = addCounter("recordsFailedRead");
	Counter errorFilesWritten		= addCounter("errorFilesWritten");
	Counter errorFilesNotWritten	= addCounter("errorFilesNotWritten");
	Counter recordsParsed			= addCounter("recordsParsed");
	Counter recordsParseFailed		= addCounter("recordsParseFailed");
}
