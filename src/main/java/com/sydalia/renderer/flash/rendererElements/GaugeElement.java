/*
 * Describes a single gauge chart and renders it as a chart element of type gauge. It holds the
 * value, display text and integer range, and takes its look and a three-entry legend from
 * GaugeVisualAttributes. getXmlElement emits the visual attributes, legend, value, displayValue,
 * minRange and maxRange in that order. It builds a new tree on each call.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;
import com.sydalia.renderer.flash.VisualDataObjects.GaugeVisualAttributes;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

import org.jdom.Attribute;
import org.jdom.Element;

/*
 * Gauge element
 */

public class GaugeElement {

	private String type = "gauge"; // without s on the end

	private Double value = 0.0;

	private String displayValue = "0";

	private int minRange = 0;

	private int maxRange = 100;

	private GaugeVisualAttributes m_visualAttributes;

	private LegendGaugeElement m_legendElement = null;

	/**
	 * This constructor creates no legend, so getLegendXMLElement returns null for gauges built
	 * this way.
	 */
	public GaugeElement() {
		m_visualAttributes = new GaugeVisualAttributes();

	}

	/**
	 * An attributes object of another type, or null, is replaced by default gauge attributes. The
	 * legend texts come from whichever attributes are kept.
	 */
	public GaugeElement(VisualAttributesElement visualAttributes) {
		if (visualAttributes instanceof GaugeVisualAttributes)
			m_visualAttributes = (GaugeVisualAttributes) visualAttributes;
		else
			m_visualAttributes = new GaugeVisualAttributes();
		addLegendElement(m_visualAttributes.getLegendPosition(),
				m_visualAttributes.getLegendBgColor(),
				m_visualAttributes.getLegendText1(),
				m_visualAttributes.getLegendText2(),
				m_visualAttributes.getLegendText3());
	}

	public String getType() {
		return type;
	}

	public Attribute getTypeAttribute() {
		return new Attribute("type", type);
	}
	
	/**
	 * Only the first call creates the legend; the constructor is the only caller.
	 */
	private void addLegendElement(String legendPosition, String bgColor,String text1,String text2,String text3) {
		if (m_legendElement == null)
			m_legendElement = new LegendGaugeElement(legendPosition, bgColor,text1,text2,text3);
	}
	

	/**
	 * Returns the gauge legend typed as its LegendElement superclass.
	 */
	public LegendElement getLegendElement() {
		return m_legendElement;
	}
	
	public Element getLegendXMLElement() {
		if (m_legendElement != null) {
			return m_legendElement.getXmlElement();
		} else
			return null;
	}
	
	public Element getXmlElement() {
		Element chart = new Element("chart");
		chart.setAttribute(getTypeAttribute());
		chart.addContent(m_visualAttributes.getXmlElement());
		chart.addContent(getLegendXMLElement());
		chart.addContent(getGuageValueXmlElement());
		chart.addContent(getGuageDisplayValueXmlElement());
		chart.addContent(getGuageMinRangeXmlElement());
		chart.addContent(getGuageMaxRangeXmlElement());
		return chart;
	}

	public String toString() {
		return Util.getStringFromElement(getXmlElement());
	}

	/**
	 * String.valueOf renders the Double in Java's form, so the default shows as 0.0 and a null
	 * value as null. The same holds for a null displayValue.
	 */
	private Element getGuageValueXmlElement() {
		Element valueElement = new Element("value");
		valueElement.setText(String.valueOf(this.value));
		return valueElement;
	}
	
	private Element getGuageDisplayValueXmlElement() {
		Element displayValueElement = new Element("displayValue");
		displayValueElement.setText(String.valueOf(this.displayValue));
		return displayValueElement;
	}
	
	/**
	 * The range bounds are written as given; no check here compares minRange with maxRange or the
	 * value with either bound.
	 */
	private Element getGuageMinRangeXmlElement() {
		Element minRangeElement = new Element("minRange");
		minRangeElement.setText(String.valueOf(this.minRange));
		return minRangeElement;
	}
	
	private Element getGuageMaxRangeXmlElement() {
		Element	maxRangeElement = new Element("maxRange");
		maxRangeElement.setText(String.valueOf(this.maxRange));
		return maxRangeElement;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public int getMinRange() {
		return minRange;
	}

	public void setMinRange(int minRange) {
		this.minRange = minRange;
	}

	public int getMaxRange() {
		return maxRange;
	}

	public void setMaxRange(int maxRange) {
		this.maxRange = maxRange;
	}
	
	
}
