/*
 * Formats a record as a delimiter, the raw millisecond timestamp and a space, then the message,
 * which is left out when null.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;

/**
 * FreeTextFormatter prints the record time followed by the message.
 *
 */
public class FreeTextFormatter extends PssFormatter
{
  @Override
  public String format(LogRecord logRecord)
  {
    StringBuffer buf = new StringBuffer(DELIMETER);
    
    buf.append(logRecord.getMillis() + " ");
    if (logRecord.getMessage() != null)
    {
      buf.append(logRecord.getMessage());
    }
    
    return buf.toString();
  }
}
