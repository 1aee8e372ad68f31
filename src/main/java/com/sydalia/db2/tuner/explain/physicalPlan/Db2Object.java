/*
 * Describes one object a plan refers to: its schema and object name, base schema, base table and
 * tablespace. These six values are final, and only the prefetch setting can change after
 * construction.
 */
package com.sydalia.db2.tuner.explain.physicalPlan;

public class Db2Object
{
	private final String m_type;
	private final String m_schemaName;
	private final String m_objectName;
	private final String m_baseTableName;
	private final String m_baseSchemaName;
	private final String m_tableSpaceName;
	
	/**
	 * Reads NONE until setPreFetch replaces it; the setter stores any value unchecked.
	 */
	private String m_preFetch = "NONE";
	/**
	 * Takes the base schema before the base table name, the reverse of the field order, so callers
	 * must pass them in this order.
	 */
	public Db2Object(String type,String schemaName,String ObjectName, String baseSchemaName, String baseTableName, String tableSpaceName)
	{
		this.m_type = type;
		this.m_schemaName = schemaName;
		this.m_objectName = ObjectName;
		this.m_baseTableName = baseTableName;
		this.m_baseSchemaName = baseSchemaName;
		this.m_tableSpaceName = tableSpaceName;
	}
	
	public String getType() {
		return this.m_type;
	}
	
	public String getPreFetch() {
		return this.m_preFetch;
	}
	public void setPreFetch(String preFetch) {
		this.m_preFetch = preFetch;
	}

    public String getSchemaName() { return m_schemaName; }

    public String getObjectName() { return m_objectName; }
    
    public String getBaseTableName() { return m_baseTableName; }
    
    public String getBaseSchemaName() { return m_baseSchemaName; }
  
    public String getTableSpaceName() { return m_tableSpaceName; }

}
