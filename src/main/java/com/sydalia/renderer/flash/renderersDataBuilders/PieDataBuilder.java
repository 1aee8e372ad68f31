/*
 * Narrows the multi-pie builder to a single chart built from the first data row, choosing a ring
 * or a pie by the renderer class name.
 */
package com.sydalia.renderer.flash.renderersDataBuilders;

import com.sydalia.renderer.flash.DataObjects.DataFieldsColumnsRows;
import com.sydalia.renderer.flash.DataObjects.Field;
import com.sydalia.renderer.flash.DataObjects.PieRendererData;
import com.sydalia.renderer.flash.RendererDataAPI;
import com.sydalia.renderer.flash.RendererFactoryActivator;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;
import com.sydalia.renderer.flash.renderersBuilders.PieBuilder;
import com.sydalia.renderer.flash.renderersBuilders.RingBuilder;

public class PieDataBuilder extends MultiPieDataBuilder implements RendererDataAPI
{

    public PieDataBuilder(DataFieldsColumnsRows dataFieldsRows, VisualAttributesElement visualAttributes, String context) throws Exception
    {
        super(dataFieldsRows, visualAttributes, context);
    }

    /**
     * Runs from the superclass constructor through dynamic dispatch, after renderers exists but
     * before any code in this class's constructor body. Fields are added as in the parent, then
     * only row 0 is used. The class name "RXRing" selects RingBuilder, and any other name selects
     * PieBuilder. A NumberFormatException leaves renderers empty, and the row is removed in
     * finally either way.
     */
    protected void createRenderer() throws Exception
    {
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

        //Add only one row which is the first row
        rendererData.addRow(dataFieldsRows.getRow(0));
        String strClassName= dataFieldsRows.getRendererClassName();
        try
        {
            if (strClassName.equals("RXRing"))
                renderers.add(new RingBuilder(rendererData));
            else
                renderers.add(new PieBuilder(rendererData));
        }
        catch(NumberFormatException ex)
        {}
        finally
        {
            rendererData.removeRow(0);
        }
    }    
}
