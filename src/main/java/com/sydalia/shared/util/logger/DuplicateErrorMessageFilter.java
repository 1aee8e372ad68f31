package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;

/**
 * DublicateErrorMessageFilter filters and decides if the message should be
 * logged to the log file or not, based on how often the same message was
 * logged within the message cycle.<br>
 * 
 * Note that each message is differentiated by its HashCode and by its caller's
 * Logger name. <br>
 * The cycle length is taken from the record's getMsgCycle().
 * 
 */

public class DuplicateErrorMessageFilter extends absDuplicateFilter
{
	/**
	 * Return whether this record should be logged. This Filter lets a
	 * message through at most twice per record.getMsgCycle().
	 * 
	 * Note that each message is differentiated by its HashCode and by its
	 * caller's Logger name. Also, only msgs with level >= Level.WARNING will be
	 * filtered.
	 * 
	 * @param record
	 *            the message to be looked at.
	 * @return true in case the message should be logged.
	 */
	public boolean isLoggable(LogRecord record)
	{
		if (record instanceof TimeCycleLogRecord)
		{
			// Only TimeCycleLogRecord carries the cycle and filter flag; any other record always
			// passes.
			return msgChecker((TimeCycleLogRecord) record);
		}
		return true;
	}
	
	private boolean msgChecker(TimeCycleLogRecord record)
	{
		if (!record.useFilter())
		{
			return true;
		}
		
		// only messages with level >= WARNING will be filtered.
		if (record.getLevel().intValue() < Level.WARNING.intValue())
		{
			return true;
		}
		
		// The key is the record's hashCode, so duplicates are detected only where equal messages
		// give equal hashes.
		String key = record.getLoggerName() + Integer.toString(record.hashCode());
		
		long checker = updateCallTime(key, record.getMillis(), record.getMsgCycle());
		
		// The first two occurrences within a cycle pass; the stored count lets formatters flag the
		// second one.
		if (checker <= 2)
		{
			record.setCallTime(checker);
			return true;
		}
		
		return false;
	}
}
