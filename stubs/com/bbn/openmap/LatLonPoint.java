/*
 * Stand-in for com.bbn.openmap.LatLonPoint of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations; shape files are not read, so the ESRI layers stay empty and maps draw only
 * their background.
 */
package com.bbn.openmap;

import java.io.Serializable;

/**
 * A latitude and longitude in decimal degrees.
 */
public class LatLonPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private final float m_lat;
    private final float m_lon;

    public LatLonPoint(float lat, float lon) {
        m_lat = lat;
        m_lon = lon;
    }

    public float getLatitude() {
        return m_lat;
    }

    public float getLongitude() {
        return m_lon;
    }
}
