/*
 * Turns the rows of an exception query into the data sources and maps that the ExceptionMain
 * Jasper design reads. setParameters must run first: it settles the mild, avg and severe
 * percentages and the legends, and it moves the column indexes when the number of id columns
 * changes. buildDataSource then walks reportResults once. It spots a new instance or entity by
 * comparing each row's ids with the previous row's, so all rows of one instance, and within it of
 * one entity, must be next to each other. Per instance it fills a heat row, new-entity rows, paged
 * exception rows and overtime series, all published through repParameters. releaseResources drops
 * them afterwards.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExceptionReport extends JasperReport {
    //exp_pct, exp_pct1, exp_pct2 - the report configurable exception percentages (mild, avg, severe).
    //if avg or severe is not defined, it takes the value of the lower level.
    private double mild = 0;
    private double avg = 0;
    private double severe = 0;


    /**
     * Number of leading id columns in a row. setParameters may change it and then moves every
     * index below except instIdIdx and entIdIdx, which stay at 0 and 1.
     */
    protected int numEntityIds = 2;
    protected int instIdIdx = 0;
    protected int entIdIdx = 1;

    /**
     * Default layout for two id columns: instance name 2, entity name 3, timestamp 4, new-entity
     * flag 5. Counter triples and the new-entity totals follow isNewIdx.
     */
    protected int instNameIdx = 2;
    protected int entNameIdx = 3;
    protected int timestampIdx = 4;
    protected int isNewIdx = 5;

    protected static final String[] mainDataSourceFields = {"INSTANCE_NAME"};
    /**
     * NAME, then deviation columns C1..C6 at 1..6 and exception counts H1..H6 at 7..12. Counters
     * fill these from the right: with 3 counters, counter i goes to 7-3+i (C4..C6) and 13-3+i
     * (H4..H6).
     */
    protected static final String[] heatDataSourceFields = {"NAME", "C1", "C2", "C3", "C4", "C5", "C6",
            "H1", "H2", "H3", "H4", "H5", "H6"};
    protected static final String[] newEntitiesDataSourceFields = {"NAME", "TOTAL_TIME1", "CONSUMPTION1", "TOTAL_TIME2", "CONSUMPTION2"};
    protected static final String newEntitiesDataSourceMapParam = "newEntitiesDataSourceMap";
    /**
     * NAME and PAGE, then three groups of name, date, value and base at indexes 2..13, and the
     * entity mapping id last at 14. Each page row therefore shows three exceptions.
     */
    protected static final String[] instanceLevelDataSourceFields = {"NAME", "PAGE", "C1NAME", "C1DATE", "C1VAL", "C1BASE",
            "C2NAME", "C2DATE", "C2VAL", "C2BASE", "C3NAME", "C3DATE", "C3VAL", "C3BASE", "ENTITY_MAP_ID"};
    protected static final String instanceLevelDataSourceMapParam = "instanceLevelDataSourceMap";
    protected static final String overtimeDataMapParam = "overtimeDataMap";
    protected static final String totalTimeNameParam = "totalTimeName";

    /**
     * Upper bound for consumption percentages of new entities.
     */
    private static Double hundred = new Double(100);

    private ReportDataSource summaryHeatDataSource = null;
    private HashMap<String, ReportDataSource> detailedHeatDataSourceMap = null;
    private HashMap<String, ReportDataSource> newEntitiesDataSourceMap = null;
    private HashMap<String, ReportDataSource> instanceLevelDataSourceMap = null;
    /**
     * Instance name, then entity name, then counter name, then a list of [timestamp, value, base,
     * threshold] points.
     */
    private HashMap<String, HashMap<String, HashMap<String, ArrayList<Object[]>>>> overtimeDataMap = null;

    /**
     * HashMap<instance Name, HashMap<entity Name, entity ID>>
     */
    protected HashMap<Object, HashMap<Object, Object>> allEntitiesMap = null;

    public ExceptionReport(String repName) {
        super(repName);
    }

    public void setParameters(Map<String, Object> params) {
        super.setParameters(params);

        // A second level only counts when exp_pct1 is positive, and a third only when exp_pct2 is
        // positive as well; the branches below fold missing levels down.
        mild = Double.parseDouble(getParameterValue("exp_pct"));
        avg = Double.parseDouble(getParameterValue("exp_pct1"));
        severe = Double.parseDouble(getParameterValue("exp_pct2"));

        // Examples: 10/0/0 gives 10/10/10; 10/20/0 gives mild 10, avg 10, severe 20; 10/20/30
        // keeps all three and adds a mild legend.
        if(avg <= 0) {//avg and severe aren't defined, there is one exception percentage for the whole report
            severe = avg = mild;
        } else {//avg is defined, so I also need the avgLegend
            if(severe <= 0) {//severe is not defined, so it takes avg, and avg takes mild
                severe = avg;
                avg = mild;
            } else {
                repParameters.put("mildLegend", repDict.get("${ExpIntrLg}", repParameters, new Object[] { pctFormat.format(mild), pctFormat.format(avg)}));
            }
            // Built from avg and severe after any shifting above, so with 10/20/0 it spans 10 to
            // 20.
            repParameters.put("avgLegend", repDict.get("${ExpIntrLg}", repParameters, new Object[] { pctFormat.format(avg), pctFormat.format(severe)}));
        }

        repParameters.put("severeLegend", repDict.get("${ExpMoreLg}", repParameters, new Object[] { pctFormat.format(severe)}));
        repParameters.put("emptyLegend", repDict.get("${NoExpLg}", repParameters, new Object[] { pctFormat.format(mild)}));

        repParameters.put("highTextLegend", repDict.get("${NExpEntLg}", repParameters, null));
        // The resolved thresholds are passed to the design as Double parameters.
        repParameters.put("mild", new Double(mild));
        repParameters.put("avg", new Double(avg));
        repParameters.put("severe", new Double(severe));

        String numEntityIdsParamS = getParameterValue("numEntityIds");
        if(numEntityIdsParamS != null) {
            // Example: numEntityIds 3 gives instNameIdx 3, entNameIdx 4, timestampIdx 6 and
            // isNewIdx 7.
            numEntityIds = Integer.parseInt(numEntityIdsParamS);
            instNameIdx = numEntityIds;
            entNameIdx = instNameIdx + 1;
            timestampIdx = numEntityIds * 2;
            isNewIdx = timestampIdx + 1;
        }
    }

    protected void buildDataSource() throws RepGenException {
        super.buildDataSource();
        String[] openPageTexts = new String[3];
        openPageTexts[0] = repDict.get("${ExpPctPar}", repParameters, new Object[] { pctFormat.format(mild)});
        // Text choice follows the levels from setParameters. 10/20/30 gives three texts. 10/10/20,
        // from an undefined exp_pct2, gives a second text naming 20. 10/20/20 gives a second text
        // naming 20. Equal levels leave only the first text.
        if((mild != avg) && (avg != severe)) {
            openPageTexts[1] = repDict.get("${ExpPctEscalPar}", repParameters, new Object[] { pctFormat.format(avg)});
            openPageTexts[2] = repDict.get("${ExpPctEscalPar2}", repParameters, new Object[] { pctFormat.format(severe)});
        } else if((mild == avg) && (avg != severe)) { //mild and avg are the same
            openPageTexts[1] = repDict.get("${ExpPctEscalPar}", repParameters, new Object[] { pctFormat.format(severe)});
        } else if((mild != avg) && (avg == severe)) {//avg and severe are the same
            openPageTexts[1] = repDict.get("${ExpPctEscalPar}", repParameters, new Object[] { pctFormat.format(avg)});
        }
        addToOpenPageDataSource(openPageTexts, true);

        openPageTexts = new String[1];
        openPageTexts[0] = repDict.get("${ExpPeriod}", repParameters, null) + periodParameter("exceptionPeriod", "lastNExp", "lastNExpType");
        addToOpenPageDataSource(openPageTexts, false);

        String minTotTime = getParameterValue("min_total_time");
        String minConsump = getParameterValue("min_consumption");

        openPageTexts = new String[1];
        // The filter values are compared as strings, so only the literal "0" counts as no filter.
        // When neither filter applies, the single entry stays null and is still added below.
        if((minTotTime != null) && (minConsump != null) && !minTotTime.equals("0") && !minConsump.equals("0")) {
            openPageTexts[0] = repDict.get("${ExpMinFltr}", repParameters, new Object[] { minTotTime, minConsump});
        } else if((minTotTime != null) && !minTotTime.equals("0")) {
            openPageTexts[0] = repDict.get("${ExpTotTimeFltr}", repParameters, new Object[] { minTotTime});
        } else if((minConsump != null) && !minConsump.equals("0")) {
            openPageTexts[0] = repDict.get("${ExpConsumPctFltr}", repParameters, new Object[] { minConsump});
        }

        addToOpenPageDataSource(openPageTexts, false);

        // Every build starts from new, empty containers instead of adding to those of an earlier
        // build.
        mainDataSource = new ReportDataSource(mainDataSourceFields);
        summaryHeatDataSource = new ReportDataSource(heatDataSourceFields);
        detailedHeatDataSourceMap = new HashMap<String, ReportDataSource>();
        newEntitiesDataSourceMap = new HashMap<String, ReportDataSource>();
        instanceLevelDataSourceMap = new HashMap<String, ReportDataSource>();
        overtimeDataMap = new HashMap<String, HashMap<String, HashMap<String, ArrayList<Object[]>>>>();
        
        allEntitiesMap = new HashMap<Object, HashMap<Object, Object>>();

        // The containers are put into repParameters before they are filled, so the rows inserted
        // below reach the design through these parameters.
        repParameters.put("summaryHeatDataSource", summaryHeatDataSource);
        repParameters.put("detailedHeatDataSourceMap", detailedHeatDataSourceMap);
        repParameters.put("newEntitiesDataSourceMap", newEntitiesDataSourceMap);
        repParameters.put("instanceLevelDataSourceMap", instanceLevelDataSourceMap);
        repParameters.put("overtimeDataMap", overtimeDataMap);

        Iterator<?> it = reportResults.iterator();
        Object[] row;
        String currentInstance = "";
        Object currentInstanceId = "";
        String currentEntity = "";
        Object currentEntityId = "";
        Integer currentEntityMapId = null;
        ReportDataSource currentDetailedHeatDataSource = null;
        Object[] currentDetailedHeatRow = null;
        ReportDataSource currentNewEntitiesDataSource = null;
        ArrayList<Object> totalTimeName = null;
        // Total times use valueFormat, or durationFormat when expMinUnits equals the translated
        // "Hours".
        NumberFormat totalTimeFormatter = valueFormat;
        String totTimeUnits = getParameterValue("expMinUnits");
        if(totTimeUnits != null && totTimeUnits.equals(repDict.getTranslatedStr("Hours"))){
            totalTimeFormatter = durationFormat;
        }
        ReportDataSource currentInstanceLevelDataSource = null;
        ArrayList<Object[]>[] overTimeData = null;
        // The page 1 and page 2 rows of the current entity. They are kept so the entity's
        // exceptions can be copied in once all of its rows have been read.
        Object[][] currentInstanceLevelRows = new Object[2][];
        ArrayList<Comparable<?>> currentEntityExpRow = null;
        HashMap<String, HashMap<String, ArrayList<Object[]>>> currentInstanceOvertime = null;
        HashMap<String, ArrayList<Object[]>> currentEntityOvertime = null;
        // Counts the exceptions of the current entity across all of its rows; the fourth one opens
        // page 2.
        int numberOfExceptions = 0;

        // Per instance and per counter: sum of the deviation percentages, number of exceptions
        // with a non-zero base, and number of all exceptions.
        double[] sumOfCounterDeviation = null;
        int[] numOfCounterExp = null;
        int[] counterExpCnt = null;

        while(it.hasNext()) {
            row = (Object[])it.next();
            // A new instance id first closes the previous instance's summary; the arrays are null
            // only before the first instance.
            if(!currentInstanceId.equals(row[instIdIdx])) {
                //summary heat data source
                if(sumOfCounterDeviation != null) {
                    Object[] summaryHeatRow = new Object[heatDataSourceFields.length];
                    summaryHeatRow[0] = currentInstance;
                    boolean isInstanceExp = false;
                    for(int i = 0; i < numOfCounters; i++) {
                        if(counterExpCnt[i] > 0) {
                            isInstanceExp = true;
                        }
                        if(numOfCounterExp[i] != 0) {
                            // The mean deviation over exceptions with a known base, e.g. 20 and 40
                            // give 30.
                            summaryHeatRow[7 - numOfCounters + i] = new Double(sumOfCounterDeviation[i] / numOfCounterExp[i]);
                        } else if(counterExpCnt[i] > 0) {
                            // Every exception of this counter had a zero base, so the maximal
                            // severity is shown.
                            summaryHeatRow[7 - numOfCounters + i] = new Double(severe);
                        } else {
                            summaryHeatRow[7 - numOfCounters + i] = new Double(0);
                        }
                        summaryHeatRow[13 - numOfCounters + i] = counterExpCnt[i] > 0 ? ("" + counterExpCnt[i]) : null;
                    }
                    // Instances without any exception get no summary heat row.
                    if(isInstanceExp) {
                        summaryHeatDataSource.insert(summaryHeatRow);
                    }
                }

                //main data source - instances list
                if(!isInstanceRep) {
                    currentInstance = formatInstanceName((String)row[instNameIdx]);
                }
                else {
                    currentInstance = (String)row[instNameIdx];
                }
                currentInstanceId = row[instIdIdx];
                // allEntitiesMap is keyed by the raw instance name, while the other maps use the
                // possibly formatted currentInstance.
                allEntitiesMap.put(row[instNameIdx], new HashMap<Object, Object>());
                mainDataSource.insert(new Object[] { currentInstance});

                currentDetailedHeatDataSource = new ReportDataSource(heatDataSourceFields);
                detailedHeatDataSourceMap.put(currentInstance, currentDetailedHeatDataSource);

                currentNewEntitiesDataSource = new ReportDataSource(newEntitiesDataSourceFields);
                newEntitiesDataSourceMap.put(currentInstance, currentNewEntitiesDataSource);
                currentInstanceLevelDataSource = new ReportDataSource(instanceLevelDataSourceFields);
                instanceLevelDataSourceMap.put(currentInstance, currentInstanceLevelDataSource);

                // Counter totals restart for each instance.
                sumOfCounterDeviation = new double[numOfCounters];
                counterExpCnt = new int[numOfCounters];
                numOfCounterExp = new int[numOfCounters];

                // Resetting the entity makes the first row of the new instance open an entity of
                // its own.
                currentEntity = "";
                currentEntityId = "";

                currentInstanceOvertime = new HashMap<String, HashMap<String,ArrayList<Object[]>>>();
                overtimeDataMap.put(currentInstance, currentInstanceOvertime);

            }

            if(!currentEntityId.equals(row[entIdIdx])) {
                if(isInstanceRep) {
                    currentEntity = formatInstanceName((String)row[entNameIdx]);
                }
                else{
                    currentEntity = (String)row[entNameIdx];
                }
                currentEntityId = row[entIdIdx];
                
                // when numEntityIds is not 2, the id used for launching is the column after the entity name
                Object entIdForLaunch = row[entIdIdx];                                             
                if(numEntityIds != 2) {
                   entIdForLaunch = row[entNameIdx+1];
                }                   
                
                // The mapping id returned here goes into the last column of the entity's page
                // rows.
                currentEntityMapId = new Integer(createEntityMapping(row[instIdIdx], entIdForLaunch, (String)row[instNameIdx], (String)row[entNameIdx]));
                
                allEntitiesMap.get(row[instNameIdx]).put(row[entNameIdx], row[entIdIdx]);

                //I have new entity here, 0 exceptions
                numberOfExceptions = 0;

                // A new entity gets only total-time and consumption columns and skips the
                // exception handling below through the continue.
                if(((Integer)row[isNewIdx]).intValue() == 1) {
                    // The first new-entity row fixes the total-time names: one from isNewIdx+1,
                    // and a second from isNewIdx+4 when present. The list's size then decides for
                    // every later new entity whether the second pair at isNewIdx+5 and isNewIdx+6
                    // is read.
                    if(totalTimeName == null){
                        totalTimeName = new ArrayList<Object>();
                        totalTimeName.add(row[isNewIdx + 1]);
                        if(row.length > (isNewIdx + 4) && row[isNewIdx+4] != null) {
                            totalTimeName.add(row[isNewIdx + 4]);
                        }
                        repParameters.put(totalTimeNameParam, totalTimeName);
                    }
                    Double totTime1 = (Double)row[isNewIdx + 3];
                    // Consumption above 100 is capped, e.g. 130.5 becomes 100.
                    if(totTime1 != null && totTime1 > 100) {
                        totTime1 = hundred;
                    }
                    Double totTime2 = (Double)(totalTimeName.size() > 1 ? row[isNewIdx + 6] : null);
                    if(totTime2 != null && totTime2 > 100) {
                        totTime2 = hundred;
                    }
                    String totTimeFrm1 = totalTimeFormatter.format(row[isNewIdx + 2]);
                    String totTimeFrm2 = totalTimeName.size() > 1 ? totalTimeFormatter.format(row[isNewIdx + 5]) : null;
                    currentNewEntitiesDataSource.insert(new Object[] { currentEntity, totTimeFrm1, 
                            totTime1, totTimeFrm2, totTime2});
                    continue;
                }

                // Copies the previous entity's exceptions, four entries each, into its page rows.
                // Entries 0..11 go to page 1 columns 2..13, and entries 12..23 go to page 2, e.g.
                // entry 13 lands in page 2 column 3. Page 2 exists only when there were four or
                // more exceptions.
                if(currentEntityExpRow != null) {
                    for(int i = 0; i < currentEntityExpRow.size(); i++) {
                        int page = i < 12 ? 0 : 1;
                        currentInstanceLevelRows[page][2 + i % 12] = currentEntityExpRow.get(i);
                    }
                }

                currentDetailedHeatRow = new Object[heatDataSourceFields.length];
                currentDetailedHeatDataSource.insert(currentDetailedHeatRow);
                currentDetailedHeatRow[0] = currentEntity;

                currentInstanceLevelRows[0] = new Object[instanceLevelDataSourceFields.length];
                currentInstanceLevelRows[0][0] = currentEntity;
                // Page 1 row, numbered 1 in PAGE; its exception columns are filled when the entity
                // is closed.
                currentInstanceLevelRows[0][1] = new Integer(1);
                currentInstanceLevelRows[0][(instanceLevelDataSourceFields.length - 1)] = currentEntityMapId;

                currentEntityExpRow = new ArrayList<Comparable<?>>();
                currentInstanceLevelDataSource .insert(currentInstanceLevelRows[0]);

                // Every row adds a point to each counter's list, but a list is attached to the
                // entity's overtime map only once that counter raises an exception. The attached
                // list keeps all earlier and later points.
                overTimeData = new ArrayList[numOfCounters];
                for(int i = 0; i < numOfCounters; i++) {
                    overTimeData[i] = new ArrayList<Object[]>();
                }
                currentEntityOvertime = new HashMap<String,ArrayList<Object[]>>();
                currentInstanceOvertime.put(currentEntity, currentEntityOvertime);
            }

            for(int i = 0; i < numOfCounters; i++) {
                // Each counter has a triple after isNewIdx: value, base, then the exception flag.
                // By default counter 1 uses columns 9, 10 and 11.
                int isExp = ((Integer)row[isNewIdx + i * 3 + 3]).intValue();
                Double value = (Double)row[isNewIdx + i * 3 + 1];
                Double base = (Double)row[isNewIdx + i * 3 + 2];
                Timestamp time = (Timestamp)row[timestampIdx];
                //collect overtime data here too
                Object[] overtimeRow = new Object[4];
                overtimeRow[0] = time;
                overtimeRow[1] = value;
                overtimeRow[2] = base;
                // Threshold line for the graph: base 200 with mild 10 gives 220.
                overtimeRow[3] = new Double(base.doubleValue() * (1 + mild / 100.0));

                overTimeData[i].add(overtimeRow);

                if(isExp == 1) {
                    //add counter graph to the list of overtime data             
                    currentEntityOvertime.put(m_counters.get(i), overTimeData[i]);

                    numberOfExceptions++;
                    //heat data source row values for this entity
                    double deviationPct = severe;//with a zero base the deviation is unknown, so maximal severity is used
                    counterExpCnt[i]++;
                    if(base.doubleValue() != 0) {
                        // Example: value 150 against base 100 gives 50.
                        deviationPct = (value - base) / base * 100.0;
                        numOfCounterExp[i]++;
                        sumOfCounterDeviation[i] += deviationPct;
                    }
                    currentDetailedHeatRow [7 - numOfCounters + i] = new Double(deviationPct);
                    // Page 1 holds three exceptions, so the fourth one adds the page 2 row.
                    if(numberOfExceptions == 4) {
                        //add second page row into instanceLevelDataSource
                        currentInstanceLevelRows[1] = new Object[instanceLevelDataSourceFields.length];
                        currentInstanceLevelRows[1][0] = currentEntity;
                        currentInstanceLevelRows[1][1] = new Integer(2);
                        currentInstanceLevelRows[1][(instanceLevelDataSourceFields.length - 1)] = currentEntityMapId;
                        currentInstanceLevelDataSource.insert(currentInstanceLevelRows[1]);
                    }
                    setRecentException(currentEntityExpRow, i, time, value, base);
                }
            }
        }
        // The last entity and the last instance are never followed by a change of id, so they are
        // closed here after the loop.
        if(currentEntityExpRow != null) {
            for(int i = 0; i < currentEntityExpRow.size(); i++) {
                int page = i < 12 ? 0 : 1;
                currentInstanceLevelRows[page][2 + i % 12] = currentEntityExpRow.get(i);
            }
        }
        //summary heat data source
        if(sumOfCounterDeviation != null) {
            Object[] summaryHeatRow = new Object[heatDataSourceFields.length];
            summaryHeatRow[0] = currentInstance;
            boolean isInstanceExp = false;
            for(int i = 0; i < numOfCounters; i++) {
                if(counterExpCnt[i] > 0) {
                    isInstanceExp = true;
                }
                if(numOfCounterExp[i] != 0) {
                    summaryHeatRow[7 - numOfCounters + i] = new Double(sumOfCounterDeviation[i] / numOfCounterExp[i]);
                } else if(counterExpCnt[i] > 0) {
                    summaryHeatRow[7 - numOfCounters + i] = new Double(severe);
                } else {
                    summaryHeatRow[7 - numOfCounters + i] = new Double(0);
                }
                summaryHeatRow[13 - numOfCounters + i] = counterExpCnt[i] > 0 ? ("" + counterExpCnt[i]) : null;
            }
            if(isInstanceExp) {
                summaryHeatDataSource.insert(summaryHeatRow);
            }
        }

        //sort the new entities datasource by name
        try {
            Iterator<ReportDataSource> itr = newEntitiesDataSourceMap.values().iterator();
            while(itr.hasNext()){
                ReportDataSource newEntitiesDS = itr.next();
                Collections.sort(newEntitiesDS.data, new SortComparator(0));//0 - entity name
            }
        }catch(Exception e){
            //sorting failures are ignored
        }
    }

    /**
     * Keeps the entity's entries grouped in fours (counter name, time, value, base) and ordered by
     * counter index. The new group goes before the first group whose counter index is higher, so
     * repeated exceptions of one counter stay in time order. Example: groups for counters 0 and 2,
     * plus a new one for counter 1, insert it at position 4.
     */
    private void setRecentException(ArrayList<Comparable<?>> currentEntityExpRow, int cntIdx, Timestamp time,
            Double value, Double base) {
        
        int i = 0;
        for(i = 0; i < currentEntityExpRow.size(); i+=4) {
            int idx = counterIds.get(currentEntityExpRow.get(i));
            if(idx > cntIdx) {
                break;
            }
        }
        currentEntityExpRow.add(i++, m_counters.get(cntIdx));
        currentEntityExpRow.add(i++, time);
        currentEntityExpRow.add(i++, value);
        currentEntityExpRow.add(i++, base);
    }

    /**
     * Drops the references to this report's containers before the base class releases its own.
     */
    protected void releaseResources() {
        summaryHeatDataSource = null;
        detailedHeatDataSourceMap = null;
        newEntitiesDataSourceMap = null;
        instanceLevelDataSourceMap = null;
        overtimeDataMap = null;
        super.releaseResources();
    }

    protected String getDesignName() {
        return "ExceptionMain";
    }

    /**
     * Formats value for a counter using the units stored under "<counter>-units". "hh:mm:ss" uses
     * the duration format and units starting with "bytes" use the bytes format. Anything else,
     * including no units, uses smallValueFormat below 0.01, which covers zero and negatives, and
     * valueFormat otherwise. A percent sign is appended only for "%".
     */
    public static String formatValue(Map<String, String> reportParams, String counter, double value) {
        String valueS = null;
        String units = reportParams.get(counter + "-units");
        if (units != null && units.equals("hh:mm:ss")) {
            valueS = durationFormat.format(value);
        }
        else if (units != null && units.startsWith("bytes")) {
            valueS = bytesFormat.format(value);
        }
        else {
            valueS = (value < 0.01) ? smallValueFormat.format(value) : valueFormat.format(value);
            if (units != null && units.equals("%")) {
                valueS += "%";
            }
        }
        return valueS;
    }
}
