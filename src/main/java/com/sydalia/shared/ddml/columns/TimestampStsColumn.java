/*
 * Same as the statistics timestamp column, except it never emits a CHECK constraint on any
 * database.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class TimestampStsColumn extends TimestampStatisticsColumn {

	public TimestampStsColumn(Element inputColumn, Table inputMotherTable) {
		super(inputColumn, inputMotherTable);
	}
	
	protected String getDBMSSpecificCheckConstraint(String dbms, String version) {
		
		return "";
	}



}
