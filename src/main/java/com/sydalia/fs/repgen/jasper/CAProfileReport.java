package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implementation of Cross Application Profiling report wrapper  
 */
public class CAProfileReport extends JasperReport {

    /**
     * Apptier position in report data row
     */
    static protected final int apptierIdx = 4;

    /**
     * Technology position in report data row
     */
    static protected final int techIdx = 5;

    /**
     * Time interval position in report data row
     */
    static protected final int timestampIdx = 2;

    /**
     * First counter position in report data row
     */
    static protected final int dataIdx = 6;

    /**
     * Main dataset structure
     */
    static protected final String[] mainDataSourceFields = { "APPTIER",
            "COUNTER" };

    /**
     * Name of parameter that stores apptier legend
     */
    static protected final String apptierLegendParam = "apptierLegend";

    /**
     * Name of parameter that stores apptier pallet
     */
    static protected final String apptierPalletParam = "apptierPallet";

    /**
     * Name of parameter that stores overtime data in a map
     */
    static protected final String overtimeDataMapParam = "overtimeDataMap";

    /**
     * @param repName
     *            Name of report in reports container
     */
    public CAProfileReport(String repName) {
        super(repName);
    }

    @Override
    protected void buildDataSource() throws RepGenException {

        super.buildDataSource();

        // First build overtime datasources
        mainDataSource = new ReportDataSource(new Object[0], mainDataSourceFields);
        
        // create row for cross-tier summary - that contains 
        // summary by all ap-tiers for each counter
        mainDataSource.insert(new Object[] { "Cross-Tiers", null});
    
        
        // arrays to hold data sources (one ds per counter) for:
        // Application Tier overtime per counter 
        ArrayList<Object[]>[] atOvertimeDS = new ArrayList[m_counters.size()];
        // Cross Tiers overtime per counter
        ArrayList<Object[]>[] caOvertimeDS = new ArrayList[m_counters.size()];
        // Summary overtime per counter (cross tiers)
        ArrayList<Object[]>[] suOvertimeDS = new ArrayList[m_counters.size()];
        // Map that per cntr keeps store all cntr values for every time period
        HashMap<Timestamp, ArrayList<Comparable<?>>>[] timeDataMap =
            (HashMap<Timestamp, ArrayList<Comparable<?>>>[]) new HashMap[m_counters.size()];
        // All overtime datasources keyed by datasource name
        HashMap<String, ArrayList<Object[]>> overtimeDataMap = 
            new HashMap<String, ArrayList<Object[]>>();
        // Summary and cross-tier datasources are created once per counter up front, so they exist
        // even when reportResults is empty.
        for (int i = 0; i < m_counters.size(); i++) {
            Object counter = m_counters.get(i);
            timeDataMap[i] = new HashMap<Timestamp, ArrayList<Comparable<?>>>();
            mainDataSource.insert(new Object[] { "Cross-Tiers", counter });
            
            // create summary datasource
            suOvertimeDS[i] = new ArrayList<Object[]>();
            overtimeDataMap.put("Summary" + "_" + counter, suOvertimeDS[i]);
            
            // create cross tiers datasource
            caOvertimeDS[i] = new ArrayList<Object[]>();
            overtimeDataMap.put("Cross-Tiers" + "_" + counter, caOvertimeDS[i]);
        }

        ArrayList<String> apptiers = new ArrayList<String>();
        ArrayList<Color> colors = new ArrayList<Color>();
        // The map is registered before it is filled, so the scriptlet sees every datasource added
        // below.
        repParameters.put(overtimeDataMapParam, overtimeDataMap);
        
        Iterator<?> it = reportResults.iterator();
        String currentApptier = "";
        Object[][] currentSumRow = new Object[m_counters.size()][];

        while (it.hasNext()) {
            Object[] row = (Object[]) it.next();
            // Rows must arrive grouped by apptier, because a new group starts whenever the apptier
            // changes. An apptier that shows up again later gets fresh datasources that replace
            // the earlier ones in overtimeDataMap.
            if (!currentApptier.equals(row[apptierIdx])) {
                currentApptier = (String) row[apptierIdx];
                apptiers.add(currentApptier);
                // Each technology needs a "<tech>-color" parameter holding a decimal RGB integer;
                // a missing one makes parseInt throw.
                colors.add(new Color(Integer.parseInt(getParameterValue(row[techIdx] + "-color"))));
                for (int i = 0; i < m_counters.size(); i++) {
                    Object counter = m_counters.get(i);
                    
                    mainDataSource.insert(new Object[] { currentApptier, counter });
                    // create ap-tier overtime datasource
                    atOvertimeDS[i] = new ArrayList<Object[]>();
                    overtimeDataMap.put(currentApptier + "_" + counter,atOvertimeDS[i]);
                    
                    // store current row of cross-tiers summary
                    currentSumRow[i] = new Object[3];
                    // The summary row is added to the list first and filled in after; this works
                    // because the list holds a reference to the same array.
                    suOvertimeDS[i].add(currentSumRow[i]);
                    currentSumRow[i][0] = currentApptier;
                    currentSumRow[i][1] = new Double(0);
                    currentSumRow[i][2] = new Double(0);
                    
                }
            }
            Timestamp time = (Timestamp) row[timestampIdx];
            for (int i = 0; i < m_counters.size(); i++) {
                Double cntVal  = null;
                Double baseVal = null; 
                // The last counter is a derived average. It assumes counter 0 is total time and
                // counter 1 is volume, so the counter list must end with the average, e.g. totTime
                // 2.0 and vol 7200 give 2.0*3600/7200 = 1.0. A volume of zero is replaced by 1 to
                // avoid dividing by zero.
                if(i == m_counters.size() - 1) { //avgtime = totTime sums / vol sum * 3600
                    double totTime = ((Double) row[dataIdx]).doubleValue();
                    double vol = ((Double) row[dataIdx + 1]).doubleValue();
                    cntVal  = new Double(totTime * 3600 / (vol == 0? 1:vol));
                    // aggregate AvgTime data from baseline counters
                    double blTotTime = ((Double) row[dataIdx + m_counters.size() - 1]).doubleValue();
                    double blVol = ((Double) row[dataIdx + m_counters.size()]).doubleValue();
                    baseVal = new Double(blTotTime * 3600 / (blVol == 0? 1:blVol));
                } else {    
                    // set current cntr value for current apptier
                    cntVal = (Double) row[dataIdx + i];
                    
                    // set current baseline value for current apptier
                    baseVal = (Double) row[dataIdx + m_counters.size() - 1 + i];
                    
                    // aggregate current counter data to overall counter data
                    currentSumRow[i][1] = new Double(((Double) currentSumRow[i][1]).doubleValue() + cntVal.doubleValue());
                    
                    // aggregate current baseline data to overall baseline data
                    currentSumRow[i][2] = new Double(((Double) currentSumRow[i][2]).doubleValue() + baseVal.doubleValue());
                    
                }
                Object[] atRow = new Object[3];
                atOvertimeDS[i].add(atRow);
                atRow[0] = time;
                atRow[1] = cntVal;
                atRow[2] = baseVal;
                // store overall counter overtime data
                ArrayList<Comparable<?>> timeCntrData = null;
                if (timeDataMap[i].containsKey(time)) {
                    timeCntrData = timeDataMap[i].get(time);
                } else {
                    timeCntrData = new ArrayList<Comparable<?>>();
                    timeDataMap[i].put(time, timeCntrData);
                    // put time as first element in data list
                    timeCntrData.add(time);
                }
                // update cross apptier overall counter value for this time period
                timeCntrData.add(cntVal);

            }
        }
        
        // add supplementary useful data
        String[] apptierLgd = new String[apptiers.size()];
        Color[] apptierPlt = new Color[apptiers.size()];
        repParameters.put(apptierLegendParam, apptierLgd);
        repParameters.put(apptierPalletParam, apptierPlt);
        for (int i = 0; i < apptiers.size(); i++) {
            apptierLgd[i] = apptiers.get(i);
            apptierPlt[i] = colors.get(i);
        }

        // Walks the time points of the last apptier's first counter, so every apptier is assumed
        // to cover the same time periods. A time that is missing from timeDataMap would give a
        // null row here.
        for (int i = 0; atOvertimeDS[0] != null && i < atOvertimeDS[0].size(); i++) {
            Timestamp time = (Timestamp) atOvertimeDS[0].get(i)[0];
            
            // read data from previously created arrays and map all cntrs in one ds
            for (int j = 0; j < timeDataMap.length; j++) {
                ArrayList<Comparable<?>> row = timeDataMap[j].get(time);
                // Each row is [time, value of apptier 1, value of apptier 2, ...] in the order the
                // apptiers were first seen, which matches the legend and palette built above.
                caOvertimeDS[j].add(row.toArray());
            }
        }
        // calculate average value for summary rows
        for (int i= 0; i < suOvertimeDS[0].size(); i++) {
            double totTime = ((Double) suOvertimeDS[0].get(i)[1]).doubleValue();
            double vol = ((Double) suOvertimeDS[1].get(i)[1]).doubleValue();
            double blTotTime = ((Double) suOvertimeDS[0].get(i)[2]).doubleValue();
            double blVol = ((Double) suOvertimeDS[1].get(i)[2]).doubleValue();
            double avgTime = totTime * 3600 / (vol == 0 ? 1:vol);
            double blAvgTime = blTotTime * 3600 / (blVol == 0 ? 1:blVol);
            
            Object[] avgSumRow = suOvertimeDS[m_counters.size() - 1].get(i);
            avgSumRow[1] = new Double(avgTime);
            avgSumRow[2] = new Double(blAvgTime);
        }

        ((Object[]) openPageDataSource.data.get(0))[1] = 
            repDict.get("${CAProfNumOfAppTier}", 
                    null, new Object[] {    apptiers.size() < 2 ? "is" : "are", 
                                   "" + apptiers.size(),
                                   apptiers.size() < 2 ? "${Apptier}" : 
                                                       "${ApptierPlur}"});
    
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDesignName() {
        return "CAProfileMain";
    }

}
