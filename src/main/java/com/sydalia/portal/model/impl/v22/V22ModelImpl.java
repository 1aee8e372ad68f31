/*
 * Abstract base for the 2.2 models. Subclasses supply the primary key, column list and table name.
 * The ModelImpl hooks for copying or initializing columns from another model do nothing here, and
 * validateCompatibility reports false for any model.
 */
package com.sydalia.portal.model.impl.v22;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.ModelImpl;

public abstract class V22ModelImpl extends ModelImpl {
		
	public abstract Object getPrimaryKey();
	
	/**
	 * Returns the same object as getPrimaryKey, typed as Object, while subclasses narrow
	 * getPrimaryKey's return type.
	 */
	public Object getPrimaryKeyObj() {
		return getPrimaryKey();
	}
	
	@Override
	protected boolean validateCompatibility(Model other) {
		return false;
	}
	
	@Override
	protected void copyChangedColumns(Model other) throws Exception {
	}
	
	@Override
	protected void copyUnchangedColumns(Model other) throws Exception {
	}
	
	@Override
	public abstract Object[][] getTableColumns();
	
	@Override
	protected void initializeNewColumns(Model other) throws Exception {
	}

	
	@Override
	public abstract String getTableName();

}
