/*
 * Extends the profile scriptlet so each report group yields either summary charts or a shaded
 * geographic map, chosen per group by the IS_MAP field. beforeReportInit binds the instance to
 * chart and map lists kept per report id in JasperPdfExporter's static maps, and numbering
 * continues from those lists' current sizes. For a map group, createMaps splits the value range
 * into three bands. It then rewrites the ranking data source in place with formatted values, blank
 * spacer rows and band header rows. Finally it stores a MapCreator and publishes that map's index
 * in mapIds.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.repgen.gis.CountriesMapCreator;
import com.sydalia.fs.repgen.gis.MapCreator;
import com.sydalia.fs.repgen.gis.StatesMapCreator;
import com.sydalia.fs.repgen.gis.USCitiesMapCreator;
import com.sydalia.fs.reports.formats.BigNumberFormat;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRScriptletException;

public class ProfileGeoScriptlet extends ProfileScriptlet {
	/**
	 * Holds the index of the map built by the latest createMaps call in the report's shared map
	 * list, or a single null when no map was built; it is replaced on every call.
	 */
	public ArrayList<Integer> mapIds; 

	private ArrayList<MapCreator> reportMaps;	// list of maps in report
	/**
	 * Next map index; set to the shared list's size in beforeReportInit and increased once per
	 * stored map, so it matches the position the map was added at.
	 */
	private int currentMapId = 0;
	    
    public void beforeReportInit() throws JRScriptletException {
    	Object reportId = getParameterValue("reportId");
    	// A later init with the same report id reuses the registered lists and keeps their
    	// numbering; only the first one creates and registers them.
    	if (!JasperPdfExporter.reportChartsMap.containsKey(reportId)) {
    		reportCharts = new ArrayList<FChart>();
    		JasperPdfExporter.reportChartsMap.put(reportId, reportCharts);
    	}
    	else
    		reportCharts = JasperPdfExporter.reportChartsMap.get(reportId);
    	currentChartId = reportCharts.size();
    	
    	if (!JasperPdfExporter.reportMapsMap.containsKey(reportId)) {
    		reportMaps = new ArrayList<MapCreator>();
    		JasperPdfExporter.reportMapsMap.put(reportId, reportMaps);
    	}
    	else
    		reportMaps = JasperPdfExporter.reportMapsMap.get(reportId);
    	currentMapId = reportMaps.size();
    	
    	Object summaryLevel = getParameterValue("summaryLevel");
    	// The chart builder takes the dictionary's language and the summary level string.
    	cb = new ChartBuilder(((MultiLevelDictionary)getParameterValue("reportDictionary")).getLanguage(), (String)summaryLevel);
     }
    
    public void beforeGroupInit(String group) throws JRScriptletException {
		ReportDataSource rankingDataSource = null;
		ReportDataSource rankingMapDataSource = null;
        // A missing IS_MAP field is treated as a chart group.
        boolean isMap = false;
        
        //get if fields is Map or chart
        if (getFieldValue("IS_MAP") != null)
        	isMap = ((Boolean)getFieldValue("IS_MAP")).booleanValue();
        
        //get parameters
        if (!isMap) {
        	// Without the source map or a counter type there is nothing to rank, so the group gets
        	// no charts and no map.
        	if (getParameterValue("rankingDataSourceMap") == null || getFieldValue("COUNTER_TYPE") == null)
        		return;
        	
        	rankingDataSource = (ReportDataSource) ((Map) getParameterValue("rankingDataSourceMap")).get(getFieldValue("COUNTER_TYPE"));
        	if (rankingDataSource != null)
        		rankingDataSource.reset();
        }
        else {
        	if (getParameterValue("rankingMapDataSourceMap") == null || getFieldValue("COUNTER_TYPE") == null)
        		return;
        	
        	rankingMapDataSource = (ReportDataSource) ((Map) getParameterValue("rankingMapDataSourceMap")).get(getFieldValue("COUNTER_TYPE"));
        	// A null map source still reaches createMaps, which then records a null map id.
        	if (rankingMapDataSource != null)
        		rankingMapDataSource.reset();
        }

        Map chartDataMap = (Map) getParameterValue("chartDataMap");
        Map instanceDataMap = (Map) chartDataMap.get(getParameterValue("currentInstance"));
    
        // Summary data sits under 'instance:' plus the counter type, inside the current instance's
        // entry of chartDataMap.
        Object[] summaryData = (Object[]) instanceDataMap.get("instance:"+ getFieldValue("COUNTER_TYPE"));

        if(!isMap) {
        	// Chart groups build charts only on summary pages; map groups always go to createMaps.
        	if(((Integer)getFieldValue("SUMMARY_PAGE")).intValue() == 1)
        		createCharts(summaryData, true);
        }
        else 
        	createMaps(summaryData, rankingMapDataSource);      	
    	
	}

    /**
     * Builds the map for the given data and inserts range label rows into the ranking data source.
     *
     * @param mapsData
     * @param rankingMapDataSource
     * @throws JRScriptletException
     */
    private void createMaps(Object[] mapsData, ReportDataSource rankingMapDataSource) throws JRScriptletException {
    	// A fresh list on each call, so the report reads only the id of the map built for this
    	// group.
    	mapIds = new ArrayList<Integer>();

		MapCreator mapCreator = null;
    	
    	//set default colors
    	Color rangeColors[] = new Color[3];
    	// One colour per band, passed to the map creator alongside ranges in the same index order.
    	rangeColors[0] = new Color(168, 254, 129);
    	rangeColors[1] = new Color(52, 122, 254);
    	rangeColors[2] = new Color(188, 2, 3);
	    
    	// Lower bounds of three equal-width value bands.
    	double[] ranges = new double[3];
    	// Maps each ranking key to its value at first; entries are re-keyed to upper-case geo
    	// names below.
    	HashMap<String, Double> geoEntities = new HashMap<String, Double>();
    	ArrayList<String> geoList = new ArrayList<String>();
	    	
    	String units;
    	
        // With no data or no ranking source, a null id is recorded instead of a map.
        if (mapsData[0] != null && rankingMapDataSource != null) {
            try {
            	double maxValue  = 0;
            	// Seeds for the min/max scan; the maximum starts at zero.
            	double minValue = 1000000000000.0;
            	
                ChartDefinition chartDef = (ChartDefinition) ((Object[]) mapsData[0])[0];
                units = chartDef.getUnits()[0];
            	// Each entity entry is an Object[] holding the ranking key, then a Double value.
            	ArrayList entities = (ArrayList) ((Object[]) mapsData[0])[1];
            	
            	//get entities, values and find max and min
            	for (int i=0; i < entities.size(); i++) {
            			Object[] entitiesData = (Object[]) entities.get(i);
            	    	String rank = (String)entitiesData[0];
            	    	Double value = (Double)entitiesData[1];
            	    	
            	    	geoEntities.put(rank, value);

            	    	double val = value.doubleValue();
	            	    if (val > maxValue) 
	            	    	maxValue = val;
	            	    if (val < minValue)
	            	        minValue = val;
            	    }
                	
                //define Ranges
                ranges[0] = minValue;
                // Example: min 0 and max 90 give lower bounds 0, 30 and 60; the top band runs up
                // to the maximum.
                ranges[1] = minValue+(maxValue-minValue)/3;
                ranges[2] = minValue+(maxValue-minValue)/3*2;

                //add ranges rows
                rankingMapDataSource.next();
                
                // f is the 1-based number of the band whose header comes next, starting at the top
                // band; counter is the bound a row's value must not exceed to emit a header.
                int f = 3;
                double counter = maxValue;
                
                ArrayList source = rankingMapDataSource.data;
                // The loop walks a copy because rows are inserted into source as it goes;
                // positions are recomputed with indexOf after each insert.
                ArrayList tempSource = (ArrayList)source.clone();

            	for (int j=0; j < tempSource.size(); j++) {
        			Object[] sourceData = (Object[]) tempSource.get(j);
        			if (sourceData == null)
        				continue;

        			//set ensure uppercase entities
        			String key = (String)sourceData[0];
        			String entityName = (String)sourceData[1];
        			// Column 3 holds an optional geo name with the entity name as fallback; either
        			// is upper-cased for the map lookup.
        			String geoName = (String)sourceData[3];
        			if (geoName == null)
        				geoName = entityName.toUpperCase();
        			else
        				geoName = geoName.toUpperCase();

        			//skip entities without a value
        			Double value = geoEntities.get(key);
        	    	if (value == null)
        	    		continue;
        	    	
        			//set place for first not null value
        	    	int place = source.indexOf(sourceData);
        			
        	    	//add blank row to source
        			Object []blank = new Object[5];
					// A blank spacer goes in front of every valued row, shifting that row down by
					// one.
					source.add(place, blank);
					
					double val = value.doubleValue();
					
					// Column 2 receives the formatted value and column 3 is cleared once its geo
					// name has been read.
					sourceData[2] = formatValue(units, val);
					sourceData[3] = null;
					
					//map entities to values and set main entities on int start			
					geoEntities.put(geoName, value);
					// Entries move from the ranking key to the uppercase geo name, so the map
					// creator looks values up by geo name; a geo name equal to its own key is
					// kept.
					if (!key.equals(geoName))
						geoEntities.remove(key);
					// geoList keeps the geo names in the order of the ranking rows.
					geoList.add(geoName);
					
	    	    	//set ranges
					if(val <= counter && counter > minValue) {
						// Skip bands that hold no entities so the header matches this value's band.
						while (f > 1 && val < ranges[f-1])
							f--;
						//set place
						place = source.indexOf(sourceData);
							
						//add range row to source 
						Object []rangeLabelSource = new Object[5];
						// Header text is 'lower - upper' for band f, and the top band's upper is
						// maxValue. With bounds 0, 30, 60 and max 90, a first row of 80 writes '60
						// - 90' with code 1 and counter drops to 60. A 70 then adds nothing, while
						// a 20 steps f down to 1 and writes '0 - 30' with code 3.
						rangeLabelSource[3] = "" + formatValue(units, ranges[f-1]) + " - " + formatValue(units, f < 3 ? ranges[f] : maxValue);
							
						// Column 4 numbers the bands in reverse: 1 for the top band, 3 for the
						// lowest.
						if (f == 1)
							rangeLabelSource[4] = "3";
						else if (f == 2)
							rangeLabelSource[4] = "2";
						else 
							rangeLabelSource[4] = "1";
							
						// After this insert and the next one, the order is blank, header, blank,
						// valued row, with the same blank array appearing twice.
						source.add(place, rangeLabelSource);
							
						//add blank
						source.add(place+1, blank);
						
						// Once the lowest header is written, counter equals minValue and the
						// condition above stays false, so f never indexes below zero.
						f--;
						counter = ranges[f];
					}
				}
            	
            	rankingMapDataSource.reset();
            	
            	String entity = (String)getParameterValue("entity");
            	// The entity parameter chooses the map type; an unknown entity yields null, which
            	// is still stored and given an id.
            	mapCreator = getMapClass(entity, geoEntities, geoList, ranges, rangeColors);
            	reportMaps.add(mapCreator);
        		mapIds.add(new Integer(this.currentMapId++));
            }
            catch (Exception e) {
            	e.printStackTrace();
                // Any failure, including a cast that does not fit the row layout, is printed and
                // rethrown as a scriptlet exception.
                throw new JRScriptletException(e);
            }
        }
        else
        	mapIds.add(null);
    }
    
    private MapCreator getMapClass (String entity, HashMap<String, Double> geoEntities, ArrayList<String> geoList, double ranges[], Color rangeColors[]) {
    	// Entity names match exactly and case-sensitively.
    	if (entity.equals("Country"))
    		return new CountriesMapCreator(geoEntities, geoList, ranges, rangeColors);
    	else if (entity.equals("US State"))
    		return new StatesMapCreator(geoEntities, geoList, ranges, rangeColors);
    	else if (entity.equals("US City"))
    		return new USCitiesMapCreator(geoEntities, geoList, ranges, rangeColors);
    	else
    		return null;
    }
    
    public String formatValue(String units, double value) throws JRScriptletException {
		BigNumberFormat realNumberFormat = new BigNumberFormat("0", false);

        try {
        String valueS = null;
        	// Test order matters: 'hh:mm:ss' and units starting with 'bytes' can end in 's', so
        	// they must be caught before the plural-unit branch. For example, 'ms' goes through
        	// BigNumberFormat with pattern '0'.
        	if (units != null && units.equals("hh:mm:ss"))
	        	valueS = JasperReport.durationFormat.format(value);
	        else if (units != null && units.startsWith("bytes"))
	        	valueS = JasperReport.bytesFormat.format(value);
	        else if (units != null && units.endsWith("s"))
	        	valueS = realNumberFormat.format(value);
	        else {
	        	// Values below 0.01, including zero and negatives, use the small-value format; for
	        	// example, 0.005 with units '%' gets the small format plus a trailing percent
	        	// sign.
	        	valueS = (value < 0.01) ? JasperReport.smallValueFormat.format(value) : JasperReport.valueFormat.format(value);
	        	if (units != null && units.equals("%"))
	        		valueS += "%";
	        }

        return valueS;
        }
        catch (Exception e) {
        	e.printStackTrace();
            throw new JRScriptletException(e);
        }
      }
}
