/*
 * Builds the XML result for a business view. The constructor picks the visual attributes and
 * creates a chart data builder from the given data. getXmlElement later joins both into one
 * "result" element tagged with the context. toStringXML and toStringResultXML serialize that
 * element through Util, while the renderer list and HTML output throw
 * UnsupportedOperationException.
 */
package com.sydalia.renderer.flash.renderersBuilders;

import com.sydalia.portal.shared.Util;
import com.sydalia.renderer.flash.DataObjects.DataFieldsColumnsRows;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.RendererUserAPI;
import com.sydalia.renderer.flash.VisualDataObjects.BusinessViewVisualAttributes;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;
import com.sydalia.renderer.flash.renderersDataBuilders.ChartDataBuilder;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;


public class BusinessViewBuilder implements RendererUserAPI {

	private ChartDataBuilder m_chartDataBuilder;
	private BusinessViewVisualAttributes m_businessViewAttributes;
	/**
	 * Written unchanged into the "context" attribute of the result element, and also handed to the
	 * chart data builder.
	 */
	private String context;
	public BusinessViewBuilder(DataFieldsColumnsRows dataFieldsColumnsRows,
			VisualAttributesElement visualAttributes, String context) {
		
		this.context = context;

		// fall back to default attributes when no business view attributes are given
		if (visualAttributes instanceof BusinessViewVisualAttributes)
			m_businessViewAttributes = (BusinessViewVisualAttributes) visualAttributes;
		else
			m_businessViewAttributes = new BusinessViewVisualAttributes();

		// A failure here is rethrown with its cause, so the object is never constructed
		// without its chart data builder.
		try {
			// The chart attributes come from whichever business view attributes were chosen above,
			// so when defaults were substituted the chart data is built with default chart
			// attributes too.
			m_chartDataBuilder = new ChartDataBuilder(dataFieldsColumnsRows, m_businessViewAttributes.getChartVisualAttributes(), context);
		} catch (Exception e) {
			throw new IllegalStateException("Could not build chart data", e);
		}
	}

	@Override
	public List<RendererAPI> getRenderersList() {
		throw new UnsupportedOperationException();
	}

	public String toStringXML() {
		return Util.getStringFromElement(getXmlElement());
	}

	public Element getXmlElement() {
		// A new tree is built on every call, so repeated calls give independent elements; the
		// visual attributes always come before the chart data in its content.
		Element bv = new Element("result");
		bv.setAttribute(new Attribute("context", this.context));
		bv.addContent(m_businessViewAttributes.getXmlElement());
		bv.addContent(m_chartDataBuilder.getXmlElement());
		return bv;
	}

	public String toStringHTML() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toStringResultXML() {
		return toStringXML();
	}

}
