package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * A FloatColumn that belongs to a statistics table and carries statistics
 * attributes.
 * 
 */
public class FloatStatisticsColumn extends FloatColumn implements
		StatisticableColumn
{

	StatisticsColumn statisticsColumn;

	/**
	 * creates a FloatStatisticsColumn object
	 * 
	 * @param inputColumn
	 *            the column definition XML object
	 * @param inputMotherTable
	 *            the table that contains the column
	 */
	public FloatStatisticsColumn(Element inputColumn, Table inputMotherTable)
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
		// The holder is built before super.validate, so that base validation can reach getType and
		// getLastLevelLiteral without a null.
		statisticsColumn = new StatisticsColumn(column);
		super.validate(column);
		statisticsColumn.validate(column);
		// Statistics errors make the column invalid even when the float checks pass.
		if (!statisticsColumn.isValid())
			valid = false;
	}

	@Override
	public String getType()
	{
		// This is null-dangerous before validate has run, because the holder is set only there.
		return statisticsColumn.getType();
	}

	/**
	 * @see com.sydalia.shared.ddml.columns.StatisticableColumn#getLastLevelLiteral()
	 */
	@Override
	public String getLastLevelLiteral()
	{
		return statisticsColumn.getLastLevelLiteral();
	}

	

}
