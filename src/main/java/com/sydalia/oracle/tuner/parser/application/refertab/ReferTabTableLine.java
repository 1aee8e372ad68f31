/*
 * Builds the refer tab row for one table from a ResultTable, choosing between an expanded form
 * (row type 11) and a plain one (row type 10). Column lines of the table read its owner, name,
 * number, alias, row type and original numbers. Column-only getters return neutral values, so
 * ReferTabStorage can bind this line like a column line.
 */
package com.sydalia.oracle.tuner.parser.application.refertab;

import com.sydalia.oracle.tuner.parser.logic.result.ResultTable;

public class ReferTabTableLine extends ReferTabLine
{
  private int m_subqueryNumber;
  private String m_tableName;
  private String m_aliasName;
  private String m_tableOwner;
  private int m_originalTableNumber;
  private int m_tableNumber;
  private int m_rowType;
  private boolean m_isAlterableSchema;
  private int m_tableOriginalNumber_old;

  public ReferTabTableLine(ResultTable table, boolean expandMode)
  {
     buildTableLine(table,expandMode);
  }

  private void buildTableLine(ResultTable table, boolean expandMode)
  {
    m_tableName = table.getTableName();
    m_tableOwner = table.getTableOwner();
    m_tableNumber = table.getSequence();
    m_aliasName = table.getAliasName();
    m_subqueryNumber = table.getLocation();
    m_isAlterableSchema = table.isAlterableSchema();
    // Expanded tables take their numbers from getOracleRfTabNo and getOriginalViewSequence. Plain
    // tables use getOriginalFromSequence for both original numbers.
    if (expandMode)
    {
      m_rowType = 11;
      m_originalTableNumber = table.getOracleRfTabNo();
      m_tableOriginalNumber_old = table.getOriginalViewSequence();
    }
    else
    {
    	m_rowType = 10;
    	m_originalTableNumber = table.getOriginalFromSequence();
    	m_tableOriginalNumber_old = m_originalTableNumber;
    }
  }

  public String getTableName()
  {
    return m_tableName;
  }

  public String getAliasName()
  {
    return m_aliasName;
  }

  public String getTableOwner()
  {
    return m_tableOwner;
  }

  public int getTableNumber()
  {
    return m_tableNumber;
  }

  public int getOriginalTableNumber()
  {
    return m_originalTableNumber;
  }
  public int getOriginalTableNumberOld()
  {
    return m_tableOriginalNumber_old;
  }

  public int getSubqueryNumber()
  {
    return m_subqueryNumber;
  }

  public int getRowType()
  {
    return m_rowType;
  }

  /* column specific methods */
  public String getColumnName()
  {
    return null;
  }

  public int getColumnNumber()
  {
    return 0;
  }

  public String getFunctionName()
  {
    return null;
  }

  public int getOrderByPosition()
  {
    return 0;
  }

  public String getOrderByDirection()
  {
    return "X";
  }

  public int getGroupByPosition()
  {
    return 0;
  }

  /**
   * Eight zeros, the same width as ReferTabColumnLine.getUsages; getOperators returns ten zeros.
   */
  public String getUsages()
  {
    return "00000000";
  }

  public String getOperators()
  {
    return "0000000000";
  }

  public String getIndexables()
  {
    return "X";
  }

  public String getPredicates()
  {
    return "other";
  }

  /**
   * Y or N from the table, where column lines report "C".
   */
  public String getSchemaProperty()
  {
    if (m_isAlterableSchema)
      return "Y";
    else
      return "N";
  }

  /**
   * Merge key in ReferTabBuilder's map, e.g. "OWN.T:1". Unlike column keys it has no subquery
   * number, so the same owner, name and number in two subqueries share one key.
   */
  public String getId()
  {
    return m_tableOwner + '.' + m_tableName + ':' + m_tableNumber;
  }

  public void print()
  {
    System.out.println("table line: name=> " + m_tableName + " owner=> " +  m_tableOwner + " number=> " +
              m_tableNumber + " originalNumber=> " + m_originalTableNumber + " subqueryNumber=> " + m_subqueryNumber +
              " rowType=> " + m_rowType);
  }
}
