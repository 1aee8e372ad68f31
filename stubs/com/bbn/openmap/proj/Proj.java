/*
 * Stand-in for com.bbn.openmap.proj.Proj of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.proj;

import com.bbn.openmap.LatLonPoint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;

/**
 * Common part of the projections: centre, scale and size. Subclasses map latitude to a vertical
 * coordinate in degrees (y) and back; longitude is mapped linearly.
 */
public abstract class Proj implements Projection {

    /** Screen pixels per metre (about 83 dots per inch). */
    static final float PIXELS_PER_METER = 3272f;
    /** Metres per degree of longitude at the equator. */
    static final double METERS_PER_DEGREE = 40075016.686 / 360.0;

    protected final LatLonPoint center;
    protected final float scale;
    protected final int width;
    protected final int height;

    protected Proj(LatLonPoint center, float scale, int width, int height) {
        this.center = center;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }

    /** Degrees of longitude per screen pixel at this scale. */
    double degreesPerPixel() {
        return scale / PIXELS_PER_METER / METERS_PER_DEGREE;
    }

    /** The vertical map coordinate, in degrees, of a latitude. */
    abstract double latToY(double lat);

    /** The latitude of a vertical map coordinate in degrees. */
    abstract double yToLat(double y);

    public Point forward(float lat, float lon) {
        double perPixel = degreesPerPixel();
        double x = width / 2.0 + (lon - center.getLongitude()) / perPixel;
        double y = height / 2.0 - (latToY(lat) - latToY(center.getLatitude())) / perPixel;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLonPoint inverse(Point point) {
        double perPixel = degreesPerPixel();
        double lon = center.getLongitude() + (point.getX() - width / 2.0) * perPixel;
        double y = latToY(center.getLatitude()) - (point.getY() - height / 2.0) * perPixel;
        return new LatLonPoint((float) yToLat(y), (float) lon);
    }

    public float getScale() {
        return scale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void drawBackground(Graphics2D g, Paint paint) {
        g.setPaint(paint);
        g.fillRect(0, 0, width, height);
    }
}
