/*
 * Abstract holder of named tables for one database version; the subclass's createTables fills it.
 */
package com.sydalia.portal.model;

import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

public abstract class DataBase 
{
	protected static final Logger m_logger = Logger.getLogger(DataBase.class.getName());
	
	protected HashMap<String, Table<? extends Model>> m_tables;
	
	public DataBase() {
		m_tables = new HashMap<String, Table<? extends Model>>();
		// createTables runs from this constructor, before any subclass field initializers, so it
		// can use m_tables but not fields of the subclass.
		createTables();		
	}

	public Table<? extends Model> getTable(String tableName) {
		return m_tables.get(tableName);
	}

	public abstract void createTables();
	
	public abstract String getVersion();

	public Collection<Table<? extends Model>> getTables() {
		return m_tables.values();
	}

	public HashMap<String,Table<? extends Model>> getTablesMapping() {
		return m_tables;
	}
}
