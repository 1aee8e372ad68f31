/*
 * Stand-in for com.bbn.openmap.omGraphics.OMGraphic of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A drawable map object. generate works out its screen shape for a projection; render fills the
 * shape with the fill paint (when set), outlines it with the line paint, and draws the labeler
 * kept under the "Label" attribute at the label location.
 */
public abstract class OMGraphic implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int RENDERTYPE_UNKNOWN = 0;
    public static final int RENDERTYPE_LATLON = 1;
    public static final int RENDERTYPE_XY = 2;

    /** Attribute key of the labeler drawn with the graphic. */
    public static final String LABEL = "Label";

    protected int renderType = RENDERTYPE_UNKNOWN;
    protected transient Paint linePaint = Color.black;
    protected transient Paint fillPaint;
    protected transient Stroke stroke = new BasicStroke(1f);
    protected transient GeneralPath shape;
    private Object appObject;
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();

    public int getRenderType() {
        return renderType;
    }

    public Object getAppObject() {
        return appObject;
    }

    public void setAppObject(Object object) {
        appObject = object;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLinePaint(Paint paint) {
        linePaint = paint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint paint) {
        fillPaint = paint;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setStroke(Stroke newStroke) {
        stroke = newStroke;
    }

    public void putAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public GeneralPath getShape() {
        return shape;
    }

    public void setShape(GeneralPath newShape) {
        shape = newShape;
    }

    /**
     * Works out the screen shape for the projection; false when it cannot be drawn.
     */
    public abstract boolean generate(Projection proj);

    public boolean regenerate(Projection proj) {
        return generate(proj);
    }

    /**
     * Moves the label, if there is one, to the point.
     */
    public void setLabelLocation(Point p) {
        Object label = getAttribute(LABEL);
        if (label instanceof OMTextLabeler) {
            ((OMTextLabeler) label).setLocation(p);
        }
    }

    public void render(Graphics g) {
        if (shape != null) {
            Graphics2D g2 = (Graphics2D) g;
            if (fillPaint != null) {
                g2.setPaint(fillPaint);
                g2.fill(shape);
            }
            if (linePaint != null) {
                g2.setPaint(linePaint);
                g2.setStroke(stroke);
                g2.draw(shape);
            }
            Object label = getAttribute(LABEL);
            if (label instanceof OMGraphic) {
                Rectangle bounds = shape.getBounds();
                setLabelLocation(new Point((int) bounds.getCenterX(), (int) bounds.getCenterY()));
                ((OMGraphic) label).render(g);
            }
        }
    }
}
