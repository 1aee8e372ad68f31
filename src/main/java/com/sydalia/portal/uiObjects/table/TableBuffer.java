/*
 * Builds an HTML table in one growing buffer: the constructor writes the table opening and a
 * header row from the column definitions, addRow and addLegend append content, and toString closes
 * it. Each toString call appends closing tags again, so it belongs after all rows.
 */
package com.sydalia.portal.uiObjects.table;

import java.util.ArrayList;

public class TableBuffer
{
	private StringBuffer _sb;
	
	public TableBuffer(ArrayList alColDefs)
	{
		_sb = new StringBuffer();
		_sb.append ("<table cellpadding=0 cellspacing=0 class='SymTable'>\r\n<tbody>\r\n");
		_buildHeaders(alColDefs);
	}
	
	private void _buildHeaders (ArrayList alColDefs)
	{
		int i;
		// Add a header row with one header cell per column
	
		_sb.append("\t<tr>\r\n");
		for(i=0; i<alColDefs.size() ; i++)					
		{
			ColumnDef cdCurrent = (ColumnDef)alColDefs.get(i);

			// Add this header   
			_sb.append("\t<th title='");
			_sb.append(cdCurrent.strCaption);
			_sb.append("'>");
			
			_sb.append("<div style='width:" + cdCurrent.strWidth + "px'>");
			_sb.append(cdCurrent.strCaption);
			_sb.append("</div></th>\r\n");
		}
		
		_sb.append ("</tr>\r\n");
	}
	
	public void addRow(RowBuffer rbSrc)
	{
		// RowBuffer.toString closes the row and resets that buffer, so one RowBuffer can be
		// refilled for the next row.
		_sb.append (rbSrc.toString());
	}

	public void addLegend (IconsLegend iconsLegend)
	{
		_sb.append (iconsLegend.toString());
	}

	
	public String toString()
	{
		_sb.append("\r\n</tbody>\r\n</table>\r\n");
		return _sb.toString();
	}
}
