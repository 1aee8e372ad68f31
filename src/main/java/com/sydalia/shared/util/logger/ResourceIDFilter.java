/*
 * Duplicate filter that limits only TimeCycleLogRecords, keyed by logger name plus message id. All
 * other records and records with filtering turned off always pass. The count and time tracking
 * live in absDuplicateFilter.updateCallTime.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;

public class ResourceIDFilter extends absDuplicateFilter {

	public ResourceIDFilter() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.javelin.util.logging.Filter#isLoggable(com.javelin.util.logging.LogRecord)
	 */
	public boolean isLoggable(LogRecord record) {
		if (record instanceof TimeCycleLogRecord) {
			return msgChecker((TimeCycleLogRecord)record);
		} else

		return true;
	}

	private boolean msgChecker(TimeCycleLogRecord record) {
		if (!record.useFilter())
			return true;

		// The key is a plain concatenation, for example logger "a.b" and id "17" give "a.b17". A
		// value of 2 or less passes and is stored on the record as its call time. Larger values
		// drop the record.
		long checker =  updateCallTime(record.getLoggerName() + record.messageId, record.getMillis(), record.getMsgCycle());
		if (checker<=2) {
			record.setCallTime(checker);
			return true;
		}
		return false;
	}


}
