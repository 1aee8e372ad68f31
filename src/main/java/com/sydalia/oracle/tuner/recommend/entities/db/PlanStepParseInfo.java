/*
 * Holds one step of a parsed execution plan: its step id, the object it acts on and that object's
 * base object, the operation name, an index-only flag, and the columns used at that step.
 * StatementParseInfo.addStep files a step under its operation and under its owner.name object key.
 * It also inserts the step at the list index given by its step id, so the id, owner, name and
 * operation must be set before the step is added.
 */
package com.sydalia.oracle.tuner.recommend.entities.db;

import java.util.HashMap;

public class PlanStepParseInfo {
	private int m_stepId;
	private String m_objectName;
	private String m_objectOwner;
	private String m_baseObjectName;
	private String m_baseObjectOwner;
	private String m_operation;
	private boolean m_indexOnly;
	/**
	 * The columns of this step, keyed by column name.
	 */
	private HashMap<String, OracleColumnParseInfo> m_columns;
	
	public PlanStepParseInfo(int id, String objectName, String objectOwner, String baseObjectName, String baseObjectOwner, String operation, boolean idxOnly) {
		m_stepId = id;
		m_objectName = objectName;
		m_objectOwner = objectOwner;
		m_baseObjectName = baseObjectName;
		m_baseObjectOwner = baseObjectOwner;
		m_operation = operation;
		m_indexOnly = idxOnly;
		m_columns = new HashMap<String, OracleColumnParseInfo>();
	}
	
	/**
	 * The key is the column name only, so a second column with the same name replaces the first,
	 * even if it comes from another table.
	 */
	public void addColumn(OracleColumnParseInfo column) {
		m_columns.put(column.getColumnName(), column);
	}

	public int getStepId() {
		return m_stepId;
	}

	/**
	 * After StatementParseInfo.addStep, changing the id does not move the step in that object's
	 * step list.
	 */
	public void setStepId(int id) {
		m_stepId = id;
	}

	public String getObjectName() {
		return m_objectName;
	}

	/**
	 * Renaming after StatementParseInfo.addStep leaves the step filed under its old owner.name
	 * key.
	 */
	public void setObjectName(String name) {
		m_objectName = name;
	}

	public String getObjectOwner() {
		return m_objectOwner;
	}

	public void setObjectOwner(String owner) {
		m_objectOwner = owner;
	}

	public String getBaseObjectName() {
		return m_baseObjectName;
	}

	public void setBaseObjectName(String objectName) {
		m_baseObjectName = objectName;
	}

	public String getBaseObjectOwner() {
		return m_baseObjectOwner;
	}

	public void setBaseObjectOwner(String objectOwner) {
		m_baseObjectOwner = objectOwner;
	}

	public String getOperation() {
		return m_operation;
	}

	public void setOperation(String m_operation) {
		this.m_operation = m_operation;
	}

	public boolean isIndexOnly() {
		return m_indexOnly;
	}

	public void setIndexOnly(boolean only) {
		m_indexOnly = only;
	}

	public HashMap<String, OracleColumnParseInfo> getColumns() {
		return m_columns;
	}

	/**
	 * The given map is stored as is, so later changes made through it show up here.
	 */
	public void setColumns(HashMap<String, OracleColumnParseInfo> m_columns) {
		this.m_columns = m_columns;
	}
}
