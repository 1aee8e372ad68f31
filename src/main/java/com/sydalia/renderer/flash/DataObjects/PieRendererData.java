/*
 * Carries the input for a pie renderer: growing lists of Fields and Rows, the visual attributes
 * and a chart group name. The renderer class name and context path are copied from
 * DataFieldsColumnsRows at construction. The lists start empty, and the group name stays null
 * until setChartGroupName is called.
 */
package com.sydalia.renderer.flash.DataObjects;

import com.sydalia.renderer.flash.RendererDataAPI;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

import java.util.ArrayList;
import java.util.List;

public class PieRendererData implements RendererDataAPI{
	
	protected VisualAttributesElement m_visualAttributes;
	protected String rendererClassName;
	private String contextPath;
	private List<Field> fields;
	private List<Row> rows;
	private String chartGroupName;
	
	public PieRendererData(DataFieldsColumnsRows dataFieldsRows, VisualAttributesElement visualAttributes) {
		m_visualAttributes	= visualAttributes;	
		rendererClassName	= dataFieldsRows.getRendererClassName();
		contextPath = dataFieldsRows.getContextPath();
		fields = new ArrayList<Field>();
		rows = new ArrayList<Row>();
	}
	
	public VisualAttributesElement getVisualAttributes() {
		return m_visualAttributes;
	}
	
	public void setVisualAttributes(VisualAttributesElement attributes) {
		m_visualAttributes = attributes;
	}
	
	/**
	 * Appends without checking for duplicates, so the same Field can appear more than once.
	 */
	public void addFields(Field field) {
		this.fields.add(field);
	}

	public void addRow(Row row) {
		this.rows.add(row);
	}

	/**
	 * Removes by position, shifting later rows down by one; an out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public void removeRow(int index) {
		rows.remove(index);
	}

	public List<Field> getFields() {
		return fields;
	}
	
	public List<Row> getRows() {
		return rows;
	}
	
	/**
	 * Returns null instead of throwing when i is at or beyond the row count, e.g. index 3 of three
	 * rows.
	 */
	public Row getRowsByIndex(int i){
        if (i < rows.size())
        	return rows.get(i);
        return null;
    }
	
	public String getRendererClassName() {
		return rendererClassName;
	}

	public void setRendererClassName(String rendererClassName) {
		this.rendererClassName = rendererClassName;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}
	
	public void setChartGroupName(String name) {
		this.chartGroupName = name;
	}
	
	public String getChartGroupName() {
		return this.chartGroupName;
	}

}
