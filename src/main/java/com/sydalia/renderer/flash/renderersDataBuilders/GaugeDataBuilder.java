/*
 * Builds a single gauge renderer from the first field and first column of a data set and
 * serializes it as XML under a charts root. createRenderer runs once in the constructor and stores
 * the builder, which the XML methods then read. Listing renderers and HTML output are not
 * supported and throw.
 */
package com.sydalia.renderer.flash.renderersDataBuilders;

import com.sydalia.portal.shared.Util;
import com.sydalia.renderer.flash.DataObjects.ChartRendererData;
import com.sydalia.renderer.flash.DataObjects.DataFieldsColumnsRows;
import com.sydalia.renderer.flash.DataObjects.GaugeRendererData;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.RendererFactoryActivator;
import com.sydalia.renderer.flash.RendererUserAPI;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;
import com.sydalia.renderer.flash.renderersBuilders.GaugeBuilder;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;


public class GaugeDataBuilder implements RendererUserAPI
{
    protected DataFieldsColumnsRows m_dataFieldsRows;
    protected VisualAttributesElement  m_visualAttributes;
    protected String subClass;
    protected RendererAPI m_renderer;
    protected ChartRendererData rendererData;


    protected String context;

    public GaugeDataBuilder(DataFieldsColumnsRows dataFieldsRows, VisualAttributesElement visualAttributes, String context) throws Exception
    {
        this.context = context;
        this.m_dataFieldsRows = dataFieldsRows;
        this.m_visualAttributes = visualAttributes;
        this.subClass = m_dataFieldsRows.getRendererClassName();
        createRenderer();
    }

    
    private void createRenderer() throws Exception
    {
            // The cast assumes the factory returns gauge data for this data set; any other type
            // fails here with ClassCastException. Only field 0 and column 0 are used, so any
            // further fields are ignored.
            GaugeRendererData rendererData = (GaugeRendererData)
                    RendererFactoryActivator.createRendererData(m_dataFieldsRows, m_visualAttributes);
            rendererData.setField(m_dataFieldsRows.getField(0));
            rendererData.setColumn(m_dataFieldsRows.getColumnByIndex(0));
            RendererAPI renderer =  new GaugeBuilder(rendererData);
            m_renderer = renderer;
    }

    /**
     * Callers must use the XML methods instead; both this and getRenderersList throw
     * UnsupportedOperationException.
     */
    public String toStringHTML()
    {
        throw new UnsupportedOperationException();
    }

    public List<RendererAPI> getRenderersList() {
        throw new UnsupportedOperationException();
    }
    
    public String toStringXML()
    {
        return Util.getStringFromElement(getXmlElement());
    }

    /**
     * Nests the charts element in a result element whose context attribute is the string given to
     * the constructor.
     */
    public String toStringResultXML()
    {
        Element result = new Element("result");
        result.setAttribute(new Attribute("context", context));
        result.addContent(getXmlElement());
        return Util.getStringFromElement(result);
    }

    /**
     * Holds exactly one child, because this builder keeps a single renderer.
     */
    public Element getXmlElement()
    {
        Element root = new Element("charts");
        root.addContent(m_renderer.getXmlElement());
        return root;
    }
}
