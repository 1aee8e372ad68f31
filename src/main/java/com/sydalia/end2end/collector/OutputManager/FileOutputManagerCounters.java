/*
 * Groups three counters that are registered by name in the counters group: records received,
 * records written and files written. The load builder output manager increments them as records
 * arrive, as rows are added to a file, and as files are flushed.
 */
package com.sydalia.end2end.collector.OutputManager;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class FileOutputManagerCounters extends AbstractCountersGroup {
	// Define the counters for all implementations here
	Counter recordsReceived;
	Counter recordsWritten;
	Counter filesWritten;

	public FileOutputManagerCounters() {
		recordsReceived = addCounter("recordsReceived");
		recordsWritten = addCounter("recordsWritten");
		filesWritten = addCounter("filesWritten");
	}

	public Counter getRecordsReceived() {
		return recordsReceived;
	}

	public Counter getRecordsWritten() {
		return recordsWritten;
	}

	public Counter getFilesWritten() {
		return filesWritten;
	}

}
