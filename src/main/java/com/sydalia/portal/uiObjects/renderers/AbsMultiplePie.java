/*
 * Builds a JFreeChart multiple-pie chart from the row and field element lists that Chart provides.
 * The constructor turns the rows into a category dataset, creates the chart and then styles the
 * shared pie plot, in that order. Subclasses decide how each row/field pair enters the dataset by
 * implementing insertFieldValue, and tryInsertValue is available to them for the parse-and-add
 * step.
 */
package com.sydalia.portal.uiObjects.renderers;

import java.awt.Font;
import java.util.HashMap;

import org.jdom.Element;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.util.TableOrder;

public abstract class AbsMultiplePie extends Chart
{

    @Override
    protected void _datasetToChart(Dataset dataset)
    {
        CategoryDataset categoryDataset = (CategoryDataset) dataset;

        // BY_ROW draws one pie per dataset row key, with that row's column keys as the slices. The
        // title is empty, the legend and tooltips are on, and URLs are off.
        _chart = ChartFactory.createMultiplePieChart("", // chart title
                                                    categoryDataset, // data
                                                    TableOrder.BY_ROW, // the extract order
                                                    true, // include legend
                                                    true,
                                                    false);
    }

    public AbsMultiplePie(HashMap hmParams) throws Exception
    {
        super(hmParams);

        // This must run after super, because it reads _lxeRows and _lxeFields, which the Chart
        // constructor prepares.
        CategoryDataset dataset = (CategoryDataset) _xmlToDataset();

        _datasetToChart(dataset);


        // This must follow _datasetToChart, because it reads the plot of the _chart created there.
        _setPlotAndRenderer();
    }

    private void _setPlotAndRenderer()
    {
        MultiplePiePlot multiplePiePlot = (MultiplePiePlot) _chart.getPlot();
        // MultiplePiePlot draws every pie from this single template chart, so styling its PiePlot
        // styles all the pies.
        JFreeChart pieChart = multiplePiePlot.getPieChart();
        PiePlot piePlot = (PiePlot) pieChart.getPlot();
        piePlot.setLabelFont(new Font("SansSerif", java.awt.Font.PLAIN, 8));
        // A gap of 0.30 leaves 30% of the plot area as space around each pie.
        piePlot.setInteriorGap(0.30);

        Pie.setPiePlotColors(piePlot, _lxeFields);
    }

    protected Dataset _xmlToDataset() throws Exception
    {

        DefaultCategoryDataset pieDataset = new DefaultCategoryDataset();

        for (int iR = 0; iR < _lxeRows.size(); iR++)
        {
            Element xeRow = (Element) _lxeRows.get(iR);

            // the first field is skipped
            for (int iF = 1; iF < _lxeFields.size(); iF++)
            {
                Element xeField = (Element) _lxeFields.get(iF);
                insertFieldValue(xeRow, xeField, pieDataset);
            }
        } // for rows

        return pieDataset;

    } // _xmlToDataset

    protected abstract void insertFieldValue(Element xeRow, Element xeField, DefaultCategoryDataset pieDataset);

    /**
     * Returns false and leaves the dataset unchanged when strValue does not parse as a double:
     * "12.5" is added, "n/a" is skipped. Adding the same row and field captions again replaces the
     * earlier value.
     */
    protected boolean tryInsertValue( String strValue, String strRowAndPieCaption, String strFieldCaption, DefaultCategoryDataset pieDataset )
    {
        try
        {
            double dblFieldValue = Double.parseDouble(strValue);
            pieDataset.addValue(dblFieldValue, strRowAndPieCaption, strFieldCaption);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }
}
