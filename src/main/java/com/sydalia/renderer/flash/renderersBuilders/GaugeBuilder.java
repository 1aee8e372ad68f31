/*
 * Turns gauge renderer data into a GaugeElement in the constructor. The first cell of the column
 * gives the value and its display text, and the field's "chart-range" attribute gives the minimum
 * and maximum. The XML methods serialize that element, while toStringHTML returns null.
 */
package com.sydalia.renderer.flash.renderersBuilders;

import com.sydalia.portal.shared.Util;
import com.sydalia.renderer.flash.DataObjects.GaugeRendererData;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.rendererElements.GaugeElement;

import org.jdom.Element;

public class GaugeBuilder implements RendererAPI{

	private GaugeRendererData rendererData;

	GaugeElement gauge;
	
	public GaugeBuilder(GaugeRendererData rendererData) throws Exception
	{
		this.rendererData = rendererData;
		rendererDataToChart();
	}
	
	private void rendererDataToChart(){
		gauge = new GaugeElement(rendererData.getVisualAttributes());
		// Only the first cell is used, and its raw value must parse as a double or the constructor
		// throws NumberFormatException.
		gauge.setValue(new Double (rendererData.getColumn().get(0).getValue()));
		gauge.setDisplayValue(rendererData.getColumn().get(0).getDisplayValue());
		// The attribute must read "min,max" in whole numbers, so "0,100" gives 0 and 100; a
		// decimal or a space around a number makes the Integer parse throw.
		String[] range = rendererData.getField().getAttribute( "chart-range" ).split(",");
		gauge.setMinRange(new Integer(range[0]));
		gauge.setMaxRange(new Integer(range[1]));
	}
	
	@Override
	public String toStringHTML() {
		return null;
	}

	@Override
	public String toStringXML() {
		return Util.getStringFromElement(getXmlElement());
	}

	@Override
	public Element getXmlElement() {
		return gauge.getXmlElement();
	}

}
