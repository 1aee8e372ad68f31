/*
 * Stand-in for com.bbn.openmap.dataAccess.shape.EsriGraphic of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.dataAccess.shape;

/**
 * A graphic read from an ESRI shape file.
 */
public interface EsriGraphic {

    /**
     * The bounding box as {min latitude, min longitude, max latitude, max longitude}, or null
     * when the graphic covers nothing.
     */
    float[] getExtents();
}
