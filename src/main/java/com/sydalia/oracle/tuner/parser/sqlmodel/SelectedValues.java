/*
 * Holds the select list of a query with its DISTINCT flag; the UNIQUE and ALL setters store
 * nothing. A scan visits each item in order, then queues a new-line-after-comma format action on
 * every item except the first.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

/**
 * Description : SelectedValues represent a list of selected values in select query.
 * Selected values may be a complex expressions, or simple column/table names
 */

public class SelectedValues extends ParserObject implements InterfaceClause
{
    private boolean m_selectDistinct = false;
	private ModelList m_selected = new ModelList();

	public boolean isDistinct()
	{
		return m_selectDistinct;
	}

	public ModelList getValues()
	{
		return m_selected;
	}

	public void addSelected(SelectedValue selected)
	{
		m_selected.addLast(selected);
	}

	public void setSelectDistinct(boolean distrinct)
	{
		m_selectDistinct = distrinct;
	}

	public void setSelectUnique(boolean unique)
	{}

	public void setSelectAll(boolean all)
	{}
	
	@Override
	public void performStandaloneDataScan(int scanLevel, ModelScan scan)
			throws ParserException
	{
		// ModelList.performScan ignores the separator string built here; the layout comes from the
		// format actions added next.
		m_selected.performScan(scanLevel, ','
				+ StringManipulation.getNewLine(scanLevel), scan);
		m_selected.addSeparators(FormatActionContainer.getFormatNLAfterComma(),
				scan);
	}
}
