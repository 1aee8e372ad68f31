/*
 * Index for dimension tables. It assigns its own name pattern to indexNameRegExpS before
 * delegating to the inherited setName, and sets m_tbsSize to "large".
 */
package com.sydalia.shared.ddml.indexes;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * Represents index on Dimension Table.<br>
 */
public class DimensionTableIndex
	extends Index
{

	public DimensionTableIndex(Element inputIndex, Table inputMotherTable)
	{
		super(inputIndex, inputMotherTable);
		// This is assigned after the base constructor returns, so it replaces any value set there.
		m_tbsSize = "large";
	}
	
	protected void setName(String inputName)
	{
		// The pattern is a compile-time constant, so it is available even during base
		// construction.
		indexNameRegExpS = dimensionTableIndexNameRegExpS;
		super.setName(inputName);
	}
	
	protected static final String dimensionTableIndexNameRegExpS = "IW_([A-Z|0-9]{4})_([A-Z|0-9|_]{1,10})";

}
