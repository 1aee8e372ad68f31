package com.sydalia.smartune.engine;

import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import com.sydalia.smartune.util.SmtKBException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The class implements aggregation of ColumnSettings
 *  
 */
public class DynamicAnalysisData {
  private String m_runID;

  private String m_resultID;

  private String m_analysisID;

  private ArrayList m_dynamicColumns = new ArrayList();

  public DynamicAnalysisData() throws SmtKBException {
    // Replaces the empty list from the field initializer with the column list from the knowledge
    // base, so the slots available for setDynamicColumnValue come from there.
    m_dynamicColumns = KnowledgeBaseManager.getInstance().getAnalysisDataDynamicColumns();
  }

  /**
   * @return Returns the resultID.
   */
  public String getResultID() {
    return m_resultID;
  }

  /**
   * @param resultID
   *          The resultID to set.
   */
  public void setResultID(String resultID) {
    this.m_resultID = resultID;
  }

  /**
   * @return Returns the runID.
   */
  public String getRunID() {
    return m_runID;
  }

  /**
   * @param runID
   *          The runID to set.
   */
  public void setrunID(String runID) {
    this.m_runID = runID;
  }

  /**
   * @return Returns the analysisID.
   */
  public String getAnalysisID() {
    return this.m_analysisID;
  }

  /**
   * @param analysisID
   *          The analysisID to set.
   */
  public void setAnalysisID(String analysisID) {
    this.m_analysisID = analysisID;
  }

  /**
   * @return Returns the column array.
   */
  public ArrayList getDynamicColumns() {
    // Returns the live list, not a copy; changes made through it affect this object.
    return m_dynamicColumns;
  }

  /**
   * Set the column by its name and position
   * 
   * @param columnName :
   *          The column name
   * @param value :
   *          The value of the column
   * @param position :
   *          The position of the column
   */
  public void setDynamicColumnValue(String columnName, String value, String position) {
    ColumnSettings column = new ColumnSettings(columnName, value, position);

    // Position is 1-based, so position "3" replaces list index 2. The slot must already exist:
    // set() does not grow the list, so a position past the list size, or one below 1, throws
    // IndexOutOfBoundsException. A non-numeric position throws NumberFormatException.
    this.m_dynamicColumns.set(new Integer(position).intValue() - 1, column);
  }

  /**
   * clear() removes all column slots rather than nulling their values. Any setDynamicColumnValue
   * call after clean() therefore fails until the list is refilled.
   */
  public void clean() {
    this.m_resultID = null;
    this.m_analysisID = null;
    this.m_runID = null;
    this.m_dynamicColumns.clear();
  }

  public String toString() {
    StringBuffer res = new StringBuffer();
    res.append("resultID: " + this.m_resultID + " Analysis id: " + this.m_analysisID
        + " Run id: " + this.m_runID);
    Iterator iter = m_dynamicColumns.iterator();
    while (iter.hasNext()) {
      // Every element is cast to ColumnSettings; any other element type throws ClassCastException
      // here.
      ColumnSettings curColumn = (ColumnSettings) iter.next();
      res.append(" " + curColumn.getName() + ": " + curColumn.getValue());
    }

    return res.toString();

  }

}
