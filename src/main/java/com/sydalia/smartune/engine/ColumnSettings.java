package com.sydalia.smartune.engine;

import com.sydalia.smartune.util.SmtLogger;

/**
 * The class put as a data column in the dynamic Analysis Data object
 *  
 */
public class ColumnSettings implements Cloneable {
  /**
   * Name of the logger that clone failures are reported to.
   */
  private static String _logger_name = "com.sydalia.smartune.engine";

  private String m_position;

  private String m_name;

  private String m_value;

  public ColumnSettings(String name, String value, String position) {
    this.m_name = name;
    this.m_value = value;
    this.m_position = position;
  }

  /**
   * Get the name of the column
   */
  public String getName() {

    return this.m_name;
  }

  /**
   * Get the value of the column
   */
  public String getValue() {
    // A null value reads as an empty string. Name and position are returned as stored and may be
    // null.
    if (m_value == null)
      return "";
    return this.m_value;
  }

  /**
   * Get the position of the column in the table (begins at 1)
   */
  public String getPosition() {
    return this.m_position;
  }

  /**
   * Shallow copy; the three string fields are shared with the copy. Returns null if cloning fails,
   * and the failure is logged only at fine level.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException ex) {
      SmtLogger.getMainLogger(_logger_name).fine("ColumnSettings object cannot clone.",
          ex);
    }
    return null;
  }
}
