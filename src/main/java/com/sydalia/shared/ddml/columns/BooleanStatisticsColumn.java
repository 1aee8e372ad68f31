/*
 * Adds statistics-table attributes to a BOOLEAN column through a StatisticsColumn built from the
 * same element. getType and getLastLevelLiteral read that helper, so validate must run before
 * either is called.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class BooleanStatisticsColumn extends BooleanColumn implements StatisticableColumn
{

	// ---------------------------------------------------------------------

	StatisticsColumn statisticsColumn;

	// ---------------------------------------------------------------------

	public BooleanStatisticsColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}

	// ---------------------------------------------------------------------

	public void validate(Element column)
	{
		// Resetting valid first stops a failure recorded before this call from carrying over; only
		// the checks that follow can clear it again.
		valid = true;
		//validate statistics specific attributes
		statisticsColumn = new StatisticsColumn(column);
		super.validate(column);
		statisticsColumn.validate(column);

		if (!statisticsColumn.isValid())
		{
			valid = false;
		}
	}

	// ---------------------------------------------------------------------
	
	public String getType ()
	{
		return statisticsColumn.getType();
	}
	
	public String getLastLevelLiteral ()
	{
		return statisticsColumn.getLastLevelLiteral();
	}
	
	// ---------------------------------------------------------------------
	
}
