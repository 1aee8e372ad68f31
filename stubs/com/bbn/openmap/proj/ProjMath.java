/*
 * Stand-in for com.bbn.openmap.proj.ProjMath of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.proj;

import com.bbn.openmap.LatLonPoint;

/**
 * Projection arithmetic.
 */
public final class ProjMath {

    private ProjMath() {
    }

    /**
     * The scale at which the area between the upper left and lower right points just fits the
     * width and height of the projection.
     */
    public static float getScale(LatLonPoint upperLeft, LatLonPoint lowerRight, Projection projection) {
        double lonSpan = Math.abs(lowerRight.getLongitude() - upperLeft.getLongitude());
        double latSpan = Math.abs(upperLeft.getLatitude() - lowerRight.getLatitude());
        double perPixel = Math.max(lonSpan / Math.max(projection.getWidth(), 1),
                                   latSpan / Math.max(projection.getHeight(), 1));
        return (float) (perPixel * Proj.METERS_PER_DEGREE * Proj.PIXELS_PER_METER);
    }
}
