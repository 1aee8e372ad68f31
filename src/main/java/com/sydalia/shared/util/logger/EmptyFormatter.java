package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;

/**
 * EmptyFormatter is only for print message to the file without date.
 *
 */
public class EmptyFormatter extends PssFormatter
{
  @Override
  public String format(LogRecord logRecord)
  {
    // Each entry starts with the delimiter, so records are separated with no trailing delimiter; a
    // null message yields just the delimiter.
    StringBuffer buf = new StringBuffer(DELIMETER);
    
    if (logRecord.getMessage() != null)
    {
      buf.append(logRecord.getMessage());
    }
    
    return buf.toString();
  }
}
