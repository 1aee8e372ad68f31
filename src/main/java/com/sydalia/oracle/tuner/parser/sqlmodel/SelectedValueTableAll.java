/*
 * Models a table.* item. Its selected length is the length of the table's full name plus two, so a
 * full name EMP gives 3 + 2 = 5; a scan visits only the table.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * Description : SelectedValueTableAll represen table.* in a select list 
 *
 */

public class SelectedValueTableAll extends SelectedValue
{

	private Table m_table;

	public void setTable(Table table)
	{
		m_table = table;
	}

	public Table getTable()
	{
		return m_table;
	}
	
	@Override
	public int getSelectedLength() {
		return getTable ().getFullName ().length () + 2;
	}

	@Override
	public void performStandaloneDataScan(int scanLevel, ModelScan scan)
			throws ParserException
	{
        m_table.performScan(scanLevel, scan);		
	}
}
