package com.sydalia.oracle.tuner.parser.application.refertab;

import com.sydalia.oracle.tuner.parser.application.ApplicationBuilder;
import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;
import com.sydalia.oracle.tuner.parser.logic.result.ResultTable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class ReferTabBuilder implements ApplicationBuilder
{
	private final HashMap m_lines = new HashMap();
	private Set m_tables = null;

	public final void setLinesSource(Set tables)
	{
		m_tables = tables;
	}
	public final void buildLines()
	{
		ResultTable table = null;
		ReferTabTableLine tableLine = null;
		ReferTabColumnLine columnLine = null;
		ResultColumn column = null;
		// expandMode follows whether the current table in the iteration is an expand table.
		boolean expandMode = false;
		for (Iterator tables = m_tables.iterator(); tables.hasNext();)
		{
			table = (ResultTable) tables.next();
			if (table.isHintTable())
				continue;
			expandMode = table.isExpand();
			tableLine = new ReferTabTableLine(table, expandMode); // create a table line
			for (Iterator columns = table.getColumns().iterator(); columns.hasNext();)
			{
				column = (ResultColumn) columns.next();
				columnLine = new ReferTabColumnLine(tableLine, column, column.isSourceExpanded()); // create a column line
				// Column ids repeat across tables with the same subquery, owner, name, table
				// number and column text; a repeat merges the earlier line's summary into the new
				// one, which then replaces it in the map.
				if (m_lines.containsKey(columnLine.getId()))
				{
					ReferTabColumnLine existingColumnLine = (ReferTabColumnLine) m_lines.get(columnLine.getId());
					columnLine.summarize(existingColumnLine);
				} else
					columnLine.summarize(); // summarize this column
				m_lines.put(columnLine.getId(), columnLine); // add a column line to the refer tab
			} // for all columns in the table
			// Table ids use ':' before the number while column ids use '.', so a table line never
			// shares a key with a column line.
			m_lines.put(tableLine.getId(), tableLine);
		} // all tables in all subqueries
	} // buildLines

	public final void printLines()
	{

	} // printLines

	/**
	 * The collection is a live view of the map, with no fixed order between table and column
	 * lines.
	 */
	public final Collection getLines()
	{
		return m_lines.values();
	}

} // class ReferTabBuilder
