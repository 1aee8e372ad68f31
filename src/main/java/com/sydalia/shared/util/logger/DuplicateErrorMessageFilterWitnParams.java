package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;

/**
 * DublicateErrorMessageFilter filters and decides if the message should be
 * logged to the log file or not, based on how often the same message was
 * logged within the message cycle.<br>
 * 
 * Note that each message is differentiated by its filter global code and by
 * its caller's Logger name. <br>
 * The cycle length is taken from the record's getMsgCycle().
 * 
 */
public class DuplicateErrorMessageFilterWitnParams extends absDuplicateFilter
{
	/**
	 * Return whether this record should be logged. This Filter lets a
	 * message through at most twice per record.getMsgCycle().
	 * 
	 * Note that each message is differentiated by its filter global code and by
	 * its caller's Logger name. <u><b>Also, only msgs with level >= Level.WARNING
	 * will be filtered.</b></u>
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
		if (!record.useFilter())
		{
			return true;
		}
		
		// only messages with level >= WARNING will be filtered.
		if (record.getLevel().intValue() < Level.WARNING.intValue())
		{
			return true;
		}
		
		// Keying on the filter global code groups messages whose parameters differ but that share
		// a code.
		String key = record.getLoggerName() + Integer.toString(record.getFilterGlobalCode());
		
		long callTimes = updateCallTime(key, record.getMillis(), record.getMsgCycle());
		
		// The first and second calls within the cycle pass; the third and later are dropped until
		// the cycle resets.
		if (callTimes <= 2)
		{
			record.setCallTime(callTimes);
			return true;
		}
		
		return false;
	}
}
