/*
 * A pie chart drawn as a ring, with the same XML layout as PieElement except for an inner radius
 * of ".3" instead of "0". getInnerRadiusAttribute is overridden, so dynamic dispatch gives ".3"
 * even through the inherited build path. The getXmlElement here repeats the parent's child order,
 * so a change to either copy must be made in both.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

import org.jdom.Attribute;
import org.jdom.Element;

public class RingElement extends PieElement {
    /**
     * constructor
     */
    public RingElement() {
        super();
    }

    public RingElement(VisualAttributesElement visualAttributes) {
        super(visualAttributes);
    }

    /**
     * return chart element.
     */
    public Element getXmlElement() {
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

    public Attribute getInnerRadiusAttribute() {
        // The value ".3" replaces the parent's "0" and leaves a hole in the middle of the pie.
        return new Attribute("innerRadius", ".3");
    }

    public String toString() {
        return Util.getStringFromElement(getXmlElement());
    }
}
