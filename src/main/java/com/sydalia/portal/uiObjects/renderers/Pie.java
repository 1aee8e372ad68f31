package com.sydalia.portal.uiObjects.renderers;

import com.sydalia.portal.shared.colorPool.ColorPool;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * "Pie chart" representation. The first row is the subject: its first field is the title and
 * every other field is a slice, named by the field caption.
 */
public class Pie extends Chart // mother class
{
	public Pie(HashMap hmParams) throws Exception
	{
		super(hmParams); // call base constructor

		Dataset dataset = _xmlToDataset();
		_datasetToChart(dataset);
	}

	/**
	 * Values that are missing or not numeric are left out of the pie.
	 */
	protected Dataset _xmlToDataset() throws Exception
	{
		DefaultPieDataset pieDataset = new DefaultPieDataset();
		if (_lxeRows == null || _lxeRows.size() == 0)
			return pieDataset;

		Element xeRow = (Element) _lxeRows.get(0);
		// the first field is the title
		for (int iF = 1; iF < _lxeFields.size(); iF++)
		{
			Element xeField = (Element) _lxeFields.get(iF);
			String strFieldCaption = xeField.getAttributeValue("caption");
			String strValue = xeRow.getChildText(xeField.getAttributeValue("id"));
			insertValue(strValue, strFieldCaption, pieDataset);
		}
		return pieDataset;
	}

	protected void _datasetToChart(Dataset dataset)
	{
		// create and return the chart
		PieDataset pieDataset = (PieDataset) dataset;
		_chart = ChartFactory.createPieChart(_strRow0Field0, pieDataset, true, true, false);
		PiePlot piePlot = (PiePlot) _chart.getPlot();
		Pie.setPiePlotColors(piePlot, _lxeFields);
	}

	/**
	 * @return false, without adding it, when the value is not numeric
	 */
	protected boolean insertValue(String strValue, String strSliceCaption, DefaultPieDataset pieDataset)
	{
		try
		{
			pieDataset.setValue(strSliceCaption, Double.parseDouble(strValue));
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Gives every slice the color of its field. A slice is keyed by the field caption, or by the
	 * field element name when the field has no caption (raw XML fields).
	 */
	public static void setPiePlotColors(PiePlot piePlot, List lxeFields)
	{
		for (int iF = 0; iF < lxeFields.size(); iF++)
		{
			Element xeField = (Element) lxeFields.get(iF);
			String strKey = xeField.getAttributeValue("caption");
			if (strKey == null)
				strKey = xeField.getName();
			piePlot.setSectionPaint(strKey, ColorPool.getFieldColorByXmlElement(xeField));
		}
	}
}
