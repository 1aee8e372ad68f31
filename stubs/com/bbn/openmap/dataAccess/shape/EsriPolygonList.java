/*
 * Stand-in for com.bbn.openmap.dataAccess.shape.EsriPolygonList of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.dataAccess.shape;

/**
 * The polygons of one record of a polygon shape file.
 */
public class EsriPolygonList extends EsriGraphicList {

    private static final long serialVersionUID = 1L;
}
