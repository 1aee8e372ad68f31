/*
 * Stand-in for com.klg.jclass.util.legend.JCLegend of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.util.legend;

import javax.swing.JComponent;

/**
 * The legend of a chart: where it is anchored and how its entries run.
 */
public class JCLegend extends JComponent {

    private static final long serialVersionUID = 1L;

    private int m_anchor;
    private int m_orientation;

    /** A legend is hidden until it is made visible. */
    public JCLegend() {
        setVisible(false);
    }

    public void setAnchor(int anchor) {
        m_anchor = anchor;
    }

    public void setOrientation(int orientation) {
        m_orientation = orientation;
    }
}
