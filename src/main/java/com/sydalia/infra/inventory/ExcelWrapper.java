package com.sydalia.infra.inventory;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * Writes rows of text into an Excel sheet.
 */
public class ExcelWrapper
{
	/**
	 * Creates the row (replacing a row already at that index) with one text cell per value, from
	 * column 0 on. A null value gives a blank cell.
	 */
	public static HSSFRow createRow(HSSFSheet sheet, short rowNumber, String[] values)
	{
		HSSFRow row = sheet.createRow(rowNumber);
		for (int column = 0; column < values.length; column++)
		{
			HSSFCell cell = row.createCell(column);
			cell.setCellValue(values[column]);
		}
		return row;
	}
}
