/*
 * Adds statistics-table attributes to a BLOB column by pairing it with a StatisticsColumn built
 * from the same element. validate must run before getType or getLastLevelLiteral, because both
 * read from that helper.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class BlobStatisticsColumn extends BlobColumn implements StatisticableColumn
{

	// ---------------------------------------------------------------------

	StatisticsColumn statisticsColumn;

	// ---------------------------------------------------------------------

	public BlobStatisticsColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}

	// ---------------------------------------------------------------------

	public void validate(Element column)
	{
		statisticsColumn = new StatisticsColumn(column);
		//validate the column attributes
		super.validate(column);
		//validate and get the type and last-level for statistics tables
		statisticsColumn.validate(column);
		// The statistics check runs after the ordinary one and can only clear valid, so the column
		// stays valid only if both checks pass.
		if (!statisticsColumn.isValid())
		{
			valid = false;
		}
	}

	// ---------------------------------------------------------------------

	public String getType()
	{
		return statisticsColumn.getType();
	}

	// ---------------------------------------------------------------------

	public String getLastLevelLiteral()
	{
		return statisticsColumn.getLastLevelLiteral();
	}

	// ---------------------------------------------------------------------
}
