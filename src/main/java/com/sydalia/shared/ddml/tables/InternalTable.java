/*
 * Defines an internal table that loosens validation for some history and tuner tables, then runs
 * the parent validation. It reports its type as INTERNAL and uses the internal-fg-name element for
 * its filegroup.
 */
package com.sydalia.shared.ddml.tables;

import org.jdom.Element;

public class InternalTable extends NonStatisticsTable {

	public InternalTable(Element inputTable) {
		super(inputTable);
	}
	
	@Override
	protected void validate(Element table) {
		
		//if this is a history table we'll do limited validation
		if (table.getAttributeValue("type").equalsIgnoreCase("HISTORY")) {
			String tableName = table.getAttributeValue("name");
			// For example, a HISTORY table named PS_OR_X_LOG gets limited validation, but PS_X_LOG
			// does not.
			if (tableName != null && tableName.startsWith("PS_OR") && (tableName.endsWith("_PREV") || tableName.endsWith("_CONTROL") || tableName.endsWith("_LOG") || tableName.endsWith("_OVER_TIME"))) {
				limitedValidation = true;
			}
		}
		
		//tuner table
		else if (table.getAttributeValue("type").equalsIgnoreCase("TUNER")) {
			limitedValidation = true;
		}
		
		// The flag is set first so it is already in place when the parent validation runs.
		super.validate(table);
	}
	
	@Override
	public String getTableType() {
		return "INTERNAL";
	}
	
	@Override
	protected String getTableTypeElementName() {
		return "internal-fg-name";
	}
}
