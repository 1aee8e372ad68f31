/*
 * Holds one column reference from a parsed statement: the table name and owner it belongs to, the
 * column name, its operator, and two integer counters. The column name can only be set in the
 * constructor, while the table, operator and counters can be changed later.
 */
package com.sydalia.oracle.tuner.recommend.entities.db;

public class OracleColumnParseInfo {
	private String m_tableName;
	private String m_tableOwner;
	private String m_columnName;
	private String m_operator;
	/**
	 * Not set by the constructor, so this and m_screening stay 0 until their setters are called.
	 */
	private int m_matching;
	private int m_screening;
	
	public OracleColumnParseInfo(String tableName, String tableOwner, String columnName, String operator) {
		m_tableName = tableName;
		m_tableOwner = tableOwner;
		m_columnName = columnName;
		m_operator = operator;
	}

	/**
	 * PlanStepParseInfo.addColumn and StatementParseInfo.addStatementColumn use this as the map
	 * key, and it has no setter.
	 */
	public String getColumnName() {
		return m_columnName;
	}

	public String getOperator() {
		return m_operator;
	}

	public void setOperator(String operator) {
		m_operator = operator;
	}

	public String getTableName() {
		return m_tableName;
	}

	public void setTableName(String name) {
		m_tableName = name;
	}

	public String getTableOwner() {
		return m_tableOwner;
	}

	public void setTableOwner(String owner) {
		m_tableOwner = owner;
	}

	public int getMatching() {
		return m_matching;
	}

	public void setMatching(int m_matching) {
		this.m_matching = m_matching;
	}

	public int getScreening() {
		return m_screening;
	}

	public void setScreening(int m_screening) {
		this.m_screening = m_screening;
	}
}
