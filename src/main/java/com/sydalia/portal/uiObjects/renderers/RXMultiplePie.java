package com.sydalia.portal.uiObjects.renderers;

import java.util.HashMap;

import org.jdom.Element;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * "Reverse X Multiple Pie chart " representation. One row is the subject,
 *  The fields are the slices in the pie. More than 1 row can be
 *  interesting in the scope of this chart 
 */
public class RXMultiplePie extends AbsMultiplePie // mother class
{
	public RXMultiplePie(HashMap hmParams) throws Exception
	{
		super(hmParams); // call base constructor
	}

	/**
	 * Uses the field element's name for both the slice caption and the lookup of the row value.
	 */
	protected void insertFieldValue(Element xeRow, Element xeField, DefaultCategoryDataset pieDataset)
	{
		String strFieldCaption = xeField.getName();
		String strRowAndPieCaption = xeRow.getChildText(_strField0Name);
		String strValue = xeRow.getChildText(strFieldCaption);
		// Non-numeric values are passed to tryInsertValue, which skips them.
		tryInsertValue(strValue, strRowAndPieCaption, strFieldCaption, pieDataset);// ignore not-number-values
	}
}
