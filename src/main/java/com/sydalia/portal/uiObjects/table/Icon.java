package com.sydalia.portal.uiObjects.table;

public class Icon
{
	public String strKey;
	/**
	 * Also the key that IconsLegend uses to drop duplicate icons.
	 */
	public String strHTMLImage; // This is the HTML to render the icon as an image (eg: <img src='pic.gif'>).
	public String strLegendDescription;
	
	public Icon (String strKey, String strHTMLImage, String strLegendDescription)
	{
		this.strKey = strKey;
		this.strHTMLImage = strHTMLImage;
		this.strLegendDescription = strLegendDescription;
	}

}
