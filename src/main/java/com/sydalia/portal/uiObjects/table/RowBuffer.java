package com.sydalia.portal.uiObjects.table;

import java.util.ArrayList;

public class RowBuffer
{
	private StringBuffer _sb;
	private int intPushIndex = 0;
	private String strClass = "OddRow";
	private ArrayList alColDefs;

	public RowBuffer (ArrayList alColDefs)
	{
		// Throws on an empty list; this mutates the shared ColumnDef, marking the last column for
		// every user of the list.
		ColumnDef cdLast = (ColumnDef)alColDefs.get(alColDefs.size() - 1);
		cdLast.strCellClass = " class='last'";
		this.alColDefs = alColDefs;
 		reset();
	}
	
	public void reset()
	{
		_sb = new StringBuffer();
		_sb.append("\r\n<tr class='" + strClass + "'>");
		// Compares references, which works because strClass only ever holds these literals; each
		// reset alternates the row class.
		strClass = strClass == "OddRow" ? "EvenRow" : "OddRow";
		intPushIndex = 0;
	}

	private void _pushStart (ColumnDef cdCurrent)
	{
		
		_sb.append("<td align=" + cdCurrent.strAlign);        
		_sb.append(cdCurrent.strCellClass);
		_sb.append(" noWrap='true'>");
		_sb.append("<div style='width:" + cdCurrent.strWidth + "px'>");
	}
		
	// Makes text safe for use inside a quoted HTML attribute
	private static String _escapeAttr (String strData)
	{
		if (strData == null)
		{
			// A null value renders as the text "null".
			return "null";
		}
		return strData.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
		
	public void push (String strData)
	{ 
		// Each push consumes the next column; pushing more values than columns throws
		// IndexOutOfBoundsException.
		ColumnDef cdCurrent = (ColumnDef)alColDefs.get(intPushIndex++);
		_pushStart(cdCurrent);
		// Exact, case-sensitive match, unlike alignment; these types are appended raw, unescaped.
		if ((cdCurrent.strFormatType.equals("icon")) || (cdCurrent.strFormatType.equals("html")) || cdCurrent.strFormatType.startsWith("sla") || cdCurrent.strFormatType.startsWith("stuckbar")) // for icons and rows that contain html, no tool tip is required
		{
			_sb.append(strData);
		}
		else 
			// plain text goes in a pre tag with a tool tip
		{
			_sb.append("<pre title='" + _escapeAttr(strData) + "'>" + _escapeAttr(strData) + "</pre>");
		}

		_sb.append("</div></td>\r\n");
	}
	
	public void pushHTML(String strData)
	{ 
		ColumnDef cdCurrent = (ColumnDef)alColDefs.get(intPushIndex++);
		_pushStart(cdCurrent);
		_sb.append(strData);	// No wrapping the whole thing with a <xmp> tag if its html, otherwise html doesnt get processed propertly
		_sb.append("</div></td>\r\n");
	}
	
	/**
	 * Closes the row and starts the next one, so calling toString twice yields two different rows.
	 */
	public String toString()
	{
		_sb.append ("</tr>");
		String strRow = _sb.toString();
		reset();
		return strRow;
	}


}
