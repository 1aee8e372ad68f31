package com.sydalia.portal.model;

import com.sydalia.portal.upgrade.util.InsertStatementColumn;

import java.util.List;

public interface Model 
{
	/**
	 *  Add all row model to the new database model.
	 */
	boolean importModelData(Model importedModel, DataBase oldDataBase)
		throws Exception;
	
	/**
	 * Sets the columns from the string values in the order of getTableColumns.
	 */
	void populateData(String[] rowData)
		throws Exception;

	/**
	 *  Generate insert statement to the database.
	 */
	List<InsertStatementColumn> getInsertStatementColumns()
		throws Exception;
	
	/**
	 * Return object array with 0 index as the column name and 1 index with column type.
	 */
	Object[][] getTableColumns();
	
	/**
	 *  Return table name.
	 */
	String getTableName();

	/**
	 * Called only after this row has been imported and added to its table, to add further rows to
	 * the new database.
	 */
	void createDerivedRows(DataBase newDataBase, Model oldRow)
		throws Exception;

	/**
	 * Returns key object for the model.
	 */
	Object getPrimaryKeyObj();
}
