/*
 * A legend for gauges that carries a list of coloured text items as well as the inherited position
 * and background colour. The items are rendered as legendGaugeItem children.
 */
package com.sydalia.renderer.flash.rendererElements;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class LegendGaugeElement extends LegendElement

{

	public static final String DEFAULT_COLOR_SLA1 = "0x02B137";

	public static final String DEFAULT_COLOR_SLA2 = "0xF7D30E";

	public static final String DEFAULT_COLOR_SLA3 = "0xDB0601";

	protected List<LegendGaugeItemElement> legendGaugeItemElementList = new ArrayList<LegendGaugeItemElement>();

	public LegendGaugeElement() {
		super();
	}

	public LegendGaugeElement(String position) {
		super(position);
	}

	/**
	 * Adds exactly three items in a fixed order, pairing text1, text2 and text3 with the SLA1,
	 * SLA2 and SLA3 colours. The other constructors start with no items.
	 */
	public LegendGaugeElement(String position, String backgroundColor,
			String text1, String text2, String text3) {
		super(position);
		m_backgroundColor = backgroundColor;
		addLegendItem(DEFAULT_COLOR_SLA1, text1);
		addLegendItem(DEFAULT_COLOR_SLA2, text2);
		addLegendItem(DEFAULT_COLOR_SLA3, text3);
	}

	public void addLegendItem(String color, String textValue) {
		legendGaugeItemElementList.add(new LegendGaugeItemElement(color,
				textValue));

	}

	/**
	 * Writes the parent's two attributes again, then appends the items in insertion order.
	 */
	@Override
	public Element getXmlElement() {
		Element legend = new Element("legend");
		legend.setAttribute(new Attribute("position", m_position));
		legend.setAttribute(new Attribute("backgroundColor", m_backgroundColor));
		for (LegendGaugeItemElement item : legendGaugeItemElementList) {
			legend.addContent(item.getXmlElement());
		}
		return legend;
	}
	
	
}
