package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * A DecimalColumn that belongs to a statistics table and carries statistics
 * attributes.
 * 
 */
public class DecimalStatisticsColumn extends DecimalColumn implements
		StatisticableColumn
{

	StatisticsColumn statisticsColumn;

	/**
	 * creates a DecimalStatisticsColumn object
	 * 
	 * @param inputColumn
	 *            the column definition XML object
	 * @param inputMotherTable
	 *            the table that contains the column
	 */
	public DecimalStatisticsColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}


	/**
	 * Validates the column and its statistics attributes
	 * 
	 * @param column
	 *            the column definition XML object
	 */
	@Override
	public void validate(Element column)
	{
		// The statistics holder is created before super.validate runs, so that the overridden
		// hooks and getters reached from the base validation never see null.
		statisticsColumn = new StatisticsColumn(column);
		super.validate(column);
		statisticsColumn.validate(column);
		// A failure in either the base checks or the statistics checks marks the whole column
		// invalid.
		if (!statisticsColumn.isValid())
			valid = false;
	}

	@Override
	public String getType()
	{
		// This returns the value from the statistics holder, which exists only after validate has
		// run.
		return statisticsColumn.getType();
	}

	@Override
	public String getLastLevelLiteral()
	{
		return statisticsColumn.getLastLevelLiteral();
	}

}
