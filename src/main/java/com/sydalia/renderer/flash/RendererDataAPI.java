/*
 * Contract for renderer data objects that carry visual attributes, which can be read and replaced.
 */
package com.sydalia.renderer.flash;

import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

public interface RendererDataAPI {
	public VisualAttributesElement getVisualAttributes();
	public void setVisualAttributes(VisualAttributesElement visualAttributes);
}
