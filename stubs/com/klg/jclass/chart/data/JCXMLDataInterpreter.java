/*
 * Stand-in for com.klg.jclass.chart.data.JCXMLDataInterpreter of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart.data;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads chart data written as XML:
 * {@code <JCChartData Name=".."><PointLabel>..</PointLabel>... <Series><SeriesLabel>..</SeriesLabel>
 * <XData>..</XData>... <YData>..</YData>...</Series>...</JCChartData>}.
 */
public class JCXMLDataInterpreter {

    /**
     * Fills the data source from the text: its point labels, and the label and x and y values of
     * each series.
     */
    void read(String text, JCStringDataSource source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("PointLabel".equals(node.getNodeName())) {
                source.pointLabels.add(node.getTextContent().trim());
            }
            else if ("Series".equals(node.getNodeName())) {
                String label = null;
                List<Double> x = new ArrayList<Double>();
                List<Double> y = new ArrayList<Double>();
                for (Node value = node.getFirstChild(); value != null; value = value.getNextSibling()) {
                    if ("SeriesLabel".equals(value.getNodeName())) {
                        label = value.getTextContent().trim();
                    }
                    else if ("XData".equals(value.getNodeName())) {
                        x.add(Double.valueOf(value.getTextContent().trim()));
                    }
                    else if ("YData".equals(value.getNodeName())) {
                        y.add(Double.valueOf(value.getTextContent().trim()));
                    }
                }
                source.seriesLabels.add(label);
                source.x.add(toArray(x));
                source.y.add(toArray(y));
            }
        }
    }

    private static double[] toArray(List<Double> values) {
        double[] array = new double[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
