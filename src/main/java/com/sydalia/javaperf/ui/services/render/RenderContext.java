/*
 * Holds everything a metric renderer needs for one render pass in a single mutable object: the
 * RenderState, a parameter map, the list of metrics to render, a MetricsFactory and the portlet
 * RenderResponse. The constructors chain, each calling a shorter one and then setting one more
 * field, so any field not passed in stays null until its setter is called. The RenderResponse can
 * only be set through its setter. TabularMetricRenderer.render reads the metric list and the
 * parameter map from this object.
 */
package com.sydalia.javaperf.ui.services.render;

import com.sydalia.javaperf.ui.services.MetricsFactory;

import java.util.HashMap;
import java.util.List;

import javax.portlet.RenderResponse;

public class RenderContext {

    private RenderState renderState;
    /**
     * Keyed by render parameter name; TabularMetricRenderer looks up TABLE_DETAIL_LEVEL here and
     * treats a null map as having no parameters.
     */
    private HashMap renderParameters;
    /**
     * Each entry's toString() is used as a column header key and as the key for looking up a
     * Metric in a MetricMap.
     */
    private List metricsToRender;
    private MetricsFactory metricsFactory;
    private RenderResponse renderResponse;

    public RenderContext() {
        super();
    }

    public RenderContext(RenderState state) {
        this();
        this.setRenderState(state);
    }

    public RenderContext(RenderState state, HashMap parameters) {
        this(state);
        this.setRenderParameters(parameters);
    }

    public RenderContext(RenderState state, HashMap parameters, List metricsToRender) {
        this(state, parameters);
        this.setMetricsToRender(metricsToRender);
    }

    public RenderContext(RenderState state, HashMap parameters, List metricsToRender, MetricsFactory metricsFactory) {
        this(state, parameters, metricsToRender);
        this.setMetricsFactory(metricsFactory);
    }

    public RenderContext(RenderState state, MetricsFactory factory) {
        this(state);
        this.setMetricsFactory(factory);
    }

    public RenderState getRenderState() {
        return renderState;
    }

    public void setRenderState(RenderState state) {
        this.renderState = state;
    }

    public HashMap getRenderParameters() {
        return renderParameters;
    }

    public void setRenderParameters(HashMap parameters) {
        this.renderParameters = parameters;
    }

    public List getMetricsToRender() {
        return metricsToRender;
    }

    public void setMetricsToRender(List metricsToRender) {
        this.metricsToRender = metricsToRender;
    }

    /**
     * @return Returns the metricsFactory.
     */
    public MetricsFactory getMetricsFactory() {
        return metricsFactory;
    }

    /**
     * @param metricsFactory The metricsFactory to set.
     */
    public void setMetricsFactory(MetricsFactory metricsFactory) {
        this.metricsFactory = metricsFactory;
    }

    /**
     * @return Returns the renderResponse.
     */
    public RenderResponse getRenderResponse() {
        return renderResponse;
    }

    /**
     * @param renderResponse The renderResponse to set.
     */
    public void setRenderResponse(RenderResponse renderResponse) {
        this.renderResponse = renderResponse;
    }
}
