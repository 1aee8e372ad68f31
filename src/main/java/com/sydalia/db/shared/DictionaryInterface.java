/*
 * Looks up a ColumnInterface by column name for SQL generation.
 */
package com.sydalia.db.shared;

public interface DictionaryInterface {
	
	public ColumnInterface getColumn(String columnName);
	
}
