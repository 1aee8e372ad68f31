/*
 * Index for internal tables. It assigns its name pattern to indexNameRegExpS before delegating to
 * the inherited setName, and sets m_tbsSize to "medium".
 */
package com.sydalia.shared.ddml.indexes;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * Represents index on Internal Table.<br>
 */
public class InternalTableIndex
	extends Index
{

	public InternalTableIndex(Element inputIndex, Table inputMotherTable)
	{
		super(inputIndex, inputMotherTable);
		m_tbsSize = "medium";
	}
	
	protected void setName(String inputName)
	{
		indexNameRegExpS = internalTableIndexNameRegExpS;
		super.setName(inputName);
	}
	
	/**
	 * This pattern differs from the dimension and events patterns only in its IS_ prefix.
	 */
	protected static final String internalTableIndexNameRegExpS = "IS_([A-Z|0-9]{4})_([A-Z|0-9|_]{1,10})";

}
