/*
 * Builds a single table renderer over every field of a data set and serializes it under a tables
 * root, optionally wrapped in a result element. The constructor stores the inputs, including the
 * formatter passed on to TableBuilder, then calls createRenderers once. The XML methods only read
 * the renderer built there. Listing renderers and HTML output are not supported and throw.
 */
package com.sydalia.renderer.flash.renderersDataBuilders;

import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.renderer.flash.DataObjects.DataFieldsColumnsRows;
import com.sydalia.renderer.flash.DataObjects.Field;
import com.sydalia.renderer.flash.DataObjects.TableRendererData;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.RendererFactoryActivator;
import com.sydalia.renderer.flash.RendererUserAPI;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;
import com.sydalia.renderer.flash.renderersBuilders.TableBuilder;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;


public class TableDataBuilder implements RendererUserAPI
{
    private DataFieldsColumnsRows m_dataFieldsRows;
    private VisualAttributesElement m_visualAttributes;
    private RendererAPI m_renderer;
    protected String context;
    private Formatter formatter;


    public TableDataBuilder(DataFieldsColumnsRows dataFieldsRows, VisualAttributesElement visualAttributes, String context, Formatter formatter) throws Exception
    {
        this.formatter = formatter;
        m_visualAttributes = null;
        this.context = context;
        this.m_dataFieldsRows = dataFieldsRows;
        this.m_visualAttributes = visualAttributes;
        createRenderers();
    }


    /**
     * The cast assumes the factory returns table data for this data set, otherwise it fails with
     * ClassCastException. Fields and columns are filled in before the data object is handed to
     * TableBuilder.
     */
    private void createRenderers()  throws Exception
    {
            TableRendererData rendererData = (TableRendererData)
                    RendererFactoryActivator.createRendererData(m_dataFieldsRows, m_visualAttributes);
            updateRendererData(rendererData);
            RendererAPI renderer =  new TableBuilder(rendererData, formatter);
            m_renderer = renderer;
    }

    /**
     * No field is removed here, so every field becomes a table field, and each column is found by
     * the field's id rather than by its position.
     */
    private void updateRendererData(TableRendererData rendererData)
    {
        Field tempField;
        for(int i = 0; i < m_dataFieldsRows.getFieldsSize(); i++)
        {
            tempField = m_dataFieldsRows.getField(i);
            rendererData.addFields(tempField);
            rendererData.addColumns(m_dataFieldsRows.getColumnByFieldId(tempField.getId()));
        }
    }



    public List<RendererAPI> getRenderersList() {
        throw new UnsupportedOperationException();
    }

    public String toStringHTML()
    {
        throw new UnsupportedOperationException();
    }

    public String toStringXML()
    {
        return Util.getStringFromElement(getXmlElement());
    }

    /**
     * The root is named tables, not charts, and holds the one renderer element.
     */
    public Element getXmlElement()
    {
        Element root = new Element("tables");
        root.addContent(m_renderer.getXmlElement());
        return root;
    }

    /**
     * Adds the constructor's context as an attribute on the outer result element.
     */
    public String toStringResultXML()
    {
        Element result = new Element("result");
        result.setAttribute(new Attribute("context", context));
        result.addContent(getXmlElement());
        return Util.getStringFromElement(result);
    }
}
