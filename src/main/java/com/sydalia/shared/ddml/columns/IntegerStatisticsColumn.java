/*
 * Adds statistics checks to an INTEGER column: validate runs the base checks and a
 * StatisticsColumn built from the same element, whose failure invalidates this column. getType and
 * getLastLevelLiteral delegate to that helper, so validate must run first.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class IntegerStatisticsColumn extends IntegerColumn implements StatisticableColumn{
	StatisticsColumn statisticsColumn;
	public IntegerStatisticsColumn(Element inputColumn, Table inputMotherTable) {
		super(inputColumn, inputMotherTable);
	}
	
	
	public void validate(Element column ){
		statisticsColumn = new StatisticsColumn(column);
		super.validate(column);
		statisticsColumn.validate(column);
		if (! statisticsColumn.isValid()) valid=false;
	}
	
	public String getType(){
		return statisticsColumn.getType();		
	}
	
	public String getLastLevelLiteral(){
		return statisticsColumn.getLastLevelLiteral();
	}
	

}
