/*
 * Holds one data type definition: its resource number, key, dependency numbers, save priority and
 * default flag, all fixed at construction, plus the tables assigned to it through addTable.
 */
package com.sydalia.shared.ddml.dataTyps;

import com.sydalia.shared.ddml.tables.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataType
{
	private int m_resource;
	private String m_key;
	private Set<Integer> m_dependencies;
	private int m_savePriority;
	private boolean m_default = false;
	private List<String> m_tablesNames = null;
	private Set<Table> m_tables = null;
	
	public DataType(int resource, String key, Set<Integer> dependencies, int priority, boolean isDefault)
	{
		m_resource = resource;
		m_key = key;
		m_dependencies = dependencies;
		m_savePriority = priority;
		m_default = isDefault;
		
		m_tablesNames = new ArrayList<String>();
		m_tables = new HashSet<Table>();
	}

	public Set<Integer> getDependencies()
	{
		return m_dependencies;
	}

	public int getSavePriority()
	{
		return m_savePriority;
	}

	/**
	 * Each table goes into both collections; a table added twice is kept once in the set but its
	 * name appears twice in the list.
	 */
	public void addTable(Table table)
	{
		m_tables.add(table);
		m_tablesNames.add(table.getName());
	}
	
	public Set<Table> getTables()
	{
		return m_tables;
	}
	
	public List<String> getTablesNames()
	{
		return m_tablesNames;
	}
	
	public boolean isDefualt()
	{
		return m_default;
	}

	public int getResource() {
		return m_resource;
	}

	public String getKey() {
		return m_key;
	}
}
