/*
 * Holds a named table of string rows under a fixed list of columns and converts it to and from the
 * thin data format. On the client, rows come in through addRow and addData appends the table as an
 * object with a name, a columns array and a rows array of arrays; the data-element constructor
 * reads that same shape back, as ThinTablesManager does for received data.
 */
package com.sydalia.infra.thin.core.data;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.thin.InterfaceThinData;
import com.sydalia.shared.util.thin.InterfaceThinDataArray;
import com.sydalia.shared.util.thin.InterfaceThinDataElement;
import com.sydalia.shared.util.thin.InterfaceThinTable;

import java.util.Arrays;
import java.util.LinkedList;

public class ThinTable implements InterfaceThinTable {

	private static final String NAME = "name";
	private static final String COLUMNS = "columns";
	private static final String ROWS = "rows";
	
	private String m_name;
	private String[] m_columns;
	private LinkedList<String[]> m_rows;
	
	/**
	 * instantiate a table - typically used on the client
	 * @param name name
	 * @param columns an array of columns (to be sent later to the server)
	 */
	public ThinTable(final String name,final String... columns) {
		m_name = name;
		// The columns array is kept as passed, not copied; its length sets how many values every
		// row must have.
		m_columns = columns;
		m_rows = new LinkedList<String[]>();
	}
	
	/**
	 * construct a table based on a data structure.
	 * @param table data element describing the table
	 * @throws PssInternalException internal error
	 */
	public ThinTable(InterfaceThinDataElement table) throws PssInternalException {
		m_name = table.getProperty(NAME,true);
		InterfaceThinDataArray columns = table.getChildArray(COLUMNS,true);
		m_columns = columns.getAsStringArray();
		m_rows = new LinkedList<String[]>();
		InterfaceThinDataArray rows = table.getChildArray(ROWS,true);
		// Every row must be a JSON array; each value is read with asText.
		for(InterfaceThinData row:rows) {
			InterfaceThinDataArray values = row.getAsArray();
			String[] valuesString = values.getAsStringArray(); 
			m_rows.add(valuesString);
		}
	}

	@Override
	public void addRow(String... values) throws PssInternalException {
		// Example: a table with columns (host, cpu) rejects addRow("a") because 1 value is not 2.
		if (values.length != m_columns.length) {
			throw new InfraException(null,"table "+m_name+" has "+m_columns.length+" columns, but added "+values.length+" values");
		}
		// add row
		m_rows.add(values);
	}

	public void addData(InterfaceThinDataArray data) throws PssInternalException {
		InterfaceThinDataElement table = data.addChild();
		// name
		table.setProperty(NAME, m_name);
		// columns
		InterfaceThinDataArray columns = table.addArray(COLUMNS);
		for(String column:m_columns) {
			columns.addValue(column);
		}
		// rows
		InterfaceThinDataArray rows = table.addArray(ROWS);
		for(String[] row:m_rows) {
			InterfaceThinDataArray rowContainer = rows.addArray();
			for(String value:row) {
				rowContainer.addValue(value);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("table " + getName() + "\n");
		result.append("columns: " + Arrays.toString(getColumns()) + "\n");
		for (String[] row : getRows()) {
			result.append("row: " + Arrays.toString(row) + "\n");
		}
		return result.toString();
	}

	@Override
	public LinkedList<String[]> getRows() {
		// The live list is returned, so changes made by callers alter the table and what addData
		// sends.
		return m_rows;
	}

	@Override
	public String[] getColumns() {
		return m_columns;	
	}

	@Override
	public String getName() {
		return m_name;
	}
}
