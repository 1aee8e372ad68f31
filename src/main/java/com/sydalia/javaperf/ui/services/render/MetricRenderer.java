package com.sydalia.javaperf.ui.services.render;

import com.sydalia.javaperf.ui.services.Factory;
import com.sydalia.javaperf.ui.services.Metric;
import com.sydalia.javaperf.ui.services.MetricsQueryResponse;

import java.util.List;

/**
 * Interface for an object that handles rendering a MetricsResponse into
 * something representative of the value.
 * 
 */
public interface MetricRenderer extends Factory {

	/**
	 * Redeclared public here so callers can copy renderers through the interface without a cast to
	 * the class.
	 */
	Object clone();

	boolean isMetricRenderable(Metric metric);

	/**
	 * Use the renderer object's <code>render()</code> method to construct the
	 * value of the <code>Metric</code>. The renderer will know how to convert
	 * whatever unit of measure and aggregation level into a value that makes
	 * sense for display to a user. This value will likely be a String.
	 * 
	 * @param response
	 *            the metric response to render into a String
	 * @param renderContext
	 *            the context of the rendering, which is information about what
	 *            information will be rendered and what options are available to
	 *            render it.
	 * 
	 * @return the rendered String for the same.
	 */
	String render(MetricsQueryResponse response, RenderContext renderContext);

	/**
	 * Returns the render parameters based on the renderer's ability to do
	 * things such as aggregation, rate calculation and ordering. Elements in
	 * the list are always <code>String</code>s.
	 * 
	 * @param renderContext
	 *            the context of the rendering, which is information about what
	 *            information will be rendered and what options are available to
	 *            render it.
	 * 
	 * @return A non-null, possible empty, list of render parameters that this
	 *         renderer can use. Each element is a <code>String</code> that
	 *         renderers interpret and work accordingly.
	 */
	List getRenderParametersList(RenderContext renderContext);

	/**
	 * Custom renderers are left out of the manager's general listings but can still be fetched by
	 * name.
	 */
	boolean isCustomRenderer();
	
	void setCustomRenderer(boolean isCustomRenderer);
}
