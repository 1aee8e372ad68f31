/*
 * Splits a portlet's fields into one chart per distinct format key and renders the charts
 * together. The constructor removes the domain-axis field from the field list and puts it into the
 * shared parameters as "xeDomainAxis". It then collects the distinct keys in first-seen order,
 * with a placeholder map entry for each. For each key it instantiates the renderer class named by
 * "strRendererSubClass", passing a cloned parameter map that carries that key as the filter.
 * toString concatenates the charts' HTML in key order.
 */
package com.sydalia.portal.uiObjects.renderers;

import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

public class SeriesChartsGroup extends BaseRenderer{

	
	
	/**
	 * Keys in insertion order; iterating a Stack walks from bottom to top, which fixes the chart
	 * display order.
	 */
	protected java.util.Stack _stkCharts;
	/**
	 * Maps each key to "" until _xmlToChartsByFormat replaces it with the built renderer.
	 */
	protected HashMap _hmCharts;
	
	public SeriesChartsGroup(HashMap hmParams) throws Exception{
		super(hmParams);
		Element xeDomainAxis = _getXAxisField();
		// Stored in the shared map before the per-chart clones are made, so every chart sees the
		// domain field.
		hmParams.put("xeDomainAxis", xeDomainAxis);
		if(_blnDataIsRawXml)
			_createRawXmlChartsHashMap();
		else
			_createChartsHashMap();
		_xmlToChartsByFormat();
	}
	
	/**
	 * Picks the first field with is-x-axis="true", or else the first field; raw XML always takes
	 * the first. Removing it keeps the domain field from becoming a series.
	 */
	private Element _getXAxisField(){
		Element elmField = null;
		String isXAxis;
		if(!_blnDataIsRawXml){
			for(int i=0; i< _lxeFields.size(); i++){
				elmField = (Element)_lxeFields.get(i);
				isXAxis = elmField.getAttributeValue("is-x-axis");
				if(isXAxis != null && isXAxis.equals("true")){
					return (Element)_lxeFields.remove(i);
				}
			}
		}
		return (Element)_lxeFields.remove(0);
	}
	
	/**
	 * Example: format "percent" with chart-group "b" gives "percent_b"; without chart-group it is
	 * just "percent".
	 */
	public static String getFieldFullFormat(Element xeField){
		String strFormat = xeField.getAttributeValue("format");
		String strSubFormat = xeField.getAttributeValue("chart-group");
		if (strSubFormat != null){
			strFormat = strFormat + "_" + strSubFormat; 
		}
		return strFormat;
	}
	
	private void _createChartsHashMap(){
		Element xeField;
		_hmCharts = new HashMap();
		_stkCharts = new java.util.Stack();
		String strFormat;
		for (int iF = 0; iF < _lxeFields.size(); iF++) {
			xeField = (Element)_lxeFields.get(iF);
			strFormat = getFieldFullFormat(xeField);
			// Deduplicates, so several fields with the same full format share one chart.
			if(_hmCharts.get(strFormat) == null){
				_hmCharts.put(strFormat,"");
				_stkCharts.push(strFormat);
			}
		}
	}


	
	/**
	 * For raw XML each element tag is its own chart key, with no dedupe step.
	 */
	private void _createRawXmlChartsHashMap(){
		Element xeField;
		_hmCharts = new HashMap();
		_stkCharts = new java.util.Stack();
		String strFieldTag;
		for (int iF = 0; iF < _lxeFields.size(); iF++) {
			xeField = (Element)_lxeFields.get(iF);
			strFieldTag = xeField.getName();
			_hmCharts.put(strFieldTag,"");
			_stkCharts.push(strFieldTag);
		}
	}	

	
	public String toString(){
		StringBuffer sbCharts = new StringBuffer();
		String strChartFKey;
		Chart chart;
		Iterator itValues = _stkCharts.iterator();
		while(itValues.hasNext()){
			strChartFKey = (String)itValues.next();
			chart = (Chart)_hmCharts.get(strChartFKey);
			// Each chart is followed by "<br>", and "<br><br>" is added between charts.
			sbCharts.append(chart.toString());
			sbCharts.append("<br>");
			if (itValues.hasNext())
				sbCharts.append("<br><br>");
		}
		return sbCharts.toString();
	}
	
	private void _xmlToChartsByFormat() throws Exception{
		Object renderer;
		HashMap hmChartParams;
		Iterator itKeys = _stkCharts.iterator();
		String strChartClassName = (String)_hmParams.get("strRendererSubClass");
		if(_stkCharts.size() > 1)
			_hmParams.put("blnoSeveralObjects",new Boolean(true));
		while(itKeys.hasNext()){
			Object fieldsFormatFilter = itKeys.next();
			// A shallow HashMap clone, so the per-chart filter key does not leak into the other
			// charts' parameters.
			hmChartParams = (HashMap)_hmParams.clone();
			hmChartParams.put("fieldsRangeAxisFormatFilter", fieldsFormatFilter);
			renderer = RendererActivator.activate(strChartClassName, hmChartParams); 
			_hmCharts.put(fieldsFormatFilter,renderer);
		}
	}
}
