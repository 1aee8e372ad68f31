/*
 * Finishes configuring category charts after SeriesChart has built the chart and renderer. It
 * installs a number formatter for range ticks and tooltips, sets axis fonts and foreground
 * colours, and applies an optional fixed value range. _setRangeFormatter must run before
 * _setToolTipGenerator, which reuses _cnfRangeAxis.
 */
package com.sydalia.portal.uiObjects.renderers;

import com.sydalia.portal.uiObjects.chartUtil.ChartNumberFormatter;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.jdom.Element;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;

public abstract class XYAxisChart extends SeriesChart {
	
	private ChartNumberFormatter _cnfRangeAxis;	

	protected XYAxisChart(HashMap hmParams) throws Exception {
		super(hmParams);
		_setRangeFormatter();
		_setToolTipGenerator();
		_setAxisLabelFont();
		_setSchemeForegroundColors();
		_setYAxisRange();
	}
	
	/**
	 * Reads "chart-range" from the first field as "min,max"; e.g. "0,100" fixes the axis to 0–100,
	 * which also turns off auto-ranging.
	 */
	private void _setYAxisRange(){
		Element xeField0 =  (Element)_lxeFields.get(0);
		String strRange = xeField0.getAttributeValue("chart-range");
		if(strRange != null){
			String[] arrRange = strRange.split(",");
			double dblRMin = Double.parseDouble(arrRange[0]);
			double dblRMax = Double.parseDouble(arrRange[1]);
			NumberAxis numberAxis = (NumberAxis)_chart.getCategoryPlot().getRangeAxis();
			numberAxis.setRange(dblRMin, dblRMax);
		}
	}
	
	private void _setAxisLabelFont(){
		CategoryPlot cp = _chart.getCategoryPlot();
		cp.getDomainAxis().setLabelFont(_fntUnicode);
		cp.getRangeAxis().setLabelFont(_fntUnicode);		
	}
	
	private void _setToolTipGenerator(){
		CategoryPlot cp = _chart.getCategoryPlot();
		CategoryItemRenderer renderer = cp.getRenderer();
		// {1} is the category, {0} the series and {2} the value, formatted by the range formatter.
		StandardCategoryToolTipGenerator standardCategoryToolTipGenerator = 
			new StandardCategoryToolTipGenerator("{1}, {0} = {2}", _cnfRangeAxis);
		
		renderer.setToolTipGenerator(standardCategoryToolTipGenerator);
	}
	
	private void _setSchemeForegroundColors(){
        CategoryPlot ca = _chart.getCategoryPlot();
		ca.setDomainGridlinePaint(_clrPortletFg);
		ca.setRangeCrosshairPaint(_clrPortletFg);
		ca.setRangeGridlinePaint(_clrPortletFg);
		CategoryAxis da = _chart.getCategoryPlot().getDomainAxis();
		ValueAxis va = _chart.getCategoryPlot().getRangeAxis();
		da.setLabelPaint(_clrPortletFg);
		da.setAxisLinePaint(_clrPortletFg);		
		va.setLabelPaint(_clrPortletFg);
		va.setAxisLinePaint(_clrPortletFg);		
		da.setTickLabelPaint(_clrPortletFg);
		va.setTickLabelPaint(_clrPortletFg);
	}
	
	private void _setRangeFormatter(){
		_cnfRangeAxis = new ChartNumberFormatter(_res,_strRangeAxisFormat, _formatter);
		NumberAxis numberAxis = (NumberAxis)_chart.getCategoryPlot().getRangeAxis();
		// Casts the axis's standard tick units to TickUnits and extends them from 5e12 up to 5e18,
		// so very large values still find a tick size.
		_addCustomTickUnits(numberAxis.getStandardTickUnits());		
		// The override formats tick labels in place of each tick unit's own DecimalFormat.
		numberAxis.setNumberFormatOverride(_cnfRangeAxis);
		numberAxis.setAutoTickUnitSelection(true);		
	}
	
	private void _addCustomTickUnits (TickUnitSource tusRange) {
		TickUnits units =  (TickUnits)tusRange;
		units.add(new NumberTickUnit(5000000000000.0D, new DecimalFormat("#,###,###,###,##0")));
		units.add(new NumberTickUnit(50000000000000.0D, new DecimalFormat("#,###,###,###,##0")));
		units.add(new NumberTickUnit(500000000000000.0D, new DecimalFormat("#,###,###,###,##0")));
		units.add(new NumberTickUnit(5000000000000000.0D, new DecimalFormat("#,###,###,###,###,##0")));
		units.add(new NumberTickUnit(50000000000000000.0D, new DecimalFormat("#,###,###,###,###,##0")));
		units.add(new NumberTickUnit(500000000000000000.0D, new DecimalFormat("#,###,###,###,###,##0")));
		units.add(new NumberTickUnit(5000000000000000000.0D, new DecimalFormat("#,###,###,###,###,###,##0")));
	}

}
