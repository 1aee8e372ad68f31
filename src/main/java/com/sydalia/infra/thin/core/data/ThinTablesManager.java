package com.sydalia.infra.thin.core.data;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.thin.InterfaceThinData;
import com.sydalia.shared.util.thin.InterfaceThinDataArray;
import com.sydalia.shared.util.thin.InterfaceThinDataElement;
import com.sydalia.shared.util.thin.InterfaceThinTable;
import com.sydalia.shared.util.thin.InterfaceThinTablesManager;

import java.util.LinkedList;

/**
 * Holds tables in insertion order; getData writes them under "tables" in that order, and the data
 * constructor reads the same layout back.
 */
public class ThinTablesManager implements InterfaceThinTablesManager {
	private static final String TABLES = "tables"; 
	
	private LinkedList<InterfaceThinTable> m_tables = new LinkedList<InterfaceThinTable>();
	
	/**
	 * instantiate the manager for client usage. It's empty initially
	 */
	public ThinTablesManager() {
	}
	
	/**
	 * build the manager based on a thin data element (from the server)
	 * @param data data element for the tables manager 
	 * @throws PssInternalException internal error
	 */
	public ThinTablesManager(InterfaceThinDataElement data) throws PssInternalException {
		InterfaceThinDataArray tables = data.getChildArray(TABLES,true);
		for(InterfaceThinData table:tables) {
			// get element
			InterfaceThinDataElement tableElement = table.getAsElement();
			// build thin table
			ThinTable thinTable = new ThinTable(tableElement);
			m_tables.add(thinTable);
		}
		
	}
	
	@Override
	public LinkedList<InterfaceThinTable> getTables() {
		return m_tables;
	}

	@Override
	public InterfaceThinTable addTable(String tableName, String... columns) throws PssInternalException {
		// No name check: adding the same name twice gives two tables, which is why
		// ThinScheduledSender keeps its own map.
		ThinTable table = new ThinTable(tableName,columns);
		m_tables.add(table);
		return table;
	}

	@Override
	public InterfaceThinDataElement getData() throws PssInternalException{
		// create structure
		ThinDataElement element = new  ThinDataElement();
		InterfaceThinDataArray tablesElement = element.addArray(TABLES); 
		// fill it 
		for(InterfaceThinTable table:m_tables) {
			((ThinTable)table).addData(tablesElement);
		}
		// The cast in the loop above needs each table to be a ThinTable, as those created by
		// addTable and the data constructor are.
		return element;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for(InterfaceThinTable table:getTables()) {
			result.append(table+"\n");
		}
		return result.toString();
	}
}
