/*
 * Chart visual attributes under a pie-specific type; all defaults, preference reading and XML
 * output come from ChartVisualAttributes.
 */
package com.sydalia.renderer.flash.VisualDataObjects;

import javax.portlet.PortletPreferences;

public class PieVisualAttributes extends ChartVisualAttributes implements VisualAttributesElement {
	
	public PieVisualAttributes() {
		super();
    }
	
	public PieVisualAttributes(PortletPreferences pf) {
		super(pf);
    }

}
