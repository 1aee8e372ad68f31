package com.sydalia.portal.uiObjects.renderers;

import java.util.HashMap;

import org.jdom.Element;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;

/* 
 * the 'rx' prefix in class name stands for 'reverse' representation of XML

X - XML representation, Y - HTML/Chart representation

--- XML ===> chart ---
ROW 		dataset
CAPTION 	Pie/keyRange/XAXIS
FIELD		series
VALUE		value on chart					
 */

/**
 * Pie of the first row where the fields are the raw XML elements: the element name is both the
 * slice caption and the name of the row value.
 */
public class RXPie extends Pie // mother class
{
	public RXPie(HashMap hmParams) throws Exception
	{
		super(hmParams); // call base constructor
	}

	/** Must be RX because of the dataset we get */
	protected Dataset _xmlToDataset() throws Exception
	{
		DefaultPieDataset pieDataset = new DefaultPieDataset();
		if (_lxeRows == null || _lxeRows.size() == 0)
			return pieDataset;

		Element xeRow = (Element) _lxeRows.get(0);
		// the first field is the title
		for (int iF = 1; iF < _lxeFields.size(); iF++)
		{
			String strFieldCaption = ((Element) _lxeFields.get(iF)).getName();
			insertValue(xeRow.getChildText(strFieldCaption), strFieldCaption, pieDataset); // ignore not-number-values
		}
		return pieDataset;
	}
}
