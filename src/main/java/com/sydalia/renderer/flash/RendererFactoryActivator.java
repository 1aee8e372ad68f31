/*
 * Maps a renderer class name string to the builder or data object that handles it, to a short
 * chart-type string, and to one fixed SWF path. activate and createRendererData test the name in a
 * fixed order, using exact matches for the basic chart names and substring matches for the rest.
 * Both return null when nothing matches. The two methods do not accept the same set of names: only
 * activate handles BussinessView, and multiple-pie data reuses PieRendererData.
 */
package com.sydalia.renderer.flash;

import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.renderer.flash.DataObjects.ChartRendererData;
import com.sydalia.renderer.flash.DataObjects.DataFieldsColumnsRows;
import com.sydalia.renderer.flash.DataObjects.GaugeRendererData;
import com.sydalia.renderer.flash.DataObjects.PieRendererData;
import com.sydalia.renderer.flash.DataObjects.TableRendererData;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;
import com.sydalia.renderer.flash.renderersBuilders.BusinessViewBuilder;
import com.sydalia.renderer.flash.renderersDataBuilders.ChartDataBuilder;
import com.sydalia.renderer.flash.renderersDataBuilders.GaugeDataBuilder;
import com.sydalia.renderer.flash.renderersDataBuilders.MultiPieDataBuilder;
import com.sydalia.renderer.flash.renderersDataBuilders.PieDataBuilder;
import com.sydalia.renderer.flash.renderersDataBuilders.TableDataBuilder;

public class RendererFactoryActivator {
	/**
	 * These constants are the type strings that getType returns.
	 */
	public static final String STACKPATH ="column" ;
	public static final String HSTACKPATH = "bar";
	public static final String LINEBARPATH = "line";
	public static final String TABLE = "table";
	public static final String PIE = "pie";
	public static final String OVERLAY = "overLay";
	private final static String SWFPATH = "/flash/Chart.swf"; 	
	
	/**
	 * The order of the tests matters because the later ones use contains. For example,
	 * "LineOverColumnsMultiY" fails the exact chart check, then contains "LineOverColumns", so it
	 * gets a ChartDataBuilder with the extra true flag. "RXMultiplePie" does not contain "RXPie",
	 * so it reaches the multi-pie branch. A null class name throws NullPointerException.
	 */
	public static RendererUserAPI activate(DataFieldsColumnsRows dataFieldsRows , VisualAttributesElement visualAttributes, String context, Formatter formatter) throws Exception{
		RendererUserAPI rendererAPI = null;
		String strClassName=dataFieldsRows.getRendererClassName();
		if(strClassName.equals("Stack")|strClassName.equals("HStack")|strClassName.equals("Line")|strClassName.equals("Overlay")|strClassName.equals("MultipleLine"))
			rendererAPI=new ChartDataBuilder(dataFieldsRows,visualAttributes,context);
		else if(strClassName.contains("LineOverColumns") || strClassName.contains("LineOverColumnsMultiY") )				
			rendererAPI=new ChartDataBuilder(dataFieldsRows,visualAttributes,context,true);		
		else if(strClassName.contains("Table")){
			rendererAPI=new TableDataBuilder(dataFieldsRows,visualAttributes,context,formatter);				
		}
		else if(strClassName.contains("Gauge")){
			rendererAPI=new GaugeDataBuilder(dataFieldsRows,visualAttributes,context);
		}
		else if(strClassName.contains("RXPie")|strClassName.contains("RXRing")){
			rendererAPI=new PieDataBuilder(dataFieldsRows,visualAttributes,context);
		}
		else if(strClassName.contains("RXMultiplePie")){
			rendererAPI=new MultiPieDataBuilder(dataFieldsRows,visualAttributes,context);
		}
		else if(strClassName.contains("BussinessView")){
			rendererAPI=new BusinessViewBuilder(dataFieldsRows,visualAttributes,context);
		}
		return rendererAPI;
	}
	
	/**
	 * Unlike activate, the line-over-columns names must match exactly here. Any unmatched name,
	 * including BussinessView, gives null.
	 */
	public static RendererDataAPI createRendererData(DataFieldsColumnsRows dataFieldsRows , VisualAttributesElement visualAttributes) throws Exception{
		RendererDataAPI rendererAPI = null;
		String strClassName=dataFieldsRows.getRendererClassName();
		if(strClassName.equals("Stack")|strClassName.equals("HStack")|strClassName.equals("Line")|strClassName.equals("Overlay")|strClassName.equals("MultipleLine") | strClassName.equals("LineOverColumns") | strClassName.equals("LineOverColumnsMultiY"))
			rendererAPI=new ChartRendererData(dataFieldsRows,visualAttributes);
		else if(strClassName.contains("Table")){
			rendererAPI=new TableRendererData(dataFieldsRows,visualAttributes);
		}
		else if(strClassName.contains("Gauge")){
			rendererAPI=new GaugeRendererData(dataFieldsRows,visualAttributes);
		}
		else if(strClassName.contains("RXPie")|strClassName.contains("RXRing")){
			rendererAPI=new PieRendererData(dataFieldsRows,visualAttributes);
		}
		else if(strClassName.contains("RXMultiplePie")){
			rendererAPI=new PieRendererData(dataFieldsRows,visualAttributes);
		}
		return rendererAPI;
	}
		
	
	/**
	 * Every renderer shares this one SWF path; only the type string from getType tells them apart.
	 */
	public static String getPath() {
		return SWFPATH;
	}
	
	/**
	 * Uses exact matches only. "BussinessView" and "LineOverColumns" share the column type with
	 * "Stack". Any name not listed, such as a Gauge name, gives the empty string.
	 */
	public static String getType(String rendererClassName) {
		if(rendererClassName.equals("Stack")|rendererClassName.equals("BussinessView")| rendererClassName.equals("LineOverColumns")){
			return STACKPATH;
		}
		else if(rendererClassName.equals("HStack")){
			return HSTACKPATH;
		}
		else if(rendererClassName.equals("Line")|rendererClassName.equals("MultipleLine")){
			return LINEBARPATH;
		}
		else if (rendererClassName.equals("Table")){
			return TABLE;
			
		} else if (rendererClassName.equals("Overlay")){
			return OVERLAY;
			
		} else if(rendererClassName.equals("RXPie") | rendererClassName.equals("RXMultiplePie")|rendererClassName.equals("RXRing")){
			return PIE;
		}else if(rendererClassName.equals("LineOverColumnsMultiY")){
			return "lineOverColumnsMultiY";
		}
		else
			return "";

	}
}
