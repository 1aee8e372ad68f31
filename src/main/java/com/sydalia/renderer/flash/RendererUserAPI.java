/*
 * Contract for a builder that exposes its list of renderers and two XML string forms of its
 * output.
 */
package com.sydalia.renderer.flash;

import java.util.List;

public interface RendererUserAPI {
	public List<RendererAPI> getRenderersList();
	public String toStringXML();
	public String toStringResultXML();
}
