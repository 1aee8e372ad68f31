/*
 * Turns a JDBC result set into rows that map each column label to a string value. The constructor
 * reads the column labels once from the metadata. getNext then advances the cursor one row and
 * pairs each label with the value at the same 1-based position. getRes drains all remaining rows
 * into a list in cursor order.
 */
package com.sydalia.portal.portlets.upgrade.v8tov85;

import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EnhancedResultSet {
	
	private ResultSet m_resultSet;
	/**
	 * Column labels in select order; position k in this list is column k+1 of the result set. It
	 * stays null when the constructor is given a null result set.
	 */
	private LinkedList<String> m_columnsNames;
	
	public EnhancedResultSet(ResultSet resultSet) throws UpgradeHandledException {
		
		m_resultSet = resultSet;
		if (m_resultSet == null) {
			return;
		}
		
		try {
			int columnsAmount = m_resultSet.getMetaData().getColumnCount();
			m_columnsNames = new LinkedList<String>();
			for (int i = 1; i <= columnsAmount; i++) {
				String columnName = m_resultSet.getMetaData().getColumnLabel(i);
				m_columnsNames.addLast(columnName);
			}
		}
		catch (Exception e) {
			throw new UpgradeHandledException("error enumarating fields", e);
		}
	}
	
	public HashMap<String, String> getNext() throws UpgradeHandledException {
	    
		try {
			if (!m_resultSet.next()) {
				return null;
			}
					
			// get the row values in to a hash table
			HashMap<String, String> values = new HashMap<String, String>();
			Iterator<String> names = m_columnsNames.iterator();
			int i = 1;
			while (names.hasNext()) {
				String name = names.next();
				String value = m_resultSet.getString(i);
				// SQL NULL becomes "", so callers can't tell a NULL from an empty string.
				if (value == null) {
					value = "";
				}
				// If two columns share a label, the later column overwrites the earlier one in the
				// map.
				values.put(name, value);
				i++;
			}
			
			return values;
		}
		catch (SQLException e) {
			throw new UpgradeHandledException("failed to check if next row exists in result set", e);
		}
	}
	
	public List<HashMap<String , String>> getRes() throws UpgradeHandledException  {
	    
		List<HashMap<String, String>> results = new LinkedList<HashMap<String, String>>();
		
		HashMap<String, String> value = getNext();
		
		while (value != null) {
		    results.add(value);
			value = getNext();
		}
		
		return results;
		
	}

}
