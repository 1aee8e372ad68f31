/*
 * A map creator over the "cntry02" background layer, with US_COUNTRIES passed as the name column
 * index. main builds seven sample codes and values and writes countries.pdf through testPDF.
 */
package com.sydalia.fs.repgen.gis;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

public class CountriesMapCreator extends MapCreator {

	public CountriesMapCreator(HashMap<String,Double> geoEntities,ArrayList<String> geoList, 
			double[] ranges, Color[] colors) {
		super(geoEntities,geoList,ranges,colors,US_COUNTRIES,"cntry02");
	}
	
	
	public static void main(String[] args) {
		ArrayList <String> geoList= new ArrayList <String>();
		geoList.add("US");
		geoList.add("FR");
		geoList.add("IT");
		geoList.add("SC");
		geoList.add("ET");
		geoList.add("IN");
		geoList.add("BR");
		
		HashMap <String,Double> geoEntities=new HashMap <String,Double>();
		geoEntities.put("US",new Double(25));
		geoEntities.put("FR",new Double(10));
		geoEntities.put("IT",new Double(20));
		geoEntities.put("SC",new Double(20));
		geoEntities.put("ET",new Double(50));
		geoEntities.put("IN",new Double(10));
		geoEntities.put("BR",new Double(25));
		// Bounds 0, 20 and 40 pair with blue, red and light gray. FR and IN at 10 are blue. US,
		// IT, SC and BR at 20 or 25 are red, because 20 is not below 20. ET at 50 is light gray.
		// Labels follow list order, so US is 1 and BR is 7.
		double[] ranges=new double[3];
		ranges[0]=0;
		ranges[1]=20;
		ranges[2]=40;
		Color[] colors=new Color[3];
		colors[0]=Color.blue;
		colors[1]=Color.red;
		colors[2]=Color.lightGray;
		CountriesMapCreator mapCreator = new CountriesMapCreator(geoEntities,geoList,ranges,colors);
		mapCreator.testPDF("countries");
	}

}
