/*
 * Renders the first field of the first row as a percentage dial. The constructor builds the
 * dataset and the plot straight away, so _chart is ready once construction returns. The dial spans
 * 0 to 100 and is split into three coloured zones whose labels come from resource keys; subclasses
 * can override setZones to change range and zones.
 */
package com.sydalia.portal.uiObjects.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import org.jdom.Element;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DialShape;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.ValueDataset;

public class Gauge extends Chart
{
	// global
	private MeterPlot _meterPlot;// the plot object

	public Gauge(HashMap hmParams) throws Exception
	{
		super(hmParams); // call base constructor

		Dataset dataset = _xmlToDataset();// get dataset
		_datasetToChart(dataset);// draw chart
	}

	protected Dataset _xmlToDataset() throws Exception
	{
		Element xeRow = (Element) _lxeRows.get(0);// only 1 row used
		Element elxField = (Element) _lxeFields.get(0);// only 1 field used

		// get field value as double 0 - 100
		String strFieldName = elxField.getAttributeValue("id");
		String strValue = xeRow.getChildText(strFieldName);
		double dblFieldValue;
		try {
			// A missing or non-numeric value falls back to 0, so the needle then rests at the
			// bottom of the dial.
			dblFieldValue = (strValue == null) ? 0.0D : Double.parseDouble(strValue);
		} catch (NumberFormatException nfe) {
            dblFieldValue = 0.0D;
		}

		// create dataset for renderer
		return new DefaultValueDataset(dblFieldValue);
	}

	protected void _datasetToChart(Dataset dataset)
	{
		// Create the plot
		_meterPlot = new MeterPlot((ValueDataset) dataset);
		_meterPlot.setNeedlePaint(Color.darkGray);
		_meterPlot.setDialOutlinePaint(_clrPortletFg);
		_meterPlot.setTickLabelsVisible(true);
		_meterPlot.setTickSize(5D);
		_meterPlot.setTickPaint(_clrPortletFg);
		_meterPlot.setTickLabelPaint(_clrPortletFg);
		_meterPlot.setTickLabelFont(new Font("Dialog", Font.BOLD, 12));
		_meterPlot.setUnits("%");
		_meterPlot.setValueFont(new Font("Dialog", Font.BOLD, 18));
		_meterPlot.setValuePaint(_clrPortletFg);
		_meterPlot.setDialBackgroundPaint(_clrPortletFg);
		_meterPlot.setDialShape(DialShape.CHORD);
		// The dial sweeps 250 degrees; with the CHORD shape the unused arc is closed by a straight
		// edge.
		_meterPlot.setMeterAngle(250);
		_meterPlot.setDialBackgroundPaint(_clrPortletBg);
		// setZones needs _meterPlot, so it must run after the plot is created above.
		setZones();

		// create the chart
		_chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, _meterPlot, true);
	}

	// Alarm Gauge
	protected void setTotalRange(double dblRangeLow, double dblRangeHigh)
	{
		_meterPlot.setRange(new Range(dblRangeLow, dblRangeHigh));
	}

	protected void setZones()
	{
		setTotalRange(0.0D, 100D);
		// Zones are 0–60 normal, 60–80 warning and 80–100 critical; a value of 75 falls in the
		// yellow warning band.
		addZone("gauge.normal", 0.0D,  60D, new Color(55, 162, 86));
		addZone("gauge.warning", 60D,  80D, new Color(249, 201, 73));
		addZone("gauge.critical", 80D, 100D, new Color(232, 75, 71));
	}

	protected MeterInterval addZone(String strResZoneName, double dblRangeLow, double dblRangeHigh, Color bgColor)
	{
		// Each zone is outlined in the portlet foreground colour with a 2-pixel stroke and filled
		// with the given colour.
		MeterInterval mi = new MeterInterval(_res.get(strResZoneName), new Range(dblRangeLow, dblRangeHigh), _clrPortletFg, new BasicStroke(2f), bgColor);
		_meterPlot.addInterval(mi);
		return mi;
	}
}
