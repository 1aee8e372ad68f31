/*
 * Adds statistics attributes to a VARCHAR column. validate builds a StatisticsColumn from the same
 * element, and getType and getLastLevelLiteral read from it, so both depend on validate having run
 * first.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class VarcharStatisticsColumn extends VarcharColumn implements StatisticableColumn
{
	StatisticsColumn statisticsColumn;
	
	public VarcharStatisticsColumn(Element inputColumn, Table inputMotherTable) 
	{
		super(inputColumn, inputMotherTable);
	}

	@Override
	public void validate(Element column)
	{
		this.statisticsColumn = new StatisticsColumn(column);
 
		super.validate(column);
		this.statisticsColumn.validate(column);
		
		// A statistics failure only clears valid; it never sets it back to true.
		if (!this.statisticsColumn.isValid())
		{
			this.valid = false;
		}
	}
	
	@Override
	public String getType()
	{
		return statisticsColumn.getType();
	}
	
	@Override
	public String getLastLevelLiteral()
	{
		return statisticsColumn.getLastLevelLiteral();
	}
}
