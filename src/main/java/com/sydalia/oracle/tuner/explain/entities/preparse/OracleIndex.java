package com.sydalia.oracle.tuner.explain.entities.preparse;

/** 
 * Oracle index metadata.
 * Note that OracleIndex isn't extracted and therefore created in a preparse layer.
 */

public class OracleIndex extends OracleColumnableObject {

	private static final long serialVersionUID = 4985047634L;

	/*
	 * Ctor
	 */
	public OracleIndex(long objectId, String objectName, String objectOwner){
		// External objects are built without column rows and get no ROWID column.
		super.initExternalObject(objectId, objectName, objectOwner);
	}
	
	/**
	 * add a column to the index being built
	 * 
	 * @param columnName the index column name
	 * @param columnType the column type
	 * @param columnPosition the index column position (>0 please)
	 */
	public void addIndexColumn(String columnName, int columnType, int columnPosition){
		// Index columns carry no precision, scale or nullability.
		addObjectColumn(columnName, columnType, 0, 0, false, columnPosition);
	}
	
}
