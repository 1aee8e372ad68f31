package com.sydalia.portal.DB.chart;

import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.uiObjects.chartUtil.ChartNumberFormatter;
import com.sydalia.portal.uiObjects.chartUtil.SkipCategoryAxis;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.RenderRequest;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Creates multiple Y axis line graph which is rendered as an image.
 * Each column after the first one is drawn as a line with its own Y axis.
 */
public class MultipleAxis {
    /**
     * Constant <code>m_loggerMultipleAxis</code>
     */
    protected final static Logger m_loggerMultipleAxis = Logger.getLogger(MultipleAxis.class.getName());

    private List dataRows;
    private String categoryXaxisName;
    private String _CHART_IMAGES_PATH_WRITE;
    private String _CHART_IMAGES_PATH_READ;
    private JFreeChart jfreechart;
    private int width;
    private int height;
    private final int MIN_TICK_LABEL_WIDTH = 15;
    private Resource _resWebApp = null;
    private RenderRequest renderRequest;
    private Formatter _formatter;
    
    protected static final Logger m_logger = Logger.getLogger(MultipleAxis.class.getName());
    
     /** 
     * @param data string containing the data from response converted into rowsets-row-column structure
     * @param session_id string containing portlet session id (for folder structure)
     * @param _width int containing the width of the chart
     * @param _height int containing the height of the chart 
     * @param resWebApp Resources object
     * @param _renderRequest Portlet RenderRequest
     * @param legendPosition legend position, "-1" removes the legend
     * @param formatter number formatter for the tooltips
     */
    public MultipleAxis(String data, String session_id, int _width, int _height, Resource resWebApp,RenderRequest _renderRequest, String legendPosition,Formatter formatter) throws Exception {
    	_formatter=formatter;
    	_resWebApp = resWebApp;
        renderRequest=_renderRequest;
        initialize(data, session_id, _width, _height);
        // Column 0 holds the category keys and column 1 is the first series, drawn on the default
        // range axis at index 0.
        final DefaultCategoryDataset catset_1 =getCatSetByIndex(1, getCategoryYaxisName(1));
        // Legend and tooltips are enabled here, so getLegend() is non-null below; URLs are off.
        jfreechart = ChartFactory.createLineChart("",categoryXaxisName, "", catset_1, PlotOrientation.VERTICAL, true, true, false);
        //handle legend position
        if (!"-1".equals(legendPosition))
            jfreechart.getLegend().setPosition(getRectanglePosition(legendPosition));
        else
            jfreechart.removeLegend();
        jfreechart.setBackgroundPaint(Color.white);
        jfreechart.getPlot().setBackgroundPaint(Color.white);
        jfreechart.getPlot().setOutlinePaint(Color.white);
        CategoryPlot categoryplot = (CategoryPlot)jfreechart.getPlot();
        LineAndShapeRenderer lineandshaperenderer = new LineAndShapeRenderer();
        //handle tooltip
        lineandshaperenderer.setBaseToolTipGenerator(getToolTipGenerator());
        categoryplot.setRenderer(0, lineandshaperenderer);
        //add a dataset with its own range axis for each further column
        for (int i=2;i<getNumberOfColumns();i++)
        	createDataSet(i,categoryplot);
        // FORWARD draws dataset 0 first, so later columns paint over earlier ones.
        categoryplot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        final CategoryLabelPositions oldLabelPosition =CategoryLabelPositions.UP_90;
        // Skip ratio uses the first series' category count; all series share the same keys from
        // column 0.
        final int intSkipRatio=getIntSkipRatio(catset_1.getColumnCount());
        SkipCategoryAxis scAxis= new SkipCategoryAxis(intSkipRatio, oldLabelPosition);
        // Replacing the domain axis drops the label position set by the factory, so it is set
        // again on the new axis.
        jfreechart.getCategoryPlot().setDomainAxis(scAxis);
        scAxis.setCategoryLabelPositions(oldLabelPosition);
        scAxis.setMaximumCategoryLabelWidthRatio(20.0F);
    }
    /**
     * Adds the column at the given index as a dataset with its own range axis and renderer
     * @param index
     * @param categoryPlot
     * @throws MultipleAxisException
     */
    private void createDataSet(int index,CategoryPlot categoryPlot) throws MultipleAxisException{
    	final DefaultCategoryDataset catset = getCatSetByIndex(index, getCategoryYaxisName(index));
        // Dataset, range axis and renderer must share index i-1, or the series falls back to
        // another axis or renderer.
        categoryPlot.setDataset(index-1, catset);
        categoryPlot.mapDatasetToRangeAxis(index-1, index-1);
        NumberAxis numberaxis = new NumberAxis();
        categoryPlot.setRangeAxis(index-1, numberaxis);
        LineAndShapeRenderer lineandshaperenderer = new LineAndShapeRenderer();
        lineandshaperenderer.setBaseToolTipGenerator(getToolTipGenerator());
        categoryPlot.setRenderer(index-1, lineandshaperenderer);     
    }
    /**
     * Builds the dataset of the column at the given index, keyed by the first column
     * @param index
     * @param categoryYaxisName
     * @return DefaultCategoryDataset
     * @throws MultipleAxisException
     */
    private DefaultCategoryDataset getCatSetByIndex(int index,String categoryYaxisName) throws MultipleAxisException {
        final DefaultCategoryDataset catSet = new DefaultCategoryDataset();
        for (int iR=0; iR<dataRows.size(); iR++) {
            final Element elxRow = (Element)dataRows.get(iR);
            final ArrayList<Element> childList = new ArrayList  < Element> (elxRow.getChildren());
            // The inner loop repeats the same add once per column; re-adding a key replaces the
            // value, so the result matches a single add. A non-numeric cell stores 0 under
            // the row's key.
            for (int iF=0; iF<childList.size(); iF++){ try { catSet.addValue(Double.parseDouble(childList.get(index).getValue()), categoryYaxisName, childList.get(0).getValue());}
            	catch (Exception e) {catSet.addValue(0, categoryYaxisName, childList.get(0).getValue());}            	
            }
        }
        return catSet;
    }

    /**
     * Returns column name
     * @param index int
     * @return String
     */
    private String getCategoryYaxisName(int index) {
        // Names come from the first row only; later rows are assumed to have the same column
        // order.
        final Element elxRow = (Element)dataRows.get(0);
        final ArrayList <Element> childList = new ArrayList <Element> (elxRow.getChildren());
        return childList.get(index).getName();
    }

    /**
     * Returns the column number of the graph 
     * @return int
     */
    private int getNumberOfColumns() {
        final Element elxRow = (Element)dataRows.get(0);
        final ArrayList <Element> childList = new ArrayList <Element> (elxRow.getChildren());
        return childList.size();
    }

    /**
     * Return the distance between the two graph value on the graph
     * @param numberOfRows int
     * @return int
     */
    private int getIntSkipRatio(int numberOfRows) {
        // Pixels per category, e.g. width 600 with 100 rows gives 6.0.
        final float fltPointWidth = ((float) width / numberOfRows);
        // With 15 px minimum and 6.0 px per point: 15/6 + 0.5 = 3.0, rounded to 3, so every third
        // label shows. The +0.5 makes the result at least 1 when points are wide.
        return (int) Math.round(MIN_TICK_LABEL_WIDTH / fltPointWidth + 0.5);
    }
    /**
     * Reads the rows and sets the chart size and image paths
     * @param data String
     * @param session_id String
     * @param _width int
     * @param _height int
     * @throws MultipleAxisException
     */
    private void initialize(String data, String session_id, int _width, int _height) throws MultipleAxisException, Exception {
        width = _width;
        height = _height;
        // Throws when the rowset has no rows; a null result (no rowset element) fails at get(0)
        // below.
        dataRows = getRowsList(data);
        _CHART_IMAGES_PATH_WRITE = Util.STR_ABS_SESSION_DIR_PATH + "/" + session_id + "/";
        _CHART_IMAGES_PATH_READ = "../../framework/sessions/" + session_id + "/";
        Element elxRow=(Element)dataRows.get(0);
        final ArrayList<Element> childList=new ArrayList<Element>(elxRow.getChildren());
        // At least three columns are needed: the category column plus two series, since axis 0 and
        // one further axis are both expected.
        if (childList.size()<3){
          m_logger.debug(_resWebApp.get("MultipleAxis.error.missimg.columns", new Object[] {new Integer(childList.size())}));
          throw new MultipleAxisException(_resWebApp.get("MultipleAxis.error.missimg.columns", new Object[] {new Integer(childList.size())}));
        }
        // More than seven columns is only logged; the chart is still built with one axis per
        // column.
        if (childList.size()>7){
        	m_logger.debug(_resWebApp.get("MultipleAxis.error.more.then.six.columns", new Object[] {new Integer(childList.size())}));	
        }
        categoryXaxisName=childList.get(0).getName();
    }

    /**
     * Returns the row elements of the rowset
     * @param data String
     * @return List
     * @throws ResponseException
     * @throws MultipleAxisException
     */
    private List getRowsList(String data) throws ResponseException, MultipleAxisException {
        List lxeRows = null;
        Element xeRowsets = DataToRowsets(data);
        Element xeRowset = xeRowsets.getChild("rowset");
        if (xeRowset != null) {
            lxeRows = xeRowset.getChildren("row");
            // An empty row list is reported as a malformed response rather than drawing an empty
            // chart.
            if (lxeRows != null && lxeRows.size() == 0) throw new ResponseException(Util.getLoggerMessages("response.malformed.error.no.data"));
        }
        return lxeRows;
    }

    /**
     * Verify that the string is valid XML
     * @param strData String
     * @return Element
     * @throws ResponseException
     */
    private Element DataToRowsets(String strData) throws ResponseException {
        Element xeRowsets = Util.getElementFromString(strData);
        if (xeRowsets == null) {
            m_loggerMultipleAxis.error(Util.getLoggerMessages("response.malformed.error.valid.xml"));
            throw new ResponseException(Util.getLoggerMessages("response.malformed.error.general"));
        }
        return xeRowsets;
    }
    /**
     * Returns the graph as IMG HTML string
     * @return String
     */
    public String toString() {
        try {
            // The millisecond timestamp names both the file and the image map, so two charts saved
            // in the same millisecond in one session overwrite each other.
            String strChartName = Long.toString(System.currentTimeMillis());
            String strFileName = strChartName + ".png";

            ChartRenderingInfo info=new ChartRenderingInfo(new StandardEntityCollection());
            // The rendering info must be filled by saving before getImageMap can list the tooltip
            // areas.
            ChartUtilities.saveChartAsPNG(new File(_CHART_IMAGES_PATH_WRITE+strFileName), jfreechart, width, height,info);
			

            StringBuffer sbChartHTML = new StringBuffer("\r\n");
            sbChartHTML.append("<img style='border:none' height='");
	    	sbChartHTML.append(Integer.toString(height));
	    	sbChartHTML.append("px'  src='");
	    	sbChartHTML.append(_CHART_IMAGES_PATH_READ);
	    	sbChartHTML.append(strFileName);
	    	String strMapID="map_"+strChartName;
	    	String strChartMap = ChartUtilities.getImageMap( strMapID, info );
	    	// The map markup is placed before the img tag, which refers to it through USEMAP.
	    	sbChartHTML.insert(0,"\r\n"+strChartMap);
	    	sbChartHTML.append("' USEMAP='#"+strMapID);
	    	sbChartHTML.append("'>\r\n");
	    	return sbChartHTML.toString();
        } catch (IOException ex) { return ex.toString();}
    }
    /**
     * Returns the legend position string as RectangleEdge Object
     * @param position String
     * @return RectangleEdge
     */
    private RectangleEdge getRectanglePosition(String position) {
        // Any value other than "1" or "2", including null, puts the legend at the bottom.
        if ("2".equals(position)) { return RectangleEdge.RIGHT; }
        else if ("1".equals(position)) { return RectangleEdge.TOP; }
        else { return RectangleEdge.BOTTOM; }
    }
    /**
     * Return tool tip for the chart
     * @return StandardCategoryToolTipGenerator
     */
    private StandardCategoryToolTipGenerator getToolTipGenerator(){
    	   final ChartNumberFormatter _cnfRangeAxis=new ChartNumberFormatter(_resWebApp,"number",_formatter);
           // Tooltip shows category, series name and formatted value.
           return new StandardCategoryToolTipGenerator("{1}, {0} = {2}",_cnfRangeAxis);        	   
    }
}
