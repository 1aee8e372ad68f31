/*
 * Stand-in for com.bbn.openmap.proj.LLXY of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.proj;

import com.bbn.openmap.LatLonPoint;

/**
 * Equirectangular projection: latitude and longitude map linearly to y and x.
 */
public class LLXY extends Proj {

    public static final int LLXYType = 6304;

    public LLXY(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    @Override
    double latToY(double lat) {
        return lat;
    }

    @Override
    double yToLat(double y) {
        return y;
    }

    public int getProjectionType() {
        return LLXYType;
    }
}
