/*
 * Holds a table reference's schema and table names, normalized when set, alongside base and used
 * schema names that are stored as given. Getters offer the raw names, quote-stripped variants, a
 * dotted full name, and a used schema that prefers the explicit schema. match compares two
 * references case-insensitively on table name and schema, treating a missing schema as matching
 * only another missing schema. The node emits nothing when scanned.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class Table extends ParserObject
{
    /**
     * Fallback returned by getUsedSchemaName when no explicit schema was set.
     */
    private String m_usedSchemaName = null;
    private String m_baseSchemaName = null;
	private String m_schemaName = null;
	private String m_baseTableName;
	private String m_tableName = null;

	public String getBaseTableName() {
		return m_baseTableName;
	}
	
    public void setBaseTableName(String name) {
        m_baseTableName = name;
    }

	public void setUsedSchemaName(String name) {
		m_usedSchemaName = name;
	}
	
	public String getBaseSchemaName() {
		return m_baseSchemaName;
	}
    public void setBaseSchemaName(String schemaName) {
        m_baseSchemaName = schemaName;
    }

	public Table()
	{
		super();
	}

	public void setSchemaName(String name)
	{
		m_schemaName = StringManipulation.normalizeName(name);
	}

	public void setTableName(String name)
	{
		m_tableName = StringManipulation.normalizeName(name);
	}


	public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException  
 
	{
	}

   public String getTableName()
   {
      return m_tableName;
   }

   /**
    * @see #getTableName()
    * @see #getSchemaName()
    */
   public String getStrippedTableName()
   {
	   if (m_tableName == null)
		   return null;
	   // Names without quotes are returned as stored; only quoted names go through stripping.
	   if (!StringManipulation.isNameHasQuotes(m_tableName))
		   return m_tableName;
	   return StringManipulation.getStrippedName(m_tableName);
   }
   public String getSchemaName()
   {
      return m_schemaName;
   }

	public String getStrippedSchemaName()
	{
	   if (m_schemaName == null)
	   	return null;
		if (!StringManipulation.isNameHasQuotes(m_schemaName))
		   return m_schemaName;
		return StringManipulation.getStrippedName(m_schemaName);
	}

	/**
	 * The explicit schema wins; e.g. with no schema set and used schema "X", the result is "X".
	 */
	public String getUsedSchemaName() {
		if (m_schemaName == null)
			return m_usedSchemaName;
		else
			return m_schemaName;
	}
	
   public boolean hasSchemaName()
   {
      return (m_schemaName != null);
   }

	
	


	/**
	 * With no schema the result is only the table name, e.g. "EMP", otherwise "HR.EMP".
	 */
	public String getFullName()
	{
		String result = "";
		if(m_schemaName != null)
		{
			result += m_schemaName + '.';
		}
		result += m_tableName;
		return result;
	}

	public String toString()
	{
		return getFullName();
	}

	/**
	 * Table names must match ignoring case; then both schemas null match, exactly one null fails,
	 * e.g. EMP against HR.EMP is false while hr.emp against HR.EMP is true.
	 */
	public boolean match(Table table)
	{
		if (!table.getTableName().equalsIgnoreCase(m_tableName))
			return false;
		if (table.getSchemaName() == null && m_schemaName == null)
			return true;
		if (table.getSchemaName() == null)
			return false;	
		if (m_schemaName == null)
			return false;	
		if (table.getSchemaName().equalsIgnoreCase(m_schemaName))
			return true;
		else
			return false;
	}


}
