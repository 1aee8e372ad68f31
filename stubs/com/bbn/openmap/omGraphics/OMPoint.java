/*
 * Stand-in for com.bbn.openmap.omGraphics.OMPoint of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A point at a latitude/longitude, drawn as a square or a circle of the given radius in pixels.
 */
public class OMPoint extends OMGraphic {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_RADIUS = 2;

    protected float lat;
    protected float lon;
    protected int radius = DEFAULT_RADIUS;
    protected boolean oval;

    public OMPoint(float lat, float lon) {
        this.lat = lat;
        this.lon = lon;
        renderType = RENDERTYPE_LATLON;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public boolean isOval() {
        return oval;
    }

    public void setOval(boolean oval) {
        this.oval = oval;
    }

    @Override
    public boolean generate(Projection proj) {
        Point p = proj.forward(lat, lon);
        int size = radius * 2;
        shape = new GeneralPath(oval ? new Ellipse2D.Float(p.x - radius, p.y - radius, size, size)
                                     : new Rectangle2D.Float(p.x - radius, p.y - radius, size, size));
        setLabelLocation(p);
        return true;
    }
}
