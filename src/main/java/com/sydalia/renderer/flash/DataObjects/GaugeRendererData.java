/*
 * Carries the input for a single-value gauge renderer: one Field, one Column and a list of Rows.
 * It also holds the visual attributes, plus the renderer class name and context path copied from
 * DataFieldsColumnsRows when built. Field and column stay null until their setters are called.
 */
package com.sydalia.renderer.flash.DataObjects;

import com.sydalia.renderer.flash.RendererDataAPI;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

import java.util.ArrayList;
import java.util.List;

public class GaugeRendererData implements RendererDataAPI {
	
	protected VisualAttributesElement m_visualAttributes;
	protected String rendererClassName;
	private String contextPath;
	private Field field;
	private Column column;
	private List<Row> rows;
	
	/**
	 * dataFieldsRows must be non-null; its class name and context path are copied once, so later
	 * changes to it are not seen here.
	 */
	public GaugeRendererData(DataFieldsColumnsRows dataFieldsRows, VisualAttributesElement visualAttributes) {
		m_visualAttributes	= visualAttributes;	
		rendererClassName	= dataFieldsRows.getRendererClassName();
		contextPath = dataFieldsRows.getContextPath();
		rows = new ArrayList<Row>();
	}
	
	public VisualAttributesElement getVisualAttributes() {
		return m_visualAttributes;
	}
	
	public void setVisualAttributes(VisualAttributesElement attributes) {
		m_visualAttributes = attributes;
	}
	
	public void setField(Field field) {
		this.field = field;
	}

	public void setColumn(Column column) {
		this.column = column;
	}

	public void addRow(Row row) {
		this.rows.add(row);
	}
	
	public void removeRow(int index) {
		rows.remove(index);
	}

	public Field getField() {
		return field;
	}
	
	public Column getColumn() {
		return column;
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes alter this object's rows.
	 */
	public List<Row> getRows() {
		return rows;
	}

	/**
	 * Gives null for an index at or past the end; a negative index still reaches ArrayList.get and
	 * throws IndexOutOfBoundsException.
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

}
