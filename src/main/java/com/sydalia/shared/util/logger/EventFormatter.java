/*
 * Renders a PssLogRecord as a multi-line block between ===EVENT=== and ===ENDEVENT=== markers,
 * with one tagged field per line. The fields are the timestamp, common time, level, logger,
 * message id, the product holder's codes and names, and the file list. A MORE line appears only
 * when extra data exists, and the message text follows. A time-cycle record on its second
 * occurrence gets a notice that further copies will be ignored.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;

/**
 * EventFormatter prints a record as an event block with its fields.
 *
 */
public class EventFormatter extends PssFormatter
{
  @Override
  public String format(LogRecord logRecord)
  {
    // The cast throws ClassCastException for a record that is not a PssLogRecord, so this
    // formatter only suits handlers fed such records.
    PssLogRecord record = (PssLogRecord) logRecord;
    // The buffer starts with DELIMETER and another is appended at once, so each block opens with
    // two delimiters.
    StringBuffer buf = new StringBuffer(DELIMETER);
    
    buf.append(DELIMETER);
    buf.append("===EVENT===");
    buf.append(DELIMETER);
    buf.append("TM:");
    buf.append(record.getMillis());
    buf.append(DELIMETER);
    buf.append("I3CT:");
    buf.append(record.getI3commonTime());
    buf.append(DELIMETER);
    buf.append("LVL:");
    buf.append(record.getLevel());
    buf.append(DELIMETER);
    buf.append("LGR:");
    buf.append(record.getLoggerName());
    buf.append(DELIMETER);
    buf.append("RES:");
    buf.append(record.getMessageID());
    buf.append(DELIMETER);
    buf.append("PR:");
    buf.append(record.getProductDataHolder().getProductCode());
    buf.append(DELIMETER);
    buf.append("IT:");
    buf.append(record.getProductDataHolder().getInstallationCode());
    buf.append(DELIMETER);
    buf.append("TE:");
    buf.append(record.getProductDataHolder().getTechnologyCode());
    buf.append(DELIMETER);
    buf.append("IN:");
    buf.append(record.getProductDataHolder().getInstanceName());
    buf.append(DELIMETER);
    buf.append("SR:");
    buf.append(record.getProductDataHolder().getServerName());
    buf.append(DELIMETER);
    buf.append("LSR:");
    buf.append(record.getProductDataHolder().getLocalServerName());
    buf.append(DELIMETER);
    buf.append("LFILE:");
    buf.append(record.getFileList());
    
    if (((PssLogRecord) logRecord).getMore() != null)
    {
      buf.append(DELIMETER);
      buf.append("MORE:");
      buf.append(((PssLogRecord) logRecord).getMore());
    }
    
    buf.append(DELIMETER);
    buf.append("MSG:");
    buf.append(DELIMETER);
    buf.append(logRecord.getMessage());
    
    // second occurrence within the cycle: warn that further ones are dropped
    if ((logRecord instanceof TimeCycleLogRecord) && (((TimeCycleLogRecord) logRecord).getCallTime() == 2))
    {
      buf.append(DELIMETER);
      buf.append("This message has appeared for the second time in ");
      // Integer division truncates: a 60,000,000 ms cycle prints as 16 hours, and any cycle under
      // one hour prints 0.
      buf.append(((TimeCycleLogRecord) logRecord).getMsgCycle() / (60 * 60 * 1000));// miliseconds in hour
      buf.append(" hours. Further occurrences will be ignored.");
    }
    
    buf.append(DELIMETER);
    buf.append("===ENDEVENT===");
    
    return buf.toString();
  }
}
