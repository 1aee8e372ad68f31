/*
 * A varbinary column that also validates and exposes statistics metadata through a
 * StatisticsColumn created in validate. getType and getLastLevelLiteral need validate to run
 * first.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class VarbinaryStatisticsColumn extends VarbinaryColumn 
	implements StatisticableColumn {

	StatisticsColumn statisticsColumn;

	public VarbinaryStatisticsColumn(Element inputColumn,
			Table inputMotherTable) {
		super(inputColumn, inputMotherTable);

	}
	
	/**
	 * The column stays valid only if both the inherited checks and the statistics checks pass.
	 */
	public void validate(Element column) {
		statisticsColumn = new StatisticsColumn(column);
		
		super.validate(column);
		statisticsColumn.validate(column);
		
		if (!statisticsColumn.isValid()) {
			valid = false;
		}
	}
	
	public String getType() {
		return statisticsColumn.getType();
	}
	
	public String getLastLevelLiteral() {
		return statisticsColumn.getLastLevelLiteral();
	}

}
