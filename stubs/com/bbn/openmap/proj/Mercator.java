/*
 * Stand-in for com.bbn.openmap.proj.Mercator of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.proj;

import com.bbn.openmap.LatLonPoint;

/**
 * Mercator projection.
 */
public class Mercator extends Proj {

    public static final int MercatorType = 2;

    public Mercator(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    @Override
    double latToY(double lat) {
        double limited = Math.max(-85.0, Math.min(85.0, lat));
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(limited) / 2)));
    }

    @Override
    double yToLat(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(y))) - Math.PI / 2);
    }

    public int getProjectionType() {
        return MercatorType;
    }
}
