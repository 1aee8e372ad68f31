package com.sydalia.portal.upgrade.util;

/**
 * One column of an insert statement: its name, its zero based position in the statement, its
 * SQL type (a java.sql.Types constant) and the value bound to it.
 */
public class InsertStatementColumn {

	private String m_name;
	private int m_index;
	private int m_type;
	private Object m_value;

	public InsertStatementColumn(String name, int index, int type, Object value) {
		this.m_name = name;
		this.m_index = index;
		this.m_type = type;
		this.m_value = value;
	}

	public String getName() {
		return m_name;
	}

	public int getIndex() {
		return m_index;
	}

	public int getType() {
		return m_type;
	}

	public Object getValue() {
		return m_value;
	}
}
