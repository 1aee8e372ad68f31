package com.sydalia.tpm.findings;

/**
 * Represents the raw data retrieved from the database for the construction
 * of the findings' results.
 */
public interface FindingRawDataInterface {

  /**
   * Retrieves an handle to the query to which this raw data applies.
   * @return An handle to the query name.
   */
  public String getQueryName();
  
  /**
   * Retrieves the value for the specified table column name
   * @param columnName
   * @return  The value for the specified table column name. 
   * If the value cannot be located/retrieved, NULL should be returned rather than throwing an exception.
   */
  public Object getFieldValue(String columnName);
  
  /**
   * Adds the given value for the specified table column.
   * @param columnName
   */
  public void addFieldValue(String columnName, Object value);
  
}
