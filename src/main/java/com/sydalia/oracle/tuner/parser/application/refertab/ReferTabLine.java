/*
 * Common row contract for the refer tab, covering both table and column rows, so ReferTabStorage
 * can bind any line to one insert statement; table rows return fixed neutral values for the column
 * getters.
 */
package com.sydalia.oracle.tuner.parser.application.refertab;

/**
 * Defines the basic functionality of refer tab line
 */
public abstract class ReferTabLine
{

  /*main fields*/

  public abstract String getTableName();
  public abstract String getAliasName();
  public abstract String getTableOwner();
  public abstract int getOriginalTableNumber();
  public abstract int getOriginalTableNumberOld();
  public abstract int getSubqueryNumber();
  public abstract int getRowType();

  /*column fields*/
  public abstract String getColumnName();
  public abstract int getColumnNumber();
  public abstract String getFunctionName();
  public abstract int getOrderByPosition();
  public abstract String getOrderByDirection();
  public abstract int getGroupByPosition();
  public abstract String getUsages();
  public abstract String getOperators();
  public abstract String getIndexables();
  public abstract String getPredicates();

  /**
   * Schema flag written by ReferTabStorage as the fourth insert parameter.
   */
  public abstract String getSchemaProperty();

  public abstract void print();
}
