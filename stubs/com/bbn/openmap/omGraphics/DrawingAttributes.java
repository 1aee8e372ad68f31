/*
 * Stand-in for com.bbn.openmap.omGraphics.DrawingAttributes of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.omGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Line paint, fill paint and stroke, copied from and to graphics.
 */
public class DrawingAttributes {

    private Paint linePaint = Color.black;
    private Paint fillPaint;
    private Stroke stroke = new BasicStroke(1f);

    public void setFrom(OMGraphic graphic) {
        linePaint = graphic.getLinePaint();
        fillPaint = graphic.getFillPaint();
        stroke = graphic.getStroke();
    }

    public void setTo(OMGraphic graphic) {
        graphic.setLinePaint(linePaint);
        graphic.setFillPaint(fillPaint);
        graphic.setStroke(stroke);
    }
}
