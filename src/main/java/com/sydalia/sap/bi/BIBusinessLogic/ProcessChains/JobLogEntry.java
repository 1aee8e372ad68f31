/*
 * Holds one job log line with its date text and a bold flag. Values come from the full constructor
 * or, after the no-argument one, from the setters.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

public class JobLogEntry {
  private String m_date;
  private String m_line;
  private boolean m_isBold;

  public JobLogEntry(String date, String line, boolean isBold) {
    m_date = date;
    m_line = line;
    m_isBold = isBold;
  }

  /**
   * Fields stay null and the flag stays false until the setters run.
   */
  public JobLogEntry() {
  }

  public String getDate() {
    return m_date;
  }

  public void setDate(String m_date) {
    this.m_date = m_date;
  }

  public String getLine() {
    return m_line;
  }

  public void setLine(String m_line) {
    this.m_line = m_line;
  }

  public boolean isBold() {
    return m_isBold;
  }

  public void setIsBold(boolean bold)
  {
    m_isBold = bold;
  }
}
