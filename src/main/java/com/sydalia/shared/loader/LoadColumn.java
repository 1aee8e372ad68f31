package com.sydalia.shared.loader;

public class LoadColumn {


	/**
	 * Codes sent as the loadType attribute of a column by LoadBuilder.
	 */
	public final static String STRING_VALUE = "1";
	public final static String ID_VALUE = "2";
	public final static String HASH_VALUE = "3";
	
	private String m_loadType;
	private String m_value;
	
	
	/**
	 * Constructor - use regular string load
	 */
	public LoadColumn (String value) {
		m_value=value;
		m_loadType=STRING_VALUE;
	}
	
	/**
	 * Constructor -load with a specific load type
	 */
	public LoadColumn (String value, String loadType) {
		m_value = value;
		m_loadType = loadType;
	}

	/**
	 * Get the load type for this value
	 * Current options:
	 * 	STRING_VALUE
	 * 	ID_VALUE
	 * 	HASH_VALUE
	 */
	public String getLoadType() {
		return m_loadType;
	}

	/**
	 * @return the String representation of column
	 */
	public String getValue() {
		return m_value;
	}
	
	@Override
	public String toString() {
		// LoadBuilder writes this as the column name, so a null value fails there.
		return m_value;
	}
}
