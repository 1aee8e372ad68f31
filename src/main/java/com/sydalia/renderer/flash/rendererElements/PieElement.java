/*
 * Builds the JDOM "chart" element for a pie chart from a type, visual attributes, a legend, an
 * optional group name, a series and a dataset. The constructors choose the visual attributes and
 * build the legend from their position and background color. Callers must then call
 * addSeriesElement and addDatasetElement before getXmlElement, getItemList or toString, because
 * those use serie and datasetElement directly. getBorderString is separate and renders the border
 * settings as a text fragment of XML attributes.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;
import com.sydalia.renderer.flash.VisualDataObjects.PieVisualAttributes;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class PieElement {
	protected String type = null;
	protected PieSeriesElement serie;
	protected DatasetElement datasetElement = null;
	protected LegendElement m_legendElement = null;
	private String m_chartGroupName;
	protected PieVisualAttributes m_visualAttributes;

	public PieElement() {
		super();
		m_visualAttributes = new PieVisualAttributes();
		// The legend is built once, from the attribute values at construction time, so later
		// changes to those attributes do not reach it.
		addLegendElement(m_visualAttributes.getLegendPosition(), m_visualAttributes.getLegendBgColor());
	}

	public PieElement(VisualAttributesElement visualAttributes) {
		super();
		// Any other VisualAttributesElement subtype, or null (instanceof is false for null), falls
		// back to default PieVisualAttributes.
		if (visualAttributes instanceof PieVisualAttributes) {
			this.m_visualAttributes = (PieVisualAttributes) visualAttributes;
		} else {
			this.m_visualAttributes = new PieVisualAttributes();
		}
		addLegendElement(m_visualAttributes.getLegendPosition(), m_visualAttributes.getLegendBgColor());
	}

	public String getType() {
		return type;
	}

	public Attribute getTypeAttribute() {
		// type stays null until setType is called.
		return new Attribute("type", type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public Attribute getInnerRadiusAttribute() {
		// A fixed "0" radius draws a full pie; RingElement overrides this method to cut a hole.
		return new Attribute("innerRadius", "0");
	}

	public DatasetElement addDatasetElement() {
		// Each call replaces the earlier dataset, so items added to the old one no longer reach
		// the output.
		datasetElement = new DatasetElement();
		return datasetElement;
	}

	public List<ItemElement> getItemList() {
		// Throws NullPointerException until addDatasetElement has been called.
		return datasetElement.getItemList();
	}

	public PieSeriesElement getSeries() {
		return serie;
	}

	public Element getSeriesXmlElement() {
		return serie.getXmlElement();
	}

	public DatasetElement getDatasetElement() {
		return datasetElement;
	}

	public void addSeriesElement() {
		// The series type is always "pie", and each call replaces the earlier series.
		serie = new PieSeriesElement("pie");
	}

	public void addChartGroupName(String name) {
		m_chartGroupName = name;
	}

	public String getChartGroupName() {
		return m_chartGroupName;
	}

	private void addLegendElement(String legendPosition, String bgColor) {
		// The null check means the legend is created at most once per instance.
		if (m_legendElement == null) {
			m_legendElement = new LegendElement(legendPosition, bgColor);
		}
	}

	public LegendElement getLegendElement() {
		return m_legendElement;
	}

	public Element getLegendXMLElement() {
		if (m_legendElement != null) {
			return m_legendElement.getXmlElement();
		}
		return null;
	}
	
	/**
	 * Each value goes through Util.getXmlValidDataString, is wrapped in double quotes and is
	 * followed by a space, giving the form showBorder="..." borderColor="..."
	 * borderThickness="..." with a trailing space.
	 */
	public String getBorderString() {
	    String showBorder = String.valueOf(m_visualAttributes.getShowBorder());
	    String borderColor = m_visualAttributes.getBorderColor();
	    String borderThickness = String.valueOf(m_visualAttributes.getBorderThickness());
	    StringBuilder builder = new StringBuilder();
	    builder.append("showBorder=\"").append(Util.getXmlValidDataString(showBorder)).append("\" ");
	    builder.append("borderColor=\"").append(Util.getXmlValidDataString(borderColor)).append("\" ");
	    builder.append("borderThickness=\"").append(Util.getXmlValidDataString(borderThickness)).append("\" ");
	    return builder.toString();
	}

	public Element getXmlElement() {
		// Children are added in a fixed order: visual attributes, legend, chart_group, series,
		// then dataset.
		Element chart = new Element("chart");
		chart.setAttribute(getTypeAttribute());
		chart.setAttribute(getInnerRadiusAttribute());
		chart.addContent(m_visualAttributes.getXmlElement());
		chart.addContent(getLegendXMLElement());
		chart.addContent(buildChartGroupNameElement());
		chart.addContent(getSeriesXmlElement());
		chart.addContent(datasetElement.getXmlElement());
		return chart;
	}

	protected Element buildChartGroupNameElement() {
		// chart_group is always emitted; it has no name attribute when no group name was given.
		Element el = new Element("chart_group");
		if (m_chartGroupName != null) {
			el.setAttribute("name", m_chartGroupName);
		}
		return el;
	}

	@Override
	public String toString() {
		return Util.getStringFromElement(getXmlElement());
	}
}
