package com.sydalia.j2ee.focalpoint.findings;

/**
 * Represents the raw data retrieved from the database for the construction
 * of the findings' results: a single row of a findings query response.
 */
public interface FindingRawDataInterface {

	/**
	 * @return The name of the query to which this raw data applies.
	 */
	public String getQueryName();

	/**
	 * Retrieves the value for the specified column name.
	 * @return The value for the specified column, or null if it cannot be located.
	 */
	public Object getFieldValue(String columnName);

	/**
	 * Adds the given value for the specified column.
	 */
	public void addFieldValue(String columnName, Object value);

}
