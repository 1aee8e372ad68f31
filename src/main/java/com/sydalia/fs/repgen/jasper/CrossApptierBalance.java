/*
 * Prepares a cross-apptier balance report. setParameters turns the overload and underload
 * percentages into legend texts. buildDataSource then adds them to the opening page and fills a
 * heat-matrix data source with one row per server. Each server's OS apptier rows supply its
 * counter columns, and every other apptier sets a bit in its APPTIERS mask. The apptiers parameter
 * list names the apptier behind each bit.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CrossApptierBalance extends JasperReport
{
    /**
     * Column positions inside each reportResults row: the apptier id, the server id, and the first
     * of numOfCounters counter values.
     */
    protected static final int apptierIdIdx = 4;
    protected static final int srvIdIdx = 5;
    protected static final int dataIdx = 6;
    protected static final int heatMatric_apptierIdIdx = 7;

    protected static final String upLegendParam = "upLegend";
    protected static final String downLegendParam = "downLegend";
    protected static final String apptiersParam = "apptiers";
    protected static final String heatMatrixDataSourceParam = "heatMatrixDataSource";

    protected static final String [] heatMatrixDataSourceFields =
        new String [] {"NAME", "C1",  "C2",  "C3",  "C4",  "C5",  "C6", "APPTIERS"};

    private double overload = 0;
    private double underload = 0;

    public CrossApptierBalance (String repName)
    {
        super (repName);
    }

    public void setParameters (Map<String, Object> params)
    {
        super.setParameters (params);
        overload = Double.parseDouble(getParameterValue("exp_pct"));

        // A missing or unparseable exp_pct1 is ignored, so underload keeps its earlier value and
        // the check below can fall back to overload.
        try{
            underload = Double.parseDouble(getParameterValue ("exp_pct1"));
        }catch(Exception e) { }

        // A non-positive underload reuses overload; e.g. exp_pct 20 with no exp_pct1 gives 20 in
        // both legends.
        if (underload <=0)
            underload = overload;

        repParameters.put(upLegendParam, repDict.get ("${ExpUpLg}", repParameters, new Object [] {pctFormat.format(overload)}));
        repParameters.put (downLegendParam, repDict.get ("${ExpDownLg}", repParameters, new Object [] {pctFormat.format(underload)}));
        repParameters.put ("emptyLegend", repDict.get ("${NoAvgExpLg}", repParameters, null));
    }

    protected void buildDataSource () throws RepGenException
    {
        super.buildDataSource ();

        addToOpenPageDataSource (repDict.get ("${ExpPctUp}", repParameters, new Object [] {pctFormat.format(overload)}));
        addToOpenPageDataSource (repDict.get ("${ExpPctDown}", repParameters, new Object [] {pctFormat.format(underload)}));

        ReportDataSource heatMatrixDataSource = new ReportDataSource (new Object [0], heatMatrixDataSourceFields);
        repParameters.put (heatMatrixDataSourceParam, heatMatrixDataSource);

        Object [] currentServerRow = null;
        String currentApptier = "";
        String currentSrv = "";
        boolean isOS = false;
        HashMap <String, Integer> apptierIdxMap = new HashMap <String, Integer> ();
        int apptierIdx = 0;
        ArrayList <String> apptiers = new ArrayList <String> ();
        repParameters.put (apptiersParam, apptiers);

        // Sorting by server, then apptier, keeps each server's rows, and each apptier's rows
        // within it, together, since the loop only compares a row with the one before it.
        Collections.sort (reportResults, new SortComparator (new int [] {srvIdIdx, apptierIdIdx}));

        for (Iterator<?> it = reportResults.iterator(); it.hasNext();)
        {
            Object [] row = (Object [])it.next();

            if (!currentSrv.equals(row [srvIdIdx]))
            {
                currentSrv = (String)row[srvIdIdx];
                currentServerRow = new Object [heatMatrixDataSourceFields.length];
                currentServerRow [0] = currentSrv;
                currentServerRow[heatMatric_apptierIdIdx] = new Integer (0);
                heatMatrixDataSource.insert (currentServerRow);
                // Reset so the first apptier of the new server counts as a change even if it
                // matches the previous server's last apptier.
                currentApptier = "";
            }

            if (!currentApptier.equals (row [apptierIdIdx]))
            {
                currentApptier = (String)row [apptierIdIdx];
                if (currentApptier.equals ("OS"))
                    isOS = true;
                else
                    isOS = false;
            }

            if (isOS)
            {
                // OS rows carry the counters: counter i goes to column C(i+1), and OS is kept out
                // of the bit mask and the apptiers list.
                for (int i = 0; i < numOfCounters; i++)
                    currentServerRow [i + 1] = row [dataIdx + i];

                continue;
            }

            // Indices are handed out in order of first sight across all servers, and apptiers
            // grows in step, so apptiers.get(k) names bit k.
            if (!apptierIdxMap.containsKey (currentApptier))
            {
                apptierIdxMap.put (currentApptier, new Integer (apptierIdx++));
                apptiers.add (currentApptier);
            }

            // each apptier present on the server sets its own bit
            int currentApptierIdx = apptierIdxMap.get(currentApptier).intValue();
            int apptierBitMap = ((Integer)currentServerRow[heatMatric_apptierIdIdx]).intValue ();
            // E.g. with web first seen as index 0 and db as 1, a server hosting both ends with
            // mask 1 | 2 = 3.
            apptierBitMap |= (1 << currentApptierIdx);
            currentServerRow[heatMatric_apptierIdIdx] = new Integer(apptierBitMap);
        }
    }

    protected String getDesignName()
    {
        return "CABalanceMain";
    }
}
