/*
 * Base for index descriptions built from a Properties map. It exposes the index name and owner
 * through ObjectInterface, with the fixed type "INDEX" and short type "IX". Subclasses supply
 * uniqueness, column names, the create and drop statements, and getBinds.
 */
package com.sydalia.db.tuner.whatIf;

import java.util.ArrayList;
import java.util.Properties;

public abstract class IndexObject implements ObjectInterface {

	protected String m_simulateType;
	protected String m_indexTableName;
	protected String m_indexTableOwner;
	protected String m_indexName;
	protected String m_indexOwner;
	protected String m_indexVirtualName;
	protected String m_indexUniqueRule;
	protected ArrayList<Properties> m_indexColumns;

	/**
	 * Any key absent from indexProps leaves its field null.
	 */
	public IndexObject(Properties indexProps)
	{
		m_simulateType = indexProps.getProperty("simulate-type");
		m_indexTableName = indexProps.getProperty("table-name");
		m_indexTableOwner = indexProps.getProperty("table-owner");
		m_indexName = indexProps.getProperty("index-name");
		m_indexOwner = indexProps.getProperty("index-owner");
		m_indexVirtualName = indexProps.getProperty("virtual-index-name");
		m_indexUniqueRule = indexProps.getProperty("unique-rule");
		// Read with get rather than getProperty because the value is a list, not a String; a value
		// of any other type fails the cast with ClassCastException.
		m_indexColumns = (ArrayList<Properties>) indexProps.get("index-columns");
	}

	@Override
	public String getName() {
		return m_indexName;
	}

	@Override
	public String getSchemaName() {
		return m_indexOwner;
	}

	@Override
	public String getType() {
		return "INDEX";
	}

	@Override
	public String getShortType() {
		return "IX";
	}

	protected abstract boolean isUnique();

	public abstract String generateCreateStmt();

	public abstract String getColumnsNames();

	public abstract String generateDropStmt();

}
