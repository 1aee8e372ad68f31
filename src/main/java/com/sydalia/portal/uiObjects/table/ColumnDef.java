package com.sydalia.portal.uiObjects.table;

public class ColumnDef
{
	public String strWidth;
	public String strID; 
	public String strCaption;
	public String strFormatType;
	public String strAlign;
	public String strCellClass;
	
	/**
	 * Cons. 
	 * @param String strFormatType
	 * @param String strWidth
	 * @param String strCaption
	 */
	public ColumnDef(String strFormatType, String strWidth, String strCaption)
	{
		this.strFormatType = strFormatType;
		
		// "auto" becomes an empty width, so pushed cells get style 'width:px' with no number.
		if (strWidth != null && strWidth.equals("auto"))
		{
			strWidth = "";
		}
		else
		{
			// Widths that are not numbers fall back to a default
			try
			{
				Integer.parseInt(strWidth);
			}
			catch (NumberFormatException nfe)
			{
				// A null or non-numeric width such as "100px" becomes 70; the parsed value itself
				// is discarded.
				strWidth = "70";
			}
		}
		this.strWidth = strWidth;
		this.strCaption = strCaption;
		
		// strFormatType must not be null or this throws; matching is case-insensitive by
		// substring.
		strAlign = _getAlignStrForType(strFormatType.toLowerCase());
		strCellClass = "";
	}
	
	public ColumnDef(String strFormatType, String strWidth, String strCaption, String strID)
	{
		this(strFormatType, strWidth, strCaption);
		this.strID = strID;
	}
	
	private String _getAlignStrForType (String strFormatTypeLC)
	{
	
		String strAlign;
	
		// Numbers are right aligned
		if ((strFormatTypeLC.indexOf("number") > -1) || (strFormatTypeLC.indexOf("float") > -1) || (strFormatTypeLC.indexOf("percentage") > -1) ||  (strFormatTypeLC.indexOf("byte") > -1))
			strAlign = "Right";
		else
		{	// Make checkboxes icons and durations center aligned
			if ((strFormatTypeLC.indexOf("icon") > -1) || (strFormatTypeLC.indexOf("checkbox") > -1) || (strFormatTypeLC.indexOf("duration") > -1) )
				strAlign = "Center";
			else
				strAlign = "Left";
		}		

		return strAlign;		
	}
}
