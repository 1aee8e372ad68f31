/*
 * Stand-in for com.bbn.openmap.proj.Projection of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.proj;

import com.bbn.openmap.LatLonPoint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;

/**
 * Turns latitude/longitude into screen pixels of a map of some width and height, and back.
 */
public interface Projection {

    Point forward(float lat, float lon);

    LatLonPoint inverse(Point point);

    /** The scale as 1:scale. */
    float getScale();

    int getWidth();

    int getHeight();

    int getProjectionType();

    /** Fills the whole map area with the paint. */
    void drawBackground(Graphics2D g, Paint paint);
}
