/*
 * Colours US city points on a shapefile layer by their report values and numbers each point with
 * its place in the report order. customizeSelectedEntites walks the layer's attribute table and
 * its graphic list together, one index for both. For each matched city it upcasts the point to a
 * CircleLabelPoint, colours it and labels it. It also unions the point's extents into one bounding
 * rectangle. Unmatched rows are deleted from both the table and the list, so the two stay aligned.
 */
package com.sydalia.fs.repgen.gis;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphic;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.plugin.esri.EsriPlugIn;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Creates maps of US cities.
 */
public class USCitiesMapCreator extends StatesMapCreator {

	protected static final String DATA_LAYER_NAME = "uscities";
	
	/**
	 * Constructor.
	 * @param geoEntities  includes all the geographical entites in the report, 
	 *        keyed by "CITY(STATE)", e.g. "WASHINGTON(DC)"
	 * @param geoList the order of the entites in graphic item
	 * @param ranges the ranges that will determine the colors map to the different entities
	 * @param colors the colors map to the ranges
	 */
    public USCitiesMapCreator(HashMap<String, Double> geoEntities, ArrayList<String> geoList, double[] ranges, Color[] colors) {
    	super(geoEntities, geoList, ranges, colors, DATA_LAYER_NAME, 0);
    }
    
  
    /**
     * @see StatesMapCreator#customizeSelectedEntites(com.bbn.openmap.plugin.esri.EsriPlugIn)
     */
    protected float[] customizeSelectedEntites(EsriPlugIn epi) {
		float[] zRect = null;
        EsriGraphicList esriGraphicList = epi.getEsriGraphicList();
        DbfTableModel table = epi.getModel();
        OMGraphic graphic;
        DrawingAttributes da = epi.getDrawingAttributes();
        Color color;
        float[] rect;
        int index = 0;
        int entityPos;
		ArrayList cityRec;
		Double value;
        String entityName;
		// The index advances only on a kept row, because removing a row shifts the next row into
		// the current index; the table and the graphic list must always be removed from together.
		while (index < table.getRowCount()) {
			cityRec = (ArrayList) table.getRecord(index);
			// The key is built from the first two record columns and then upper-cased, e.g.
			// "Houston" and "AK" give "HOUSTON(AK)", to match the keys passed to the constructor.
			entityName = cityRec.get(0)+"("+cityRec.get(1)+")";
			value = mGeoEntities.get(entityName.toUpperCase());
			if (value != null) {
				// The upcast point replaces the original at the same index so that later drawing
				// uses the labelled graphic, and the layer's drawing attributes are applied before
				// the fill and line colours are overridden.
				graphic = CircleLabelPoint.upcast((OMPoint) esriGraphicList
						.getOMGraphicAt(index));
				esriGraphicList.setOMGraphicAt(graphic, index);
				da.setTo(graphic);
				color = getColor(value.doubleValue(), mRanges,
						mColors);
			
				rect = customizeSelectedGraphics(graphic, color);
				// zRect starts as null and grows to cover every kept city, so it stays null when
				// no row matches.
				zRect = unionRectangles(zRect, rect);
	
				entityPos = getEntityPosition(mGeoList, entityName);
				
				// The label is the returned position plus one, so position 0 is shown as "1".
				this.setLabel(String.valueOf(entityPos + 1), graphic, true);
				
				index++;
			} else {
//				remove from table
				table.remove(index);
				esriGraphicList.removeOMGraphicAt(index);
			}
		}
		return zRect;
	}	
	/**
	 * @see StatesMapCreator#customizeSelectedGraphics(com.bbn.openmap.omGraphics.OMGraphic, java.awt.Color)
	 */
	protected float[] customizeSelectedGraphics(OMGraphic graphic, Color color) {
		graphic.setFillPaint(color);
		graphic.setLinePaint(color);
		float[] extents = null;
		EsriGraphic entity = (EsriGraphic) graphic;
		
		extents = entity.getExtents();
		return extents;
	}

    /**
     * Sample run with three cities keyed as "CITY(STATE)", values 10, 50 and 50, and three ranges
     * with matching colours, written to a test PDF.
     */
    public static void main (String[] args)
    {
		ArrayList order = new ArrayList();
		order.add("WASHINGTON(DC)");
		order.add("HOUSTON(AK)");
		order.add("ALCAN(AK)");

		HashMap geoEntities = new HashMap();
		geoEntities.put("WASHINGTON(DC)", new Double(10));
		geoEntities.put("HOUSTON(AK)", new Double(50));
		geoEntities.put("ALCAN(AK)", new Double(50));


		double[] ranges = new double[3];
		ranges[0] = 0;
		ranges[1] = 20;
		ranges[2] = 40;

		Color[] colors = new Color[3];
		colors[0] = Color.blue;
		colors[1] = Color.red;
		colors[2] = Color.lightGray;
		
    	USCitiesMapCreator mapCreator = new USCitiesMapCreator(geoEntities, order, ranges, colors);
		mapCreator.testPDF("us_cities");
    }	
	
}
