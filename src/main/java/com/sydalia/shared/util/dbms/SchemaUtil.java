/*
 * Inspects and drops schema objects (tables, columns, indexes) by building SQL text for one of two
 * catalog dialects chosen at construction. When m_isSqlServer is set it uses SQL Server system
 * views, otherwise dictionary views such as dba_tables and user_tab_columns. Every statement goes
 * through runQuery, which logs it. Each is...Exists, isColumnWithDefault and isColumnNullable
 * check returns true when the query yields at least one row. The drop...IfExists methods call the
 * matching existence check first and drop only when it returns true.
 */
package com.sydalia.shared.util.dbms;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.PrintStream;

public class SchemaUtil
{

	/**
	 * Only checked for null: a non-null stream turns progress messages on.
	 */
	private PrintStream m_debug;
	private boolean m_isSqlServer;

	public SchemaUtil(PrintStream debug, boolean isSqlServer)
	{
		m_debug = debug;
		m_isSqlServer = isSqlServer;
	}
	
	/**
	 * Logs the statement and returns the query object. Every caller in this class frees it after
	 * reading at most one row.
	 */
	private I3DbFreeQuery runQuery(String text)
	throws PssInternalException
	{
		stdout("runing SQL:\n" + text);
		return new I3DbFreeQuery(text);
	}
	
	public void stdout(String message)
	{
		if (m_debug == null)
			return;
		
		// When enabled, the message is prefixed with the current time and printed to standard
		// output.
		String all = new EnhancedTime().getTimeForTextMessage(true) + " " + message;
		System.out.println(all);
	}
	
	public boolean isTableExists(String tableName)
	throws PssInternalException
	{
		String sqlText;
		if (m_isSqlServer)
		   sqlText = "select * from sys.tables where name = '" + tableName + "'";
		else
			sqlText = "select * from dba_tables where table_name = '" + tableName + "'";
		
		I3DbFreeQuery query = runQuery(sqlText);
		boolean exists = true;
		// Only whether a first row exists matters; its contents are never read.
		if (query.getNextRow() == null)
			exists = false;
		query.free();
		
		if (exists)
			stdout("table " + tableName + " exists");
		else
			stdout("table " + tableName + " does NOT exist");
		
		return exists;
	}

	public String getColumnType(String tableName, String columnName)
	throws PssInternalException
	{
		String alias = "MYTYPE";
		// On SQL Server the names are compared as given. The other branch upper-cases the
		// dictionary names, so callers must pass table and column names in uppercase for a match.
		String sqlText;
		if (m_isSqlServer)
			sqlText = "select DATA_TYPE as " + alias + " from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME = '" + tableName + "' and COLUMN_NAME = '" + columnName + "'";
		else
			sqlText = "select data_type as " + alias + " from user_tab_columns  where upper(table_name) = '" + tableName + "' AND upper(column_name) = '" + columnName + "'";
		
		I3DbFreeQuery query = runQuery(sqlText);
		Parameters parameters = query.getNextRow();
		query.free();
		
		// Reads the first row's value under the MYTYPE alias, which both queries define, and
		// lower-cases it, so callers compare against names like "int".
		String type = parameters.getParameterValue(alias, true);
		type = EnhancedString.lower(type);
		
		return type;
	}

	public boolean isColumnExists(String tableName, String columnName)
	throws PssInternalException
	{
		String sqlText;
		if (m_isSqlServer)
			sqlText=
				"select * from sys.columns where name = '" + columnName + "' and object_id = Object_ID('" + tableName + "')";
		else
			sqlText = 
				"select * from user_tab_columns where column_name = '" + columnName + "' and table_name = '" + tableName + "'";
		
		I3DbFreeQuery query = runQuery(sqlText);
		boolean exists = true;
		if (query.getNextRow() == null)
			exists = false;
		query.free();
		
		
		if (exists)
			stdout("column " + columnName + " in table " + tableName +  " exists");
		else
			stdout("column " + columnName + " in table " + tableName +  " does NOT exist");
		
		return exists;
	}

	public boolean isColumnWithDefault(String tableName, String columnName)
	throws PssInternalException
	{
		String sqlText;
		// On SQL Server, a column has a default when its cdefault points at a sysobjects row of
		// xtype 'D'. The other branch requires data_default to be non-null.
		if (m_isSqlServer)
			sqlText =
			    "select * from sysobjects o " +
                "inner join syscolumns c on o.id = c.cdefault " +
                "inner join sysobjects t on c.id = t.id " +
                "where o.xtype = 'D' and c.name = '" + columnName + "' and t.name = '" + tableName + "'";
		else
			sqlText = "select * from all_tab_cols where table_name ='" + tableName + "' and column_name = '" + columnName + "' and data_default is not null";
			
		I3DbFreeQuery query = runQuery(sqlText);
		boolean isDefault = true;
		if (query.getNextRow() == null)
			isDefault = false;
		query.free();
		
		
		if (isDefault)
			stdout("column " + columnName + " in table has default");
		else
			stdout("column " + columnName + " in table has not default");
		
		return isDefault;
	}

	public boolean isColumnNullable(String tableName, String columnName)
	throws PssInternalException
	{
		String sqlText;
		// A column counts as nullable through is_nullable = 1 on SQL Server and nullable = 'Y'
		// otherwise.
		if (m_isSqlServer)
			sqlText = "select  * from    sys.columns  where object_id = object_id('" + tableName + "')  and name = '" + columnName + "' and is_nullable =1"; 
		else
			sqlText = "select * from user_tab_columns where table_name = '" + tableName + "' and column_name = '" + columnName + "' and nullable = 'Y'";
			
		I3DbFreeQuery query = runQuery(sqlText);
		boolean isNullable = true;
		if (query.getNextRow() == null)
			isNullable = false;
		query.free();
		
		if (isNullable)
			stdout("column " + columnName + " in table " + tableName + " is nullable");
		else
			stdout("column " + columnName + " in table " + tableName + " is not nullable");
		
		return isNullable;
	}

	
	public void dropTable(String tableName)
	throws PssInternalException
	{
		String sqlText = "drop table " + tableName;
		runQuery(sqlText).free();
	}
	
	public void dropTableIfExists(String tableName)
	throws PssInternalException
	{
		// Does nothing when the table is absent, otherwise does a plain drop.
		if (false == isTableExists(tableName))
			return;
		
		dropTable(tableName);
	}
	
	public void dropIndex(String tableName, String indexName)
	throws PssInternalException
	{
		String sqlText = "drop index " + indexName ;
		// SQL Server needs the owning table in DROP INDEX. The other dialect drops by index name
		// alone, so tableName has no effect there.
		if (m_isSqlServer)
			sqlText += " on " + tableName;
		
		runQuery(sqlText).free();
	}
	
	public void dropIndexIfExists(String tableName, String indexName)
	throws PssInternalException
	{
		if (false == isIndexExists(tableName, indexName))
			return;
		
		dropIndex(tableName, indexName);
	}
	
	public boolean isIndexExists(String tableName, String indexName)
	throws PssInternalException
	{
		// Outside SQL Server only the index name is matched, so tableName does not narrow the
		// check.
		String sqlText;
		if (m_isSqlServer)
			sqlText = "select * from sysindexes where name = '" + indexName + "' and OBJECT_NAME(id)='" + tableName + "'";
		else
			sqlText = "select * from dba_indexes where index_name = '" + indexName + "'";
			
		I3DbFreeQuery query = runQuery(sqlText);
		boolean exists = true;
		if (query.getNextRow() == null)
			exists = false;
		query.free();
		
		if (exists)
			stdout("index " + indexName + " exists");
		else
			stdout("index " + indexName + " does NOT exist");
			
		return exists;
	}

}
