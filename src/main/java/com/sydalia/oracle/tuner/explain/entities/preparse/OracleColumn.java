/*
 * Immutable record of one column's metadata, with every field set once in the constructor and read
 * through getters. OracleColumnableObject keeps these keyed by column name. The synthetic ROWID
 * column it adds has position 0, which is why the create-statement builders skip positions of 0 or
 * below.
 */
package com.sydalia.oracle.tuner.explain.entities.preparse;

import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.io.Serializable;

/** 
 * Oracle column metadata information.
 */

public class OracleColumn implements Serializable {

	/*
	 * members
	 */
	private final String m_name;
	/**
	 * Numeric type code; convertToType maps it to a type name, e.g. 2 gives NUMBER and any
	 * unlisted code gives <UNKNOWN>.
	 */
	private final int m_type;
	private final int m_precision;
	private final int m_scale;
	private final boolean m_nullable;
	/**
	 * Position 0 marks the added ROWID column; columns loaded from the database are printed only
	 * when positive.
	 */
	private final int m_position;

	/**
	 * A unique identifier for Serialization.
	 */
	private static final long serialVersionUID = 5689700576573L;

	/**
	 * constructor
	 * @param columnName
	 * @param columnType
	 * @param columnPrecision
	 * @param columnScale
	 * @param columnNullability
	 * @param position
	 */
	public OracleColumn(String columnName, int columnType,
			int columnPrecision, int columnScale, boolean columnNullability, int position) {
		m_name = columnName;
		m_type = columnType;
		m_precision = columnPrecision;
		m_scale = columnScale;
		m_nullable = columnNullability;
		m_position = position;
	}
	
	//accessors
	public String getName() { return m_name;}
	public boolean isNullable() { return m_nullable;}
	public int getPrecision() {return m_precision;}
	public int getScale() {return m_scale;}
	public int getType() {return m_type;}
	public int getPosition() {return m_position;}	

	/**
	 * prints column information
	 */
	public void printColumn() {
		// Only logs at finest severity; no state changes.
		TunerLoggerManager.getInstance().log(
				0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "columnName= " + m_name + 
				" columnType= " + m_type +
				" precision= " + m_precision +
				" scale= " + m_scale +
				" nullable= " + m_nullable +
				" position= " + m_position);
	}
}
