/*
 * Index for events tables. It assigns its name pattern to indexNameRegExpS before delegating to
 * the inherited setName, and sets m_tbsSize to "medium".
 */
package com.sydalia.shared.ddml.indexes;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * Represents index on Events Table.<br>
 */
public class EventsTableIndex
	extends Index
{

	public EventsTableIndex(Element inputIndex, Table inputMotherTable)
	{
		super(inputIndex, inputMotherTable);
		m_tbsSize = "medium";
	}
	
	protected void setName(String inputName)
	{
		indexNameRegExpS = eventsTableIndexNameRegExpS;
		super.setName(inputName);
	}
	
	/**
	 * The pattern text is the same as the dimension-table one.
	 */
	protected static final String eventsTableIndexNameRegExpS = "IW_([A-Z|0-9]{4})_([A-Z|0-9|_]{1,10})";

}
