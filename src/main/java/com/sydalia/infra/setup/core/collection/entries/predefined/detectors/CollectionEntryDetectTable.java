/*
 * Rowset detector for a fixed table. buildTable fills column names through setNames and rows
 * through addRow, and is called lazily at most once by whichever of getConnections or getRowset
 * runs first. Each name becomes one immediate connection and the element name of a field in every
 * row.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public abstract class CollectionEntryDetectTable extends CollectionEntryDetectRowset
{
	public static final String DISPLAY_SUFFIX = "-display";

	private LinkedList<String> m_names;
	private LinkedList<LinkedList<String>> m_rows;
	private boolean m_isTableSet = false;
	
	protected abstract void buildTable() throws PssInternalException;
	
	/**
	 * Must be called before addRow because it creates the row list; calling it again discards
	 * earlier rows.
	 */
	protected void setNames(String... names) throws PssInternalException
	{
		m_rows = new LinkedList<LinkedList<String>>();
		m_names = new LinkedList<String>();
		for(String name : names)
		{
			m_names.add(name);
		}
	}
	
	/**
	 * A row with fewer values than names makes getRowset throw NoSuchElementException; extra
	 * values are ignored. For example, names (a, b) with row (1, 2, 3) gives a=1, b=2.
	 */
	protected void addRow(String... values) throws PssInternalException
	{
		LinkedList<String> row = new LinkedList<String>();
		for (String value : values)
		{
			row.add(value);
		}
		m_rows.add(row);
	}
	
	public CollectionEntryDetectTable(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected final DetectorParametersConnections getConnections() throws PssInternalException
	{
		// Ensures m_names exists before iterating; without buildTable calling setNames, m_names
		// would be null.
		if (!m_isTableSet)
		{
			buildTable();
			m_isTableSet = true;
		}
		DetectorParametersConnections result = new DetectorParametersConnections();
		for(String name : m_names)
		{
			result.addImmediateConnection(name);
		}
		return result;
	}

	@Override
	protected Element getRowset() throws PssInternalException
	{
		if (!m_isTableSet)
		{
			buildTable();
			m_isTableSet = true;
		}
		Element rowset = new Element("rowset");
		for (LinkedList<String> values : m_rows)
		{
			Element row = new Element("row");
			rowset.addContent(row);
			Iterator <String> value = values.iterator();
			for (String name : m_names)
			{
				Element field = new Element(name);
				field.setText(value.next());
				row.addContent(field);
			}
		}
		return rowset;
	}
	
	/**
	 * Returns 0 until the table has been built by getConnections or getRowset.
	 */
	protected int size()
	{
		if (m_isTableSet)
		{
			return m_rows.size();
		}
		return 0;
	}
}
