package com.sydalia.infra.inventory.core;

import com.sydalia.infra.inventory.ExcelWrapper;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

/**
 * A single inventory sheet. Could read from the registry, query, ect...
 * Will be responsible for getting the data (from any source and format to be written to excel).
 */
public abstract class Sheet
{
	private HSSFSheet m_sheet;
	/**
	 * Next free row index; each sheet starts at row 0 and counts up by one per addRow.
	 */
	private int m_rowNumber = 0;

	public abstract void createSheet() throws PssInternalException;

	public Sheet(HSSFWorkbook workBook, String name)
    {
        // Returns null if the template has no sheet of that name, and every later addRow would
        // then fail.
        m_sheet = workBook.getSheet(name);
    }

	protected void addRow(ArrayList<String> values)
	{
        // The short cast wraps past 32767, which bounds the rows one sheet can take.
        ExcelWrapper.createRow(m_sheet, (short)m_rowNumber, values.toArray(new String[0]));
        m_rowNumber++;
	}
	
	protected void addSheetHeaders()
	{
	    // Reads the template's row 0 and rewrites it in place, since m_rowNumber starts at 0; the
	    // template sheet must have that row.
	    Iterator<Cell> cells = m_sheet.getRow(0).cellIterator();
	    ArrayList<String> values = new ArrayList<String>();
	    while (cells.hasNext())
		{
	    	values.add(cells.next().getStringCellValue());
		}
        addRow(values);
	}
}
