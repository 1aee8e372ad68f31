/*
 * Immutable schema and name pair for an object referenced by a plan operator.
 */
package com.sydalia.db2.tuner.highLight;

public class StatementObject {

	private final String m_schemaName;
	private final String m_name;

	public StatementObject(String schemaName, String name) {
		m_schemaName = schemaName;
		m_name = name;
	}

	private final String getName() {
		return m_name;
	}

	private final String getSchemaName() {
		return m_schemaName;
	}

	/**
	 * Joins with a dot: schema "S" and name "T" give "S.T"; a null part appears as "null".
	 */
	public final String getFullName() {
		return getSchemaName() + '.' + getName();
	}

	public String toString() {
		StringBuffer str = new StringBuffer(200);
		str.append("name: ").append(m_name).append(" schema: ").append(
				m_schemaName);
		return str.toString();
	}
}
