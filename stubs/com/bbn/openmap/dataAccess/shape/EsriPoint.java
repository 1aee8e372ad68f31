/*
 * Stand-in for com.bbn.openmap.dataAccess.shape.EsriPoint of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMPoint;

/**
 * A point of a point shape file.
 */
public class EsriPoint extends OMPoint implements EsriGraphic {

    private static final long serialVersionUID = 1L;

    public EsriPoint(float lat, float lon) {
        super(lat, lon);
    }

    public float[] getExtents() {
        return new float[] {lat, lon, lat, lon};
    }
}
