/*
 * A map creator fixed to the "states" background layer. The public constructor reads entity names
 * from DBF column 7 with no separate data layer, while the package constructor lets a caller
 * choose both. main draws four sample states to states.pdf.
 */
package com.sydalia.fs.repgen.gis;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

public class StatesMapCreator extends MapCreator {
	
	double[] m_ranges=null;
	Color[] m_colors = null;
	static protected final String SHP_FILE_NAME ="states";
	
	public StatesMapCreator(HashMap<String,Double> geoEntities,ArrayList <String> geoList, 
			double[] ranges, Color[] colors) {
		super(geoEntities,geoList,ranges,colors,7,SHP_FILE_NAME);
	}
	
	StatesMapCreator(HashMap<String,Double> geoEntities,ArrayList <String> geoList, 
			double[] ranges, Color[] colors,String dataLayerName,int columnIndex) {
		super(geoEntities,geoList,ranges,colors,columnIndex,SHP_FILE_NAME,dataLayerName);
	}
	
	
	public static void main(String[] args) {
		ArrayList <String> geoList= new ArrayList <String>();
		geoList.add("AK");
		geoList.add("WY");
		geoList.add("NM");
		geoList.add("CO");
		
		HashMap <String,Double> geoEntities=new HashMap <String,Double>();
		geoEntities.put("AK",new Double(10));
		geoEntities.put("WY",new Double(30));
		geoEntities.put("NM",new Double(50));
		geoEntities.put("CO",new Double(30));
		
		// AK at 10 is below 20 and is blue. WY and CO at 30 are red. NM at 50 is below no bound
		// and takes the last color, light gray.
		double[] ranges=new double[3];
		ranges[0]=0;
		ranges[1]=20;
		ranges[2]=40;
		Color[] colors=new Color[3];
		colors[0]=Color.blue;
		colors[1]=Color.red;
		colors[2]=Color.lightGray;
		StatesMapCreator mapCreator = new StatesMapCreator(geoEntities,geoList,ranges,colors);
		mapCreator.testPDF("states");
	}

}
