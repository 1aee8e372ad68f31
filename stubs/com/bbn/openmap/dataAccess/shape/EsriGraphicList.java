/*
 * Stand-in for com.bbn.openmap.dataAccess.shape.EsriGraphicList of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMGraphicList;

/**
 * The graphics of a shape file, one per record, in record order.
 */
public class EsriGraphicList extends OMGraphicList implements EsriGraphic {

    private static final long serialVersionUID = 1L;

    /**
     * The union of the extents of the member graphics.
     */
    public float[] getExtents() {
        float[] union = null;
        for (int i = 0; i < size(); i++) {
            if (!(getOMGraphicAt(i) instanceof EsriGraphic)) {
                continue;
            }
            float[] extents = ((EsriGraphic) getOMGraphicAt(i)).getExtents();
            if (extents == null) {
                continue;
            }
            if (union == null) {
                union = extents.clone();
            }
            else {
                union[0] = Math.min(union[0], extents[0]);
                union[1] = Math.min(union[1], extents[1]);
                union[2] = Math.max(union[2], extents[2]);
                union[3] = Math.max(union[3], extents[3]);
            }
        }
        return union;
    }
}
