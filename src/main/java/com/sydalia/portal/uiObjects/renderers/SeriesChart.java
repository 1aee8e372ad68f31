/*
 * Builds one category chart from XML rows for a single group of fields. The constructor first
 * keeps only the fields whose format key matches the "fieldsRangeAxisFormatFilter" parameter. It
 * then reads the domain and range formats and turns the rows into a DefaultCategoryDataset, by
 * either the raw-XML path or the field-definition path. Finally it hands the dataset to the
 * subclass hooks _datasetToChart and _setPlotAndRenderer, in that order, so the chart exists
 * before its plot is configured. Subclasses call the width helpers to set _fltPointWidthRatio,
 * which then drives label skipping and the brighten/darken shifts used for series colours.
 */
package com.sydalia.portal.uiObjects.renderers;

import com.sydalia.portal.shared.colorPool.ColorPool;
import com.sydalia.portal.uiObjects.chartUtil.SkipCategoryAxis;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Element;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;

public abstract class SeriesChart extends Chart {		
	protected String _strDomainAxisFormat;
	protected String _strDomainAxisKey;
	protected String _strRangeAxisFormat;
	protected String _strRangeAxisCaption;
	/**
	 * Minimum label width divided by the pixel width per row, so a value above 1 means rows are
	 * narrower than MIN_TICK_LABEL_WIDTH. It is only set by _setBarWidthRatio and stays 0 until
	 * then.
	 */
	private float _fltPointWidthRatio;
	/**
	 * Pixel width a domain tick label needs before labels start being skipped.
	 */
	private final int MIN_TICK_LABEL_WIDTH = 15;	
	
	/**
	 * Called from the constructor after _datasetToChart, so implementations can rely on _chart
	 * being built.
	 */
	protected abstract CategoryItemRenderer _setPlotAndRenderer();

	protected SeriesChart(HashMap hmParams) throws Exception {
		super(hmParams);
		// Filtering must happen before field 0 is read for the range format. If no field matches
		// the filter, the get(0) below throws IndexOutOfBoundsException.
		_filterFieldsByFormat();
		Element xeDomainAxis = (Element) hmParams.get("xeDomainAxis");
		_strDomainAxisFormat = xeDomainAxis.getAttributeValue("format");
		_strRangeAxisFormat = ((Element)_lxeFields.get(0)).getAttributeValue("format");
		_strRangeAxisCaption = "";
		Dataset dataset;
		// Raw XML identifies the domain column by element name, while field definitions identify
		// it by their "id" attribute.
		if (_blnDataIsRawXml) {
			_strDomainAxisKey = xeDomainAxis.getName();
			dataset = _rawXmlToDataset();
		}
		else{
			_strDomainAxisKey = xeDomainAxis.getAttributeValue("id");
			dataset = _xmlToDataset();
		}
		_datasetToChart(dataset);
		_setPlotAndRenderer();
	}
	
	/**
	 * Default plain-colour paint; subclasses may override it to return a gradient built from the
	 * colour.
	 */
	protected Paint _colorToPaint(Color color){
		return color;
	}
	
	/**
	 * For raw XML the tag name is the key; otherwise it is the full format, e.g. format "currency"
	 * with chart-group "a" gives "currency_a". Only fields whose key equals the filter survive, in
	 * their original order.
	 */
	protected void _filterFieldsByFormat(){
		ArrayList lstFields = new ArrayList();
		String strRAFieldsFormat = (String)_hmParams.get("fieldsRangeAxisFormatFilter");
		Element xeField;
		for (int iF = 0; iF < _lxeFields.size(); iF++) {
			xeField = (Element)_lxeFields.get(iF);
			String strFFormat =  _blnDataIsRawXml ? xeField.getName() : SeriesChartsGroup.getFieldFullFormat(xeField);
			if (strFFormat.equals(strRAFieldsFormat)){
				lstFields.add(xeField);
			}
		}		
		_lxeFields = lstFields;
	}

	protected Color _getBritherColor(Color color){
		// The shift shrinks as points get narrower: a ratio of 1 gives 25, a ratio of 2 gives 12,
		// and a ratio of 0.5 or below gives the cap of 50. A ratio of 0 gives Infinity, whose int
		// cast is clamped to 50.
		int intBritherLevel = (int)(25 / _fltPointWidthRatio);
		intBritherLevel = Math.min(intBritherLevel, 50);
		int intRed = color.getRed() + intBritherLevel;
		intRed = Math.min(intRed, 255);
		int intGreen = color.getGreen() + intBritherLevel;
		intGreen = Math.min(intGreen, 255);
		int intBlue = color.getBlue() + intBritherLevel;
		intBlue = Math.min(intBlue, 255);
		return new Color(intRed, intGreen, intBlue);		
	}
	
	protected Color _getDarkerColor(Color color){
		// A ratio of 1 gives 35, and any ratio of 0.5 or less hits the 70 cap. Each channel is
		// floored at 0.
		int intDarkLevel = (int)(35 / _fltPointWidthRatio);
		intDarkLevel = Math.min(intDarkLevel, 70);
		int intRed = color.getRed() - intDarkLevel;
		intRed = Math.max(intRed, 0);
		int intGreen = color.getGreen() - intDarkLevel;
		intGreen = Math.max(intGreen, 0);		
		int intBlue = color.getBlue() - intDarkLevel;
		intBlue = Math.max(intBlue, 0);
		return new Color(intRed, intGreen, intBlue);
	}
	
	protected int _getChartActualHeight(){
		// legend positions 1 and 3 take room from the height
		int intZeroOrOne = (_intLegendPos == 3 || 
			_intLegendPos == 1)? 1 : 0;
		// A legend at position 1 or 3 removes 30 px of height.
		return _intHeight - (intZeroOrOne*30);
	}

	protected int _getChartActualWidth(){
		// legend positions 0 and 2 take room from the width
		int intZeroOrOne = (_intLegendPos == 0 || 
			_intLegendPos == 2)? 1 : 0;
		// A legend at position 0 or 2 removes 130 px of width.
		return _intWidth - (intZeroOrOne*130);
	}
	
	protected void _setTickLabelsSkipRatioAndAngle(float fltActualWidthOrHeight, 
			CategoryLabelPositions categoryLabelPositions){
		_setBarWidthRatio(fltActualWidthOrHeight);
		// Rounding the ratio plus 0.5 rounds it up, so 0.3 gives round(0.8)=1 (every label) and
		// 2.2 gives round(2.7)=3. Math.round returns a long here, hence the cast.
		int intSkipRatio = (int)Math.round(_fltPointWidthRatio + 0.5);
		SkipCategoryAxis scAxis = new SkipCategoryAxis(intSkipRatio, categoryLabelPositions);
		// The custom axis replaces the plot's default domain axis, so any earlier domain-axis
		// settings are lost.
		_chart.getCategoryPlot().setDomainAxis(scAxis);
		scAxis.setCategoryLabelPositions(categoryLabelPositions);
		scAxis.setMaximumCategoryLabelWidthRatio(20);		
	}
	
	protected void _setBarWidthRatio(float fltActualWidthOrHeight){
		// Example: 600 px over 40 rows gives 15 px per point, so the ratio is 1.0. With no rows
		// the float division yields Infinity and the ratio becomes 0.
		float fltPointWidth = fltActualWidthOrHeight / _lxeRows.size();
		_fltPointWidthRatio = MIN_TICK_LABEL_WIDTH / fltPointWidth;		
	}
	
	/**
	 * Domain labels pass through the formatter. Missing or non-numeric cell text becomes 0 instead
	 * of failing. Series are keyed by caption, so fields sharing a caption merge. A repeated
	 * domain label overwrites the earlier row's values, because addValue replaces existing keys.
	 */
	protected Dataset _xmlToDataset() throws Exception {
		DefaultCategoryDataset catSet = new DefaultCategoryDataset();
		Element elxRow, elxField;
		String strStackLabel, strValue, strFieldName, strFieldCaption;
		double dblFieldValue;
		for (int iR = 0; iR < _lxeRows.size(); iR++) {
			elxRow = (Element)_lxeRows.get(iR);
			strStackLabel = elxRow.getChildText(_strDomainAxisKey);
			strStackLabel = _formatter.format(strStackLabel, _strDomainAxisFormat).m_strValue;
			for (int iF = 0; iF < _lxeFields.size(); iF++) {
				elxField = (Element)_lxeFields.get(iF);
				strFieldName = elxField.getAttributeValue("id");
				strFieldCaption = elxField.getAttributeValue("caption");
				strValue = elxRow.getChildText(strFieldName);
				try{
					dblFieldValue = strValue == null ? 0.0D : Double.parseDouble(strValue);
				}
				catch(NumberFormatException nfe){
					dblFieldValue = 0.0D;
				}
				catSet.addValue(dblFieldValue, strFieldCaption, strStackLabel);
			}
		}
		return catSet;
	}
	
	/**
	 * Same as _xmlToDataset, but domain labels are used unformatted and the tag name serves as
	 * both field id and series key.
	 */
	protected Dataset _rawXmlToDataset() throws Exception {
		DefaultCategoryDataset catSet = new DefaultCategoryDataset();
		Element elxRow, elxField;
		String strStackLabel, strValue, strFieldName, strFieldCaption;
		double dblFieldValue;
		for (int iR = 0; iR < _lxeRows.size(); iR++) {
			elxRow = (Element)_lxeRows.get(iR);
			strStackLabel = elxRow.getChildText(_strDomainAxisKey);
			for (int iF = 0; iF < _lxeFields.size(); iF++) {
				elxField = (Element)_lxeFields.get(iF);
				strFieldName = elxField.getName();
				strFieldCaption = strFieldName;
				strValue = elxRow.getChildText(strFieldName);
				try{
					dblFieldValue = strValue == null ? 0.0D : Double.parseDouble(strValue);
				}
				catch(NumberFormatException nfe){
					dblFieldValue = 0.0D;
				}
				catSet.addValue(dblFieldValue, strFieldCaption, strStackLabel);
			}
		}
		return catSet;
	}
	
	/**
	 * Series index iF matches the dataset's series order because the first row adds series in
	 * field order, unless captions repeat. The base paint is the portlet background.
	 */
	protected void _setChartColors(AbstractRenderer chartRenderer){
		Element elxField;
		Color color;
		for (int iF = 0; iF < _lxeFields.size(); iF++) {
			elxField = (Element)_lxeFields.get(iF);	
			color = ColorPool.getFieldColorByXmlElement(elxField);			
			chartRenderer.setSeriesPaint(iF, _colorToPaint(color));
		}
		chartRenderer.setBasePaint(_clrPortletBg);		
	}

}
