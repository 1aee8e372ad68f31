/*
 * Builds a ring chart exactly as the pie builder does, swapping in a RingElement; the series and
 * dataset steps are inherited unchanged.
 */
package com.sydalia.renderer.flash.renderersBuilders;

import com.sydalia.renderer.flash.DataObjects.PieRendererData;
import com.sydalia.renderer.flash.rendererElements.PieElement;
import com.sydalia.renderer.flash.rendererElements.RingElement;

public class RingBuilder extends PieBuilder{

	public RingBuilder(PieRendererData rendererData)  throws Exception{
		super(rendererData);
	}
	
	@Override
	protected PieElement buildElement() {
		
		return new RingElement(rendererData.getVisualAttributes());
	}

}
