package com.sydalia.renderer.flash.rendererElements;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Collects the legend entries of a table, allowing only known columns and no repeated icon and
 * text pairs.
 */
public class TableLegendManager {
	
	private List<TableLegendElement> m_tableLegendElement = null;
	private List<String> m_columnsList = null;
	
	public TableLegendManager() {
		m_tableLegendElement = new LinkedList<TableLegendElement>();
		m_columnsList = new ArrayList<String>();
	}
	
	/**
	 * Add a new column name to look at.
	 * @param columnName 
	 */
	public void addColumn(String columnName) {
		m_columnsList.add(columnName);
	}

	/**
	 * Add legend element verifying right columnName and no duplicate legend elements.
	 * @param columnName
	 * @param iconName
	 * @param iconText
	 */
	public void addLegendElement(String columnName, String iconName, String iconText) {

		// If the column was never registered through addColumn, the entry is dropped silently.
		int columnIndex = m_columnsList.indexOf(columnName);
		TableLegendElement te = new TableLegendElement(iconName, iconText);
		// Duplicate detection relies on TableLegendElement.equals, which compares by id.
		int legendIndex = m_tableLegendElement.indexOf(te);

		//only add legend element with valid columnName and with no duplicates ones
		if(columnIndex != -1 && legendIndex == -1) {
			m_tableLegendElement.add(new TableLegendElement(iconName,iconText));
		}		
	}
	
	/**
	 * Get XML representation of manager.
	 * @return the legend element
	 */
	public Element getXmlElement() {
		Element legend = new Element("legend");
		// Items come out in insertion order.
		for (TableLegendElement element : m_tableLegendElement) {
			Element item = new Element("item");
			item.setAttribute("iconName",element.getIconName());
			item.setAttribute("legendText",element.getIconText());
			legend.addContent(item);
		}
		return legend;
	}
}
