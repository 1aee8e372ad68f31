/*
 * Gathers the data one chart needs: one x-axis field and its column of cells, lists of y-axis
 * fields and columns, the rows, a group name and the visual attributes. The constructor takes only
 * the renderer class name and context path from the shared DataFieldsColumnsRows and starts the
 * three lists empty. Callers then fill axis fields, columns and rows through the set and add
 * methods. The x-axis field and column stay null until they are set.
 */
package com.sydalia.renderer.flash.DataObjects;

import com.sydalia.renderer.flash.RendererDataAPI;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

import java.util.ArrayList;
import java.util.List;

public class ChartRendererData implements RendererDataAPI{
	protected VisualAttributesElement m_visualAttributes;
	protected String rendererClassName;
	private String contextPath;
	private Field xDomainAxisField;
	private Column xDomainAxisColumn;
	private List< Field> yDomainAxisFields;
	private List<Column> yDomainAxisColumns;

	private List<Row> rows;
	private String chartGroupName;

	public ChartRendererData(DataFieldsColumnsRows dataFieldsRows, VisualAttributesElement visualAttributes){
		m_visualAttributes = visualAttributes;
		rendererClassName=dataFieldsRows.getRendererClassName();
		contextPath = dataFieldsRows.getContextPath();
		yDomainAxisFields = new ArrayList<Field>();
		yDomainAxisColumns = new ArrayList<Column>();
		rows = new ArrayList<Row>();
	}

	public VisualAttributesElement getVisualAttributes() {
		return m_visualAttributes;
	}
	
	public void setVisualAttributes(VisualAttributesElement attributes) {
		m_visualAttributes = attributes;
	}
	
	/**
	 * Reads the x-axis field and column directly, so it throws NullPointerException if called
	 * before setDomainAxisField and setDomainAxisColumn. Rows are not printed.
	 */
	public String toString(){
		StringBuffer ans = new StringBuffer();
		ans.append("************************\n");
		ans.append("xDomainAxisField\n");
		ans.append(xDomainAxisField.toString()+"\n\n");
		ans.append("xDomainAxisColumn\n");
		ans.append(xDomainAxisColumn.toString()+"\n\n");
		ans.append("yDomainAxisFields\n");
		for(int i = 0 ; i<yDomainAxisFields.size();i++){
			ans.append(yDomainAxisFields.get(i).toString()+"\n");
		}
		ans.append("\n\nyDomainAxisColumns\n");
		for(int i = 0 ; i<yDomainAxisColumns.size();i++){
			ans.append(yDomainAxisColumns.get(i).toString()+"\n");
		}
		ans.append("************************\n");
		return ans.toString();
	}

	public void setDomainAxisField(Field field) {
		xDomainAxisField = field;
	}
	public void setDomainAxisColumn(Column column) {
		xDomainAxisColumn = column;
	}
	public void addYDomainAxisFields(Field field) {
		yDomainAxisFields.add(field);
	}
	
	public void setChartGroupName(String name) {
		chartGroupName = name;
	}
	
	public String getChartGroupName() {
		return chartGroupName;
	}
	
	public void addYDomainAxisColumns(Column column) {
		yDomainAxisColumns.add(column);
	}

	public void addRow(Row row) {
		rows.add(row);
	}
	/**
	 * Removing a row shifts every later row down by one, so an index used with getRowsByIndex
	 * points at a different row afterwards.
	 */
	public void removeRow(int index) {
		rows.remove(index);
	}
	public Field getXDomainAxisField() {
		return xDomainAxisField;
	}
	public Column getXDomainAxisColumn() {
		return xDomainAxisColumn;
	}
	/**
	 * The getters hand out the live lists, so a caller that adds to or removes from them changes
	 * this object.
	 */
	public List<Field> getYDomainAxisFields() {
		return yDomainAxisFields;
	}
	public List<Column> getYDomainAxisColumns() {
		return yDomainAxisColumns;
	}
	public List<Row> getRows() {
		return rows;
	}
	/**
	 * An index at or past the end gives null instead of throwing. A negative index still reaches
	 * List.get and throws.
	 */
	public Row getRowsByIndex(int i) {
		if(i<rows.size())
			return rows.get(i);
		else
			return null;
	}

	public String getRendererClassName() {
		return rendererClassName;
	}

	public void setRendererClassName(String rendererClassName) {
		this.rendererClassName = rendererClassName;
	}

	/**
	 * Compares the id to each y-axis column's fieldId with an exact, case-sensitive equals and
	 * returns the first match, or null. The x-axis column is not searched, and a null id throws
	 * NullPointerException.
	 */
	public Column getColumnByFieldId(String index){
		for(int i = 0 ; i<yDomainAxisColumns.size()  ;i++){
			if(index.equals(yDomainAxisColumns.get(i).fieldId))
				return yDomainAxisColumns.get(i);
		}
		return null;
	}
	
	public String getContextPath(){
		return contextPath;
	}
	
	public void setContextPath(String contextPath){
		this.contextPath = contextPath;
	}
	
}
