/*
 * Draws a map of selected regions from ESRI shape layers onto a Graphics. extractMap loads the
 * background layer and an optional data layer from properties files. Each row whose DBF name is a
 * key of the value map gets a fill color by range and a label with its 1-based position in the
 * name list. The rows' extents are unioned, an LLXY projection is zoomed to that box, and the
 * layers are rendered. Subclasses set the layer name and name column, and testPDF wraps the output
 * in a 640x480 PDF page.
 */
package com.sydalia.fs.repgen.gis;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphic;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.image.AbstractImageFormatter;
import com.bbn.openmap.image.ImageFormatter;
import com.bbn.openmap.omGraphics.FontSizer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMTextLabeler;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.plugin.esri.EsriPlugIn;
import com.bbn.openmap.proj.LLXY;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public abstract class MapCreator extends AbstractImageFormatter {

	public static final int US_STATES = 1;
	public static final int US_COUNTRIES = 2;
	public static final int WORLD_COUNTRIES = 3;
	public static final String DATA_FILES_FOLDRE = "./products/foresight/etc/gis/" ;
	/**
	 * Keys must be upper case, because rows are looked up by the uppercased DBF name.
	 */
	HashMap<String, Double> mGeoEntities = null;
	ArrayList <String> mGeoList = null;
	double[] mRanges = null;
	Color[] mColors = null;
	int mNameColumnIndex;
	String mBackgroundLayerName;
	String mDataLayerName;


	protected MapCreator(HashMap<String, Double> geoEntities, ArrayList <String> geoList, 
			double[] ranges, Color[] colors,int nameColumnIndex, String backgroundLayerName) {
		this(geoEntities,geoList,ranges,colors,nameColumnIndex,backgroundLayerName,null);
	}

	protected MapCreator(HashMap<String, Double> geoEntities, ArrayList <String> geoList, 
			double[] ranges, Color[] colors,int nameColumnIndex, String backgroundLayerName,
			String dataLayerName) {
		mGeoEntities = geoEntities;
		mGeoList = geoList;
		mRanges = ranges;
		mColors = colors;
		mNameColumnIndex = nameColumnIndex;
		mBackgroundLayerName = backgroundLayerName;
		mDataLayerName = dataLayerName;
	}

	/**
	 * Returns the color one below the first bound that exceeds the value; ranges[0] is never
	 * compared. With ranges {0,20,40} and three colors, 10 gives colors[0], 25 gives colors[1],
	 * and 40 or more gives the last color. A value below ranges[0] still gets colors[0].
	 */
	protected Color getColor(double value, double[] ranges, Color[] colors){
		for(int i=1; i<ranges.length; i++){
			if (value < ranges[i]) {
				return colors[i-1];
			}
		}
		return colors[colors.length-1];
	}

	private EsriPlugIn addBackgroundLayer() throws IOException {
		return loadLayer(mBackgroundLayerName);
	}
	private EsriPlugIn addDataLayer() throws IOException
	{
		EsriPlugIn dataLayer=null;
		if(mDataLayerName!=null)
			dataLayer=loadLayer(mDataLayerName);
		return dataLayer;
	}


	/**
	 * The properties are applied with the layer name as prefix, so keys in the file must carry
	 * that prefix.
	 */
	protected EsriPlugIn loadLayer(String shpFile) throws IOException
	{
		Properties props=new Properties();
		props.load(new FileInputStream(DATA_FILES_FOLDRE + shpFile+".properties"));

		EsriPlugIn epi = new EsriPlugIn();

		epi.setProperties(shpFile,props);
		return epi;
	}

	/**
	 * points holds {minLat, minLon, maxLat, maxLon}, as unionRectangles builds it. For projection
	 * types 2 and 6304, the center comes from the projected pixel corners. Otherwise it is the
	 * midpoint in degrees; for example, lat 30..50 and lon -110..-90 give a center of (40,-100).
	 * The new projection keeps the old pixel size.
	 */
	private Projection zoomToRect(float[] points, Proj mapProjection) {
		int w = mapProjection.getWidth();
		int h = mapProjection.getHeight();
		float centerlat=0, centerlon=0;

		if (mapProjection.getProjectionType() == 2||mapProjection.getProjectionType()==6304) {
			Point ulPoint = mapProjection.forward(points[2], points[1]);
			Point lrPoint = mapProjection.forward(points[0], points[3]);

			double pxwidth = lrPoint.getX() - ulPoint.getX();
			double pxheight = lrPoint.getY() - ulPoint.getY();
			Point ctrpt = new Point((int)(ulPoint.getX() + pxwidth/2), 
					(int)(ulPoint.getY() + pxheight/2));

			LatLonPoint center = mapProjection.inverse(ctrpt);

			centerlat=center.getLatitude();
			centerlon=center.getLongitude();
		} else {
			double width = (points[3] - points[1])/2.;
			double height = (points[2] - points[0])/2.;

			centerlat = (float)(points[0] + height);
			centerlon = (float)(points[1] + width);
		}

		LatLonPoint ulpt = new LatLonPoint(points[2], points[1]);
		LatLonPoint lrpt = new LatLonPoint(points[0], points[3]);

		// Enlarging the scale by 20% zooms out, so the selection keeps a margin.
		float scale = ProjMath.getScale(ulpt, lrpt, mapProjection) * 1.20f; // fudge factor

		return new LLXY(new LatLonPoint(centerlat, centerlon), scale, w, h);	
	}


	/**
	 * DBF row i and graphic i describe the same entity. Returns null when no row matches, and
	 * extractMap then draws nothing. An entity missing from mGeoList is labeled "0", because
	 * getEntityPosition returns -1.
	 */
	protected float[] customizeSelectedEntites(EsriPlugIn epi){

		EsriGraphicList esriGraphicList = epi.getEsriGraphicList();
		DbfTableModel table = epi.getModel();
		float []zRect=null;
		for(int index=0;index<table.getRowCount();index++){
			String entityName=(String)table.getValueAt(index, mNameColumnIndex);
			OMGraphic graphic=esriGraphicList.getOMGraphicAt(index);

			Double value=mGeoEntities.get(entityName.toUpperCase());
			if(value != null){
				OMGraphic graphics=esriGraphicList.getOMGraphicAt(index);
				Color color = getColor((double)value, mRanges, mColors);
				float[] rect=customizeSelectedGraphics(graphics,color);
				zRect = this.unionRectangles(zRect, rect);
				int entityPos = getEntityPosition (mGeoList, entityName);
				setLabel(String.valueOf(entityPos+1),this.getSinglePoly(graphic),true);
			}
		}
		return zRect;
	}

	/**
	 * Grows rect1 in place, taking the min at indexes 0 and 1 and the max at 2 and 3. When rect1
	 * is null, rect2 is copied into a new array, so later unions never write into rect2. For
	 * example, {30,-110,50,-90} with {25,-100,35,-80} gives {25,-110,50,-80}.
	 */
	protected float[] unionRectangles(float[] rect1, float []rect2){
		if (rect1!=null) {
			rect1[0] = Math.min(rect1[0],rect2[0]);
			rect1[1] = Math.min(rect1[1],rect2[1]);
			rect1[2] = Math.max(rect1[2],rect2[2]);
			rect1[3] = Math.max(rect1[3],rect2[3]);
		}else {
			rect1 = new float[4];

			rect1[0] = rect2[0];
			rect1[1] = rect2[1];
			rect1[2] = rect2[2];
			rect1[3] = rect2[3];
		}
		return rect1;
	}

	/**
	 * The map takes its size from g's clip bounds, so g must carry a clip.
	 */
	public void extractMap(Graphics g) throws IOException {
		// Create Background Layer
		int width=g.getClipBounds().width;
		int height=g.getClipBounds().height;
		MapBean.suppressCopyright=true;
		MapBean mapBean=new MapBean();
		mapBean.setSize(width, height);
		mapBean.setBackground(new Color(228,247,253));
		EsriPlugIn backgroundLayer = addBackgroundLayer();
		PlugInLayer pil=new PlugInLayer();
		pil.setPlugIn(backgroundLayer);
		// Create Data Layer if exists.
		EsriPlugIn dataLayer=addDataLayer();
		if( dataLayer !=null) {
			PlugInLayer pil1=new PlugInLayer();
			pil1.setPlugIn(dataLayer);
		} else {
			// Without a data layer, the background layer's graphics are the ones colored and
			// labeled.
			dataLayer = backgroundLayer;
		}
		LLXY proj=null;
		float[] zRect = customizeSelectedEntites(dataLayer);  // This is the rectangle of the union of all the selected entities
		if(zRect!=null){
			proj=(LLXY)zoomToRect(zRect, (Mercator)mapBean.getProjection());
			mapBean.setProjection(proj);

			EsriGraphicList esriGraphicList = dataLayer.getEsriGraphicList();

			// Each label's font follows the projection scale. A point's radius is then set to just
			// under half its label's height, so the circle wraps the text.
			for(int i=0;i<esriGraphicList.size();i++){
				OMGraphic graphic=esriGraphicList.getOMGraphicAt(i);
				// Get the polygon only of this graphic.
				graphic = this.getSinglePoly(graphic);
				OMTextLabeler label=(OMTextLabeler)graphic.getAttribute("Label");
				if(label!=null){
					label.setFont(proj.getScale());
					if(graphic instanceof OMPoint){
						OMPoint point =(OMPoint)graphic;
						label.regenerate(proj);
						label.prepareForRender(g);
						int ptWidth=label.getPolyBounds().getBounds().height/2-1;
						point.setRadius(ptWidth);
						point.regenerate(proj);
					}
				}
			}

			if( !(dataLayer.equals(backgroundLayer)) )
				mapBean.add(dataLayer.getComponent());
			mapBean.add(backgroundLayer.getComponent());
			// Registering as a listener lets the inherited layers field be filled from the map;
			// that field is read only after a one-second pause.
			mapBean.addPropertyChangeListener(this);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}

			proj.drawBackground((Graphics2D)g,mapBean.getBckgrnd());

			// Layers are painted from the last index to the first, so layers[0] ends up on top.
			// The field is cleared afterwards for the next call.
			if(layers!=null)
				for(int i=layers.length-1; i >= 0; i--)
					layers[i].renderDataForProjection(proj, g);

			mapBean.removePropertyChangeListener(this);
			layers=null;
		}
	}


	/**
	 * OMPoints get a plain text labeler and other shapes get a CircleTextLabeler. The label is
	 * stored as the "Label" attribute, which extractMap reads back. bold selects Font.BOLD instead
	 * of PLAIN.
	 */
	protected void setLabel(String entityName, OMGraphic graphic,boolean bold )
	{

		graphic = this.getSinglePoly(graphic);  // Get the polygon only of this graphic.

		OMTextLabeler label=null;

		if ( graphic instanceof OMPoint)
			label=new OMTextLabeler(entityName,1);
		else
			label = new CircleTextLabeler(entityName,1);
		label.setBaseline(1);
		int fontType=0;
		if(bold)fontType=1;
		Font f=new Font("SansSerif",fontType,12);
		label.setFontSizer(new FontSizer(30000000f, 1, 8, 17));
		label.setFont(f);
		graphic.putAttribute("Label", label);
	}

	private float getPolyArea(EsriGraphic graphic )
	{

		float[] extents = graphic.getExtents();
		// This is the area of the bounding box from the extents, not the true polygon area.
		return Math.abs((extents[2]-extents[0])*(extents[3]-extents[1]));

	}

	/**
	 * For a polygon list, returns the part with the largest extents area; other graphics are
	 * returned unchanged. If every part has zero area, the list itself is returned. The first cast
	 * requires an EsriGraphic.
	 */
	private OMGraphic getSinglePoly(OMGraphic graphic) {

		EsriGraphic largestGraphic = (EsriGraphic )graphic;
		if ( graphic instanceof EsriPolygonList) {
			float maxArea=0;
			EsriPolygonList polyList = (EsriPolygonList)graphic;

			for( int i=0; i < polyList.size(); i++) {
				EsriGraphic esriGraphic = (EsriGraphic )polyList.getOMGraphicAt(i);
				float currArea = getPolyArea(esriGraphic);
				if(currArea>maxArea) {
					largestGraphic = esriGraphic;
					maxArea = currArea;
				}
			}
			return (OMGraphic)largestGraphic;
		} else
			return graphic;
	}

	protected float[] customizeSelectedGraphics(OMGraphic graphic, Color color) {
		graphic.setFillPaint(color);
		float []extents=null;
		OMGraphic entity = graphic;
		extents = ((EsriGraphic)entity).getExtents();
		return extents;
	}

	/**
	 * Case-insensitive index of the name, or -1 when it is absent.
	 */
	protected int getEntityPosition ( ArrayList <String> geoList, String entityName ) {
		for( int i=0; i< geoList.size(); i++) {
			String name = geoList.get(i);
			if ( name.equalsIgnoreCase(entityName))
				return i;
		}
		return -1;
	}

	@Override
	public byte[] formatImage(BufferedImage bi) {
		return null;
	}

	@Override
	public ImageFormatter makeClone() {
		return null;
	}

	@Override
	public String getFormatLabel() {
		return null;
	}

	/**
	 * Errors are printed and the document is still closed; graphics is disposed only when drawing
	 * succeeds.
	 */
	public void testPDF(String pdfName)
	{
		com.lowagie.text.Document document=new com.lowagie.text.Document(); 
		try {
			PdfWriter writer=PdfWriter.getInstance(document,new FileOutputStream(pdfName+".pdf"));
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			Graphics graphics = cb.createGraphics(640, 480);
			this.extractMap(graphics);
			graphics.dispose();
		}catch (DocumentException de){
			System.err.println(de.getMessage());
		}catch (IOException ioe){
			ioe.printStackTrace();
		}
		document.close();
	}
}
