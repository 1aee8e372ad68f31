package com.sydalia.portal.uiObjects.table;

import java.util.HashMap;
import java.util.Iterator;

public class IconsLegend
{

	private HashMap _hmIcons;
	
	public IconsLegend()
	{
		_hmIcons = new HashMap();
	}

	public void addIcon(Icon icon)
	{
		// Keyed by image HTML, so a second icon with the same image keeps the first description.
		if (_hmIcons.get(icon.strHTMLImage)==null) //If the HTML isn't already in the hash map
		{
			_hmIcons.put(icon.strHTMLImage, icon);
		}
	}

	/**
	 * Returns the icons and descriptions to be displayed as a legend in the control.
	 */
	public String toString()
	{
		// An empty legend adds nothing, not an empty table.
		if (_hmIcons.size()==0)
		{
			return "";
		}
	
		StringBuffer sb = new StringBuffer();
		sb.append("<TABLE cellspacing=0 class='IconsLegendTable'>");
		sb.append("<TR>");
	
		// HashMap order is unspecified, so legend cells may appear in any order.
		Iterator itIcons = _hmIcons.keySet().iterator();
		while (itIcons.hasNext())
		{
			String strIconKey = itIcons.next().toString();
			Icon icon = (Icon)_hmIcons.get(strIconKey);

			sb.append("<TD noWrap>");
			sb.append(icon.strHTMLImage);
			sb.append("</TD>");
			
			sb.append("<TD noWrap class=CellDescription>");
			sb.append(icon.strLegendDescription);
			sb.append("</TD>");
		}
		
		// End the table and return
		sb.append("</TR></TABLE>");
		return sb.toString();
		
	}
}
