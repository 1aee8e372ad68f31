/*
 * Holds the rows of one model class, keyed by each row's primary key. Rows come either from an
 * export file, where each line is populated column by column, or from another version's table,
 * where each row is converted with importModelData and may then create derived rows in the new
 * database. New rows are made by reflection from the model class.
 */
package com.sydalia.portal.model;

import com.sydalia.portal.upgrade.util.ExportFileParser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The table class represents a generic table model. The only contract required by any model is to populate from file and import from another model.
  */
public class Table<T extends Model> 
{
	private static final Logger m_logger = Logger.getLogger(Table.class.getName());

	private Class<T> m_modelClass;
	/**
	 * Keyed by getPrimaryKeyObj, so adding a row whose key is already present replaces the earlier
	 * row.
	 */
	private HashMap<Object, T> m_rowsMap;
	
	
	public Table(Class<T> modelClass) 
	{
		m_modelClass = modelClass;
		m_rowsMap = new HashMap<Object, T>();
	}

	/**
	 *  Populate table rows from file.
	 */
	public void populateDataFromFile(String tableName) 
	{
		m_logger.debug("Table "+tableName+ " starting populateDataFromFile");
		
		ExportFileParser dbData;
		
		dbData = new ExportFileParser(tableName);	
		
		for (String[] rowValues : dbData.getValuesList())
		{
			T newRow = createNewRow();
			
			if (newRow != null)
			{
				try {
					newRow.populateData(rowValues);
	
					addRow(newRow);
				}
				catch (Exception e)
				{
					// A row that fails to populate is logged and skipped, and the remaining rows
					// are still read.
					m_logger.error("Failed to populate row data.",e);
				}
			}
		}
	}

	/**
	 *  Import data from another table and database models. The data require conversion for the newer version table.
	 */
	public void importTableData(Table<? extends Model> otherTable, DataBase newDataBase, DataBase oldDataBase) 
	{
		Iterator<Model> rowsIterator = (Iterator<Model>) otherTable.getRows().iterator();
		
		while (rowsIterator.hasNext())
		{
			T newRow = createNewRow();
			
			if (newRow != null)
			{
				try {
					Model oldModel = rowsIterator.next();
					if (newRow.importModelData(oldModel, oldDataBase)) 
					{
						// Derived rows are created only for rows that importModelData accepted and
						// that were stored; rows it rejects (incompatible, filtered or duplicate)
						// are dropped without an error.
						if (addRow(newRow))
						{
							newRow.createDerivedRows(newDataBase, oldModel);
						}
					}
				}
				catch (Exception e)
				{
					m_logger.error("Failed to import row data.",e);
				}
				
			}
		}		
	}

	public Collection<T> getRows()
	{
		return m_rowsMap.values();
	}

	public T createNewRow() 
	{
		try {
			// Needs an accessible no-argument constructor; otherwise the error is logged and null
			// is returned, and callers then skip the row.
			return m_modelClass.newInstance();
		} catch (IllegalAccessException iae) {
			m_logger.error("Failed to create new row instance.",iae);
		} catch (InstantiationException ie) {
			m_logger.error("Failed to create new row instance.",ie);
		}
		
		return null;
	}

	public boolean addRow(Model newRow) 
	{
		if (newRow == null)
		{
			return false;
		}
		
		try {
			m_rowsMap.put(newRow.getPrimaryKeyObj(), (T)newRow);
			return true;
		} catch (ClassCastException cce) {
			m_logger.error("Failed to add row to table. Incompatible Model.", cce);
		}
		
		return false;
	}

	public T getRow(Object primaryKey)
	{
		return m_rowsMap.get(primaryKey);
	}
}
