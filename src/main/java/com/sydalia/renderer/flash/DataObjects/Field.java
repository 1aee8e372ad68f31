/*
 * Holds one data field's settings as a string map keyed by attribute name; the typed setters and
 * getters are thin wrappers over fixed keys, while addAttribute and getAttribute reach any key.
 * Getters never return null for an absent key: they return "", except getWidth, which falls back
 * to "70". Some keys are reachable only through addAttribute, such as "export" and the two caption
 * keys, so getChartGroupName, getTableGroupName and getExport return "" unless a caller added them
 * by name.
 */
package com.sydalia.renderer.flash.DataObjects;

import java.util.HashMap;
import java.util.Iterator;

public class Field {
	
	private String DEFAULT_WIDTH_VALUE = "70";
	/**
	 * Every value stored through the shown methods is a String, which is what lets the getters
	 * cast without checking; a later put under the same key replaces the earlier value.
	 */
	private HashMap<String, Object> attributes =
		new HashMap<String, Object>();	
	
	/**
	 * Key names for callers to pass to addAttribute; CHART_GROUP is the same key setChartGroup
	 * writes, and the caption key is what getChartGroupName reads.
	 */
	public static final String CHART_GROUP_CAPTION 			= "chart-group-caption";
	public static final String CHART_GROUP 					= "chart-group";
	
	/**
	 * getTableGroupName and getTableGroup read these keys, but no typed setter writes them.
	 */
	public static final String TABLE_STACK_BAR_GROUP_CAPTION 	= "table-stack-bar-group-caption";
	public static final String TABLE_STACK_BAR_GROUP 			= "table-stack-bar-group";
	
	
	public void addAttribute(String attributeName, String attributeValue) {
		attributes.put(attributeName, attributeValue);
	}
	
	/**
	 * Returns "" rather than null when the key is missing, so callers can call string methods on
	 * the result directly.
	 */
	public String getAttribute(String attributeName) {
		Object o = attributes.get(attributeName);
		if (o != null)
			return (String)o;
		return "";
	}
	
	/**
	 * Appends "<key: value>  " for each entry, e.g. id "a" gives "<id: a>  "; the order follows
	 * HashMap iteration, which is unspecified, and an empty map gives "".
	 */
	public String toString() {
		String ans = "";
		Iterator itValues = attributes.keySet().iterator();
		while (itValues.hasNext()) {
			String strChartFKey = (String)itValues.next();
			ans += "<" + strChartFKey + ": " + attributes.get(strChartFKey) + ">  ";
		}
		return ans;
	}
	
	public void setId(String id) {
		attributes.put("id",id);
	}
	
	public void setCaption(String caption) {
		attributes.put("caption",caption);
	}
	
	public void setFormat(String format) {
		attributes.put("format",format);
	}
	
	public void setInterval(String interval) {
		attributes.put("interval",interval);
	}
	
	public void setColor(String color) {
		attributes.put("color",color);
	}
	
	public void setChartGroup(String chartGroup) {
		attributes.put("chart-group",chartGroup);
	}
	
	public void setIsXAxis(String IsXAxis) {
		attributes.put("is-x-axis",IsXAxis);
	}
	
	public void setWidth(String width) {
		attributes.put("width",width);
	}
	
	public void setType(String type) {
		attributes.put("type",type);
	}
	
	public void setChartRange(String range) {
		attributes.put("chart-range",range);
	}

	public String getId() {
		Object o = attributes.get("id");
		if ( o != null)
			return (String)o;
		return "";
	}

	public String getCaption() {
		Object o = attributes.get("caption");
		if ( o != null)
			return (String)o;
		return "";
	}
	
	public String getChartGroupName() {
		Object o = attributes.get("chart-group-caption");
		if ( o != null)
			return (String)o;
		return "";
	}

	public String getFormat() {
		Object o = attributes.get("format");
		if ( o != null)
			return (String)o;
		return "";
	}


	public String getInterval() {
		Object o = attributes.get("interval");
		if ( o != null)
			return (String)o;
		return "";
	}
	
	/**
	 * Compares the exact, case-sensitive format; a missing format reads as "" and gives false.
	 */
	public boolean isIcon() {
		if(this.getFormat().equals("icon")) {
			return true;
		}
		return false;
	}
	
	public String getColor() {
		Object o = attributes.get("color");
		if ( o != null)
			return (String)o;
		return "";
	}
	
	public String getChartGroup() {
		Object o = attributes.get("chart-group");
		if ( o != null)
			return (String)o;
		return "";
	}

	public String getIsXAxis() {
		Object o = attributes.get("is-x-axis");
		if ( o != null)
			return (String)o;
		return "";
	}

	/**
	 * Unlike the other getters, an unset width yields "70" instead of "".
	 */
	public String getWidth() {
		Object o = attributes.get("width");
		if ( o != null)
			return (String)o;
		return DEFAULT_WIDTH_VALUE;
	}

	public String getType() {
		Object o = attributes.get("type");
		if ( o != null)
			return (String)o;
		return "";
	}

	public String getChartRange() {
		Object o = attributes.get("chart-range");
		if ( o != null)
			return (String)o;
		return "";
	}
	
	public String getTableGroup() {
		Object o = attributes.get(Field.TABLE_STACK_BAR_GROUP);
		if ( o != null)
			return (String)o;
		return "";
	}
	
	public String getTableGroupName() {
		Object o = attributes.get(Field.TABLE_STACK_BAR_GROUP_CAPTION);
		if ( o != null)
			return (String)o;
		return "";
	}
	
	public String getExport() {
		Object o = attributes.get("export");
		if ( o != null)
			return (String)o;
		else
			return "";
	}

}
