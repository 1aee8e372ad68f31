/*
 * Carries the input for a table renderer: lists of Fields, Columns and Rows that callers fill
 * through the add methods, plus the visual attributes. The class name, context path and text
 * resource are taken from DataFieldsColumnsRows at construction. Columns can be looked up by field
 * id, and getResWebAppText turns keys into display text through that resource.
 */
package com.sydalia.renderer.flash.DataObjects;

import com.sydalia.portal.shared.Resource;
import com.sydalia.renderer.flash.RendererDataAPI;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

import java.util.ArrayList;
import java.util.List;

public class TableRendererData implements RendererDataAPI{

	protected VisualAttributesElement m_visualAttributes;
	protected String rendererClassName;
	private String contextPath;
	private List<Field> fields;
	private List<Column> columns;
	private List<Row> rows;
	private Resource resWebApp;
	
	public TableRendererData(DataFieldsColumnsRows dataFieldsRows, VisualAttributesElement visualAttributes) {
		m_visualAttributes	= visualAttributes;	
		rendererClassName	= dataFieldsRows.getRendererClassName();
		contextPath = dataFieldsRows.getContextPath();
		fields = new ArrayList<Field>();
		columns = new ArrayList<Column>();
		rows = new ArrayList<Row>();
		// Stored only for getResWebAppText.
		resWebApp = dataFieldsRows.getResWebApp();
	}
	
	public VisualAttributesElement getVisualAttributes() {
		return m_visualAttributes;
	}
	
	public void setVisualAttributes(VisualAttributesElement attributes) {
		m_visualAttributes = attributes;
	}

    public void addFields(Field field) {
		this.fields.add(field);
	}

    public void addColumns(Column column) {
		this.columns.add(column);
	}

	public void addRow(Row row) {
		this.rows.add(row);
	}

	public void removeRow(int index) {
		rows.remove(index);
	}

	public List<Field> getFields() {
		return fields;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public List<Row> getRows() {
		return rows;
	}
	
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

	/**
	 * Scans the columns in insertion order and returns the first whose fieldId equals the
	 * argument, so with duplicate ids the later columns are never returned; returns null when none
	 * match. The argument must be non-null, since equals is called on it.
	 */
	public Column getColumnByFieldId(String index) {
    	for ( int i=0; i < columns.size(); i++) {
    		if (index.equals((columns.get(i)).fieldId))
    			return columns.get(i);
    	}
		return null;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}
	
	/**
	 * Delegates each lookup to the resource captured at construction; nothing is cached here.
	 */
	public String getResWebAppText(String key) {
		return resWebApp.get(key);
	}

}
