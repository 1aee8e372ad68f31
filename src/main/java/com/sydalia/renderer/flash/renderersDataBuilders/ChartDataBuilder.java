/*
 * Splits a field/column/row data set into one chart per format group and serializes the charts as
 * XML. The constructor first pulls the domain-axis field and its column out of the data set. It
 * then groups the remaining fields by the key from getFieldFullFormat and builds one
 * ChartRendererData per distinct key, each with the shared X axis and the matching Y fields and
 * columns. Each data object is wrapped in a ChartBuilder. Because the X field is removed before
 * grouping, it never appears as a Y series, and the XML methods only read the renderers list built
 * here.
 */
package com.sydalia.renderer.flash.renderersDataBuilders;

import com.sydalia.portal.shared.Util;
import com.sydalia.renderer.flash.DataObjects.ChartRendererData;
import com.sydalia.renderer.flash.DataObjects.Column;
import com.sydalia.renderer.flash.DataObjects.DataFieldsColumnsRows;
import com.sydalia.renderer.flash.DataObjects.Field;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.RendererUserAPI;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;
import com.sydalia.renderer.flash.renderersBuilders.ChartBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.jdom.Attribute;
import org.jdom.Element;

public class ChartDataBuilder implements RendererUserAPI {

    protected Stack stkCharts;
    protected HashMap hmCharts;
    /**
     * Set once by setXAxisFieldRows and shared by every ChartRendererData built later; field and
     * column are taken out of the data set as a pair at the same index.
     */
    private Column XAxisColumn;
    private Field XAxisField;


    protected DataFieldsColumnsRows dataFieldsRows;
    protected VisualAttributesElement  visualAttributes;
    protected List<ChartRendererData> rendererDataList;
    protected String subClass;
    protected List<RendererAPI> renderers;

    /**
     * Read by getFieldFullFormat during construction, so it must hold its final value before
     * createChartsHashMap runs.
     */
    protected boolean allowMultiFormats = false;

 
    protected String context;
    public ChartDataBuilder(DataFieldsColumnsRows dataFieldsRows, VisualAttributesElement visualAttributes, String context) throws Exception
    {
        this.context = context;
        rendererDataList = new ArrayList<ChartRendererData>();
        renderers = new ArrayList<RendererAPI>();
        this.dataFieldsRows = dataFieldsRows;
        this.visualAttributes = visualAttributes;

        this.subClass = this.dataFieldsRows.getRendererClassName();

        setXAxisFieldRows();

        //Create a HashMap of ChartRendererData, which let us manage the number of MasterChartRenderer that we need to create
        this.createChartsHashMap(dataFieldsRows);
    }

    public ChartDataBuilder(DataFieldsColumnsRows dataFieldsRows, VisualAttributesElement visualAttributes, String context, boolean allowMultiFormats) throws Exception
    {
        // Assigned first because the grouping in createChartsHashMap reads it; the three-argument
        // constructor leaves it false.
        this.allowMultiFormats = allowMultiFormats;
        this.context = context;
        rendererDataList = new ArrayList<ChartRendererData>();
        renderers = new ArrayList<RendererAPI>();
        this.dataFieldsRows = dataFieldsRows;
        this.visualAttributes = visualAttributes;

        this.subClass = this.dataFieldsRows.getRendererClassName();

        setXAxisFieldRows();

        //Create a HashMap of ChartRendererData, which let us manage the number of MasterChartRenderer that we need to create
        this.createChartsHashMap(dataFieldsRows);
    }



    /**
     * Picks the first field whose isXAxis value is "true", or index 0 when none is, and removes
     * both the field and the column at that index, which relies on fields and columns lining up by
     * position. Example: flags false, true, false remove field and column 1, leaving two fields
     * for the Y series.
     */
    private void setXAxisFieldRows()
    {
        for(int i = 0; i < dataFieldsRows.getFieldsSize(); i++)
        {
            Field fieldTemp = dataFieldsRows.getField(i);
            String isXAxis = fieldTemp.getIsXAxis();
            if( isXAxis != "" && isXAxis.equals("true"))
            {
                XAxisField = dataFieldsRows.removeField(i);
                XAxisColumn = dataFieldsRows.removeColumn(i);
                return;
            }
        }
        XAxisField = dataFieldsRows.removeField(0);
        XAxisColumn = dataFieldsRows.removeColumn(0);
      }


    /**
     * Builds the grouping key: without multi formats the chart group is appended to the format,
     * with them the chart group alone is used, and a null chart group leaves the format unchanged.
     * Example: format "num" with group "2" gives "num_2", or "2" when allowMultiFormats is true.
     */
    public static String getFieldFullFormat(Field field, boolean allowMultiFormats) {
        String strFormat = field.getFormat();
        String strSubFormat = field.getChartGroup();

        if (allowMultiFormats == false) {
            if (strSubFormat != null)
                strFormat += "_" + strSubFormat;
        } else {
            if (strSubFormat != null) {
                strFormat = strSubFormat;
            }
        }
        return strFormat;
    }

    private void createChartsHashMap(DataFieldsColumnsRows dataFieldsRows) throws Exception
    {
        // The map only marks keys already seen, with empty strings as values, while the stack
        // keeps the keys in first-seen order, which Stack iteration follows from the bottom.
        // Example: field formats num, num, pct yield the keys num then pct, and so two charts.
        hmCharts = new HashMap();
        stkCharts = new Stack();

        String fieldsFormatFilter;

        for (int iF = 0; iF < dataFieldsRows.getFieldsSize(); iF++)
        {
            // Get the format from the field
            Field field = dataFieldsRows.getField(iF);
            String strFormat = getFieldFullFormat(field, allowMultiFormats);
            // Check if a ChartRendererData for this field format exist
            if (hmCharts.get(strFormat) == null)
            {
                // Otherwise create one
                hmCharts.put(strFormat, "");
                stkCharts.push(strFormat);
            }
        }

        Iterator itKeys = stkCharts.iterator();
        while (itKeys.hasNext())
        {
            fieldsFormatFilter = (String) itKeys.next();


            //Instantiate the RendererData corresponding to the dataFields
            ChartRendererData rendererData = new ChartRendererData(dataFieldsRows, visualAttributes);
            rendererData.setDomainAxisField(XAxisField);
            rendererData.setDomainAxisColumn(XAxisColumn);

            //Update the current RendererData with the current dataFields.
            updateRendererData(fieldsFormatFilter,rendererData);


            rendererDataList.add(rendererData);
        }

        // A chart whose ChartBuilder throws NumberFormatException is skipped, so renderers can be
        // shorter than rendererDataList and their indexes need not match.
        for(int i = 0; i < rendererDataList.size(); i++)
        {
            ChartBuilder chartBuilder;
            try{
                 chartBuilder = new ChartBuilder(rendererDataList.get(i), dataFieldsRows.getTimeZone());
            }
            catch(NumberFormatException e)
            {
                continue;
            }
            renderers.add(chartBuilder);
        }

    }

    /**
     * Rescans all remaining fields and adds each one whose key equals the filter as a Y field,
     * with its column looked up by field id rather than by position. The chart group name is
     * overwritten on each match, so the last matching field sets it.
     */
    private void updateRendererData(String fieldsFormatFilter, ChartRendererData rendererData)
    {

        for(int i = 0; i < dataFieldsRows.getFieldsSize(); i++)
        {
            Field tempField = dataFieldsRows.getField(i);
            String tempFieldFormat = getFieldFullFormat(tempField, allowMultiFormats);

            //if the field format is same as the filter specified//
            if(tempFieldFormat.equals(fieldsFormatFilter))
            {
                rendererData.setChartGroupName(tempField.getChartGroupName());
                rendererData.addYDomainAxisFields(tempField);
                rendererData.addYDomainAxisColumns(dataFieldsRows.getColumnByFieldId(tempField.getId()));
            }
        }
    }

    /**
     * Hands out the same list this builder fills, so a caller's changes to it show up in
     * getXmlElement.
     */
    public List<RendererAPI> getRenderersList()
    {
        return renderers;
    }

    /**
     * Nests every renderer's element, in build order, under one charts root; with no renderers the
     * root is empty.
     */
    public Element getXmlElement()
    {
        Element root = new Element("charts");

        for(RendererAPI renderer : renderers)
            root.addContent(renderer.getXmlElement());
        return root;
    }

    public String toStringXML()
    {
        return Util.getStringFromElement(getXmlElement());
    }

    /**
     * Same charts tree as toStringXML, nested in a result element that carries the context given
     * to the constructor.
     */
    public String toStringResultXML()
    {
        Element result = new Element("result");
        result.setAttribute(new Attribute("context", context));
        result.addContent(getXmlElement());
        return Util.getStringFromElement(result);
    }

}
