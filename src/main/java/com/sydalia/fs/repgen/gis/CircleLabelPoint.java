/*
 * An EsriPoint whose label sits offset from the point by its radius. upcast rebuilds a lat/lon
 * OMPoint as this type, keeping its app object, drawing attributes, oval flag and radius, and
 * returns null for any other render type.
 */
package com.sydalia.fs.repgen.gis;

import com.bbn.openmap.dataAccess.shape.EsriPoint;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMPoint;

import java.awt.Point;

public class CircleLabelPoint extends EsriPoint {
	private static final long serialVersionUID = 1L;

	public CircleLabelPoint(float mlt, float mlg) {
		super(mlt,mlg);
	}

	@Override
	public void setLabelLocation(Point p){
		// The label moves left and down by the radius; for example, p=(100,50) with radius 5 gives
		// (95,55).
		super.setLabelLocation(new Point(p.x-radius,p.y+radius));
	}
	
	
  public static CircleLabelPoint upcast(OMPoint gr)
    {
	// 1 is the lat/lon render type
	if (gr.getRenderType() == 1) {
        //upcast is easy
          CircleLabelPoint ogr = new CircleLabelPoint(gr.getLat(), gr.getLon());
          ogr.setAppObject(gr.getAppObject());
          DrawingAttributes da=new DrawingAttributes();
          da.setFrom(gr);
          da.setTo(ogr);
          ogr.setOval(gr.isOval());
          ogr.setRadius(gr.getRadius());
          return ogr;
        }
        else return null;
    }
}
