package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;

/**
 * DublicateMessageFilter filters and decides if the message should be logged to
 * the log file or not, based on how often the same message was logged within
 * the message cycle.<br>
 * 
 * Note that each message is differentiated by its HashCode and by its caller's
 * Logger name. <br>
 * The cycle length is taken from the record's getMsgCycle().
 * 
 */
public class DuplicateMessageFilter extends absDuplicateFilter
{
	/**
	 * Return whether this record should be logged. This Filter lets a
	 * message through at most twice per record.getMsgCycle().
	 * 
	 * Note that each message is differentiated by its HashCode and by its
	 * caller's Logger name.
	 * 
	 * @param record
	 *            the message to be looked at.
	 * @return true in case the message should be logged.
	 */
	public boolean isLoggable(LogRecord record)
	{
		if (record instanceof TimeCycleLogRecord)
		{
			return msgChecker((TimeCycleLogRecord) record);
		}
		return true;
	}
	
	private boolean msgChecker(TimeCycleLogRecord record)
	{
		// A record can opt out with useFilter, and is then always logged and never counted.
		if (!record.useFilter())
		{
			return true;
		}
		
		// Unlike DuplicateErrorMessageFilter, this applies to every level, so repeated fine
		// messages are limited too.
		String key = record.getLoggerName() + Integer.toString(record.hashCode());
		
		long checker = updateCallTime(key, record.getMillis(), record.getMsgCycle());
		
		// Counts above 2 within one msgCycle are dropped; the count 2 is stored so formatters can
		// print a warning.
		if (checker <= 2)
		{
			record.setCallTime(checker);
			return true;
		}
		
		return false;
	}
}
