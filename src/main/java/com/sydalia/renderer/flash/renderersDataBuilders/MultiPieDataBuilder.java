/*
 * Builds one pie renderer per data row from a shared field list and serializes the pies under a
 * charts root. The constructor creates renderers before calling createRenderer, which subclasses
 * override, so an override can add to the list. A single PieRendererData is reused: each row is
 * added, a PieBuilder is built from it, and the row is removed again before the next pass. The XML
 * methods only read the resulting list.
 */
package com.sydalia.renderer.flash.renderersDataBuilders;

import com.sydalia.portal.shared.Util;
import com.sydalia.renderer.flash.DataObjects.ChartRendererData;
import com.sydalia.renderer.flash.DataObjects.DataFieldsColumnsRows;
import com.sydalia.renderer.flash.DataObjects.Field;
import com.sydalia.renderer.flash.DataObjects.PieRendererData;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.RendererFactoryActivator;
import com.sydalia.renderer.flash.RendererUserAPI;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;
import com.sydalia.renderer.flash.renderersBuilders.PieBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;


public class MultiPieDataBuilder implements RendererUserAPI  {


    protected DataFieldsColumnsRows dataFieldsRows;
    protected VisualAttributesElement  visualAttributes;
    protected String subClass;
    protected List<RendererAPI> renderers;
    protected ChartRendererData rendererData;

    
    protected String context;
    public MultiPieDataBuilder(DataFieldsColumnsRows dataFieldsRows, VisualAttributesElement visualAttributes, String context) throws Exception
    {
        this.context = context;
        renderers = new ArrayList<RendererAPI>();

        this.dataFieldsRows = dataFieldsRows;
        this.visualAttributes = visualAttributes;

        this.subClass = this.dataFieldsRows.getRendererClassName();

        // Build one pie renderer per data row
        this.createRenderer();

    }

    /**
     * All fields are added once up front; the chart group name is overwritten for each field, so
     * the last field's name is the one kept.
     */
    protected void createRenderer() throws Exception {

        PieRendererData rendererData = (PieRendererData)
                RendererFactoryActivator.createRendererData(dataFieldsRows, visualAttributes);

        //Updating the fields in renderer from row field
        Field tempField;
        for(int j = 0; j < dataFieldsRows.getFields().size(); j++)
        {
            tempField = dataFieldsRows.getField(j);
            rendererData.setChartGroupName(tempField.getChartGroupName());
            rendererData.addFields(dataFieldsRows.getFields().get(j));
        }
        
        // Rows whose PieBuilder throws NumberFormatException produce no pie, so the renderer count
        // can be lower than the row count. Example: three rows where the second fails give two
        // pies.
        for(int i = 0; i < dataFieldsRows.getRows().size(); i++)
        {
            try
            {
                rendererData.addRow(dataFieldsRows.getRow(i));
                renderers.add(new PieBuilder(rendererData));
            }
            catch(NumberFormatException e)
            {

            }
            finally
            {
                // Runs even when building fails, so a failed row is not left behind for the next
                // pie; it removes index 0, relying on the data holding only the row added in this
                // pass.
                rendererData.removeRow(0);
            }

        }



    }

    public String toStringHTML()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws; callers read the pies through the XML methods instead.
     */
    public List<RendererAPI> getRenderersList() {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds the same charts tree as getXmlElement, then converts it to a string.
     */
    public String toStringXML()
    {
        Element root = new Element("charts");

        for(RendererAPI renderer : renderers)
            root.addContent(renderer.getXmlElement());
        return Util.getStringFromElement(root);
    }

    public VisualAttributesElement  getVisualAttributes()
    {
        return visualAttributes;
    }
    
    public void setVisualAttributes(VisualAttributesElement  attributes)
    {
        this.visualAttributes = attributes;
    }

    /**
     * Wraps the charts tree in a result element tagged with the constructor's context.
     */
    public String toStringResultXML()
    {
        Element result = new Element("result");
        result.setAttribute(new Attribute("context", context));
        result.addContent(getXmlElement());
        return Util.getStringFromElement(result);
    }

    public Element getXmlElement()
    {
        Element root = new Element("charts");

        for(RendererAPI renderer : renderers)
            root.addContent(renderer.getXmlElement());
        return root;
    }

}
