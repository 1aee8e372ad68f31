package com.sydalia.portal.uiObjects.renderers;

import java.util.HashMap;

import org.jdom.Element;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * "Multiple Pie chart " representation. One row is the subject,
 *  The fields are the slices in the pie. More than 1 row can be
 *  interesting in the scope of this chart 
 */
public class MultiplePie extends AbsMultiplePie // mother class
{
	public MultiplePie(HashMap hmParams) throws Exception
	{
		super(hmParams); // call base constructor
	}

	/**
	 * Each row becomes a pie captioned by its first field; each field becomes a slice named by its
	 * caption attribute.
	 */
	protected void insertFieldValue(Element xeRow, Element xeField, DefaultCategoryDataset pieDataset)
	{
		String strRowAndPieCaption = xeRow.getChildText(_strField0Name);// this on is on all row values
		String strFieldName = xeField.getAttributeValue("id");// id of the field
		String strFieldCaption = xeField.getAttributeValue("caption");// caption of the field
		String strValue = xeRow.getChildText(strFieldName);// read field
		tryInsertValue(strValue, strRowAndPieCaption, strFieldCaption, pieDataset);
	}
}
