/*
 * Builds the data for a load-balance report: the parameter thresholds, the list of report pages,
 * and the chart and ranking data that the report template reads from repParameters. setParameters
 * must run before buildDataSource, because it sets the percentage thresholds and the top and
 * bottom server counts that the build uses. buildDataSource sorts the raw result rows and scans
 * them once, filling summary rows, per-timestamp maps and ranking arrays. It then runs later
 * passes that turn those maps into per-counter OS charts, apptier overtime and summary charts, and
 * ranking tables. Servers are identified throughout by their integer rank, and that rank is used
 * directly as an index into lists, maps and the palette.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Apptier load balance report.
 */
public class LoadBalanceReport extends JasperReport {
    
    /**
     * Column positions in a result row: the timestamp is at 2, the instance id at 4, the entity id
     * at 5, and the counter values start at 6. The scan loop also copies columns 0 to 5 verbatim
     * into summary rows, so the counters must begin exactly at column 6.
     */
    protected final static int    instIdIdx               = 4;
    protected final static int    entIdIdx                = 5;
    protected final static int    counterIdx              = 6;
    protected final static int    timestampIdx            = 2;
    protected final static int    dataIdx                 = 6;
    protected final static String instNameField           = "inst_name";
    protected final static String entNameField            = "ent_name";
    protected final static String timestampField          = "timestamp";
    protected final static String counterField            = "cnt";
    protected final static String entRankField            = "ent_rank";
    protected final static String isInOvertimeField       = "isInOvert";
    protected final static String isInSummaryField        = "isInSum";
    /**
     * Columns of each page row inserted into mainDataSource, matching the three-element title,
     * subtitle and page-number rows built in buildDataSource.
     */
    protected final static String[] mainDataSourceFields  = { "TITLE", "SUBTITLE", "PAGE" };
    /**
     * Keys under which buildDataSource publishes its arrays in repParameters for the report design
     * to pick up.
     */
    protected final static String rankingDataSourceParam = "rankingDataSourceArray";
    protected final static String overtimePalletParam = "overtimePalletArray";
    protected final static String osSummaryChartsDataParam = "osSummaryChartsData";
    protected final static String osOvertimeChartsDataParam = "osOvertimeChartsData";
    protected final static String osOvertimeChartsUnitsParam = "osOvertimeChartsUnits";
    protected final static String apptierOvertimeChartsDataParam = "apptierOvertimeChartsData";
    protected final static String apptierChartsUnitsParam = "apptierChartsUnits";
    protected final static String apptierSummaryChartDataParam = "apptierSummaryChartData";
    protected final static String numOfServersParam = "numOfServers";
    protected final static String topUpSrvParam = "topUpSrv";
    protected final static String topDownSrvParam = "topDownSrv";
    
    
    /**
     * Colors for OS servers, indexed by rank minus one, so a server keeps the same color on every
     * counter's chart. The same block of 32 colors is repeated four times, which gives 128
     * entries, so ranks must lie between 1 and 128.
     */
    final static Color[] overtimePallet = {new Color(464517),
                                            new Color(4833205),
                                            new Color(11318308),
                                            new Color(15829648),
                                            new Color(10031470),
                                            new Color(8557052),
                                            new Color(2138261),
                                            new Color(6029690),
                                            new Color(4040416),
                                            new Color(15487192),
                                            new Color(16507021),
                                            new Color(10159116),
                                            new Color(13869540),
                                            new Color(2130358),
                                            new Color(11262299),
                                            new Color(415361),
                                            new Color(8238406),
                                            new Color(15180042),
                                            new Color(11561985),
                                            new Color(14055341),
                                            new Color(7174611),
                                            new Color(9232087),
                                            new Color(2320385),
                                            new Color(12401028),
                                            new Color(12502783),
                                            new Color(96880),
                                            new Color(13686863),
                                            new Color(12654370),
                                            new Color(8094465),
                                            new Color(16682480),
                                            new Color(10313393),
                                            new Color(8963300),
                                            new Color(464517),
                                            new Color(4833205),
                                            new Color(11318308),
                                            new Color(15829648),
                                            new Color(10031470),
                                            new Color(8557052),
                                            new Color(2138261),
                                            new Color(6029690),
                                            new Color(4040416),
                                            new Color(15487192),
                                            new Color(16507021),
                                            new Color(10159116),
                                            new Color(13869540),
                                            new Color(2130358),
                                            new Color(11262299),
                                            new Color(415361),
                                            new Color(8238406),
                                            new Color(15180042),
                                            new Color(11561985),
                                            new Color(14055341),
                                            new Color(7174611),
                                            new Color(9232087),
                                            new Color(2320385),
                                            new Color(12401028),
                                            new Color(12502783),
                                            new Color(96880),
                                            new Color(13686863),
                                            new Color(12654370),
                                            new Color(8094465),
                                            new Color(16682480),
                                            new Color(10313393),
                                            new Color(8963300),
                                            new Color(464517),
                                            new Color(4833205),
                                            new Color(11318308),
                                            new Color(15829648),
                                            new Color(10031470),
                                            new Color(8557052),
                                            new Color(2138261),
                                            new Color(6029690),
                                            new Color(4040416),
                                            new Color(15487192),
                                            new Color(16507021),
                                            new Color(10159116),
                                            new Color(13869540),
                                            new Color(2130358),
                                            new Color(11262299),
                                            new Color(415361),
                                            new Color(8238406),
                                            new Color(15180042),
                                            new Color(11561985),
                                            new Color(14055341),
                                            new Color(7174611),
                                            new Color(9232087),
                                            new Color(2320385),
                                            new Color(12401028),
                                            new Color(12502783),
                                            new Color(96880),
                                            new Color(13686863),
                                            new Color(12654370),
                                            new Color(8094465),
                                            new Color(16682480),
                                            new Color(10313393),
                                            new Color(8963300),
                                            new Color(464517),
                                            new Color(4833205),
                                            new Color(11318308),
                                            new Color(15829648),
                                            new Color(10031470),
                                            new Color(8557052),
                                            new Color(2138261),
                                            new Color(6029690),
                                            new Color(4040416),
                                            new Color(15487192),
                                            new Color(16507021),
                                            new Color(10159116),
                                            new Color(13869540),
                                            new Color(2130358),
                                            new Color(11262299),
                                            new Color(415361),
                                            new Color(8238406),
                                            new Color(15180042),
                                            new Color(11561985),
                                            new Color(14055341),
                                            new Color(7174611),
                                            new Color(9232087),
                                            new Color(2320385),
                                            new Color(12401028),
                                            new Color(12502783),
                                            new Color(96880),
                                            new Color(13686863),
                                            new Color(12654370),
                                            new Color(8094465),
                                            new Color(16682480),
                                            new Color(10313393),
                                            new Color(8963300)
                                            
                                            };
    
    /**
     * Per-counter and per-apptier-series lists of chart rows, rebuilt on each buildDataSource call
     * and also placed in repParameters.
     */
    private ArrayList<Object[]>[] osOvertimeChartsData = null;
    private ArrayList<Object[]>[] apptierOvertimeChartsData = null;
    
    /**
     * Percentage thresholds around the average. A value of 20 turns into a factor of 1.2 for the
     * upper bound and 0.8 for the lower bound.
     */
    private double overload =0;
    private double underload =0;
    
    /**
     * How many most-loaded and least-loaded servers each counter chart shows. Both default to 1
     * when the parameters are absent or not numeric.
     */
    private int topUpSrv = 1;
    private int topDownSrv = 1;
    
	public LoadBalanceReport(String repName) {
		super(repName);
	}
    
    /**
     * Called by the base class when report task parameters are received.
     * Save the thresholds for future calculating.
     * @param params The report task parameters.
     */
    public void setParameters(Map<String, Object> params) {
        super.setParameters(params);
        // There is no try block here, so a missing or malformed exp_pct throws out of
        // setParameters, while the three optional values below fall back silently.
        overload = Double.parseDouble(getParameterValue("exp_pct"));
        try {
            underload = Double.parseDouble(getParameterValue("exp_pct1"));
        } catch (Exception e) {}
        // A zero, negative or unparsable exp_pct1 reuses the upper threshold. For example,
        // exp_pct=20 with no exp_pct1 gives underload=20.
        if(underload <= 0) {
            underload = overload;
        }
        
        try {
            topUpSrv = Integer.parseInt(getParameterValue("topUpSrv"));
        } catch (Exception e) {}
        
        try {
            topDownSrv = Integer.parseInt(getParameterValue("topDownSrv"));
        } catch (Exception e) {}
    }
    
    /**
     * Builds the report data source to be sent to the engine.
     */
	protected void buildDataSource() throws RepGenException {

		// The base build runs first, and the threshold, period and top-N lines are then appended
		// to the opening page through dictionary templates.
		super.buildDataSource();

		addToOpenPageDataSource(repDict.get("${ExpPctUp}", repParameters, new Object[]{pctFormat.format(overload)}));
        addToOpenPageDataSource(repDict.get("${ExpPeriod}", repParameters, null) +
				periodParameter("exceptionPeriod", "lastNExp", "lastNExpType"));
		addToOpenPageDataSource(repDict.get("${ExpPctDown}", repParameters, new Object[]{pctFormat.format(underload)}));
		addToOpenPageDataSource(repDict.get("${SummatyPeriod}", repParameters, null) +
				periodParameter("summaryPeriod", "lastNSummary", "lastNSummaryType"));
		// The top and bottom counts are passed as strings to fill the two placeholders of the
		// TopUpDownN template.
		addToOpenPageDataSource(repDict.get("${TopUpDownN}", repParameters, new Object[]{""+topUpSrv, ""+topDownSrv}));
		
		// Holds one row per report page: the translated title, the subtitle, and a running page
		// number.
		mainDataSource = new ReportDataSource(new Object[]{}, mainDataSourceFields);
		
		String instanceType = getParameterValue("instanceType");
        // A case-sensitive comparison. Any instanceType other than exactly "OS" adds the three
        // apptier overtime pages below.
        boolean OS = instanceType.equals("OS");
        
		String apptierSubTitle = repDict.get("${InContext}", repParameters, new String[]{"${Apptier}", instanceType});
        String envSubTitle = repDict.get("${InContext}", repParameters, 
                new String[]{"${Env}", getParameterValue("environment")});
		
		// k is the next page number. After the inserts, k-1 is the page count: 15 when OS is true
		// and 18 otherwise, and the ranking array below is sized from it.
		int k = 1;
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("SummCPUPctTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("SummLoadTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("SummPhysicMemUtilTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("SummVirtualMemUtilTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("SummIOTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("SummPagingTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("OvrtCPUPctTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("OvrtLoadTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("OvrtPhysicMemUtilTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("OvrtVirtualMemUtilTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("OvrtIOTtl"), apptierSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("OvrtPagingTtl"), apptierSubTitle, new Integer(k++)});
        if(!OS) {
            mainDataSource.insert(new Object[]{repDict.getTranslatedStr("OvrtTotTimeTtl"), apptierSubTitle, new Integer(k++)});
            mainDataSource.insert(new Object[]{repDict.getTranslatedStr("OvrtVolTtl"), apptierSubTitle, new Integer(k++)});
            mainDataSource.insert(new Object[]{repDict.getTranslatedStr("OvrtAvgTimeTtl"), apptierSubTitle, new Integer(k++)});
        }
        // The last three summary pages are subtitled with the environment rather than the apptier.
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("SummTotTimeTtl"), envSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("SummVolTtl"), envSubTitle, new Integer(k++)});
        mainDataSource.insert(new Object[]{repDict.getTranslatedStr("SummAvgTimeTtl"), envSubTitle, new Integer(k++)});
        
        // The list has 2*C+(k-1) slots, where C is the counter count. The first C slots all share
        // rankingDataSourceAll, the next C are separate per-counter sources, and the rest repeat
        // the first per-counter source.
        ReportDataSource rankingDataSourceAll = new ReportDataSource(rankingDataSourceFields);
        ArrayList<ReportDataSource> rankingDataSourceArray = new ArrayList<>();
        for(int i = 0; i < m_counters.size(); i++) {
            rankingDataSourceArray.add(rankingDataSourceAll);
        }
        for(int i = 0; i < m_counters.size(); i++) {
            rankingDataSourceArray.add(new ReportDataSource(rankingDataSourceFields));
        }
        // Each trailing slot points to the element at index C, which is the source filled for
        // counter 1 in the final ranking loop.
        for(int i = 0; i < k-1; i++) {
            rankingDataSourceArray.add(rankingDataSourceArray.get(m_counters.size()));
        }
        repParameters.put(rankingDataSourceParam, rankingDataSourceArray);
        
        // Published empty and filled later with one palette per counter, in counter order, so
        // palette n lines up with counter n.
        ArrayList<Color[]> overtimePalletArray = new ArrayList<>();
        repParameters.put(overtimePalletParam, overtimePalletArray);
        
        ArrayList<String> resultDataSourceFields = getResultDataSourceFields(1);
        ReportDataSource resultDataSource = new ReportDataSource(reportResults, resultDataSourceFields);
        ReportDataSource apptierSummaryResultDataSource = null;
        ReportDataSource osSummaryResultDataSource = new ReportDataSource(new ArrayList<Object>(), resultDataSourceFields);
        
        String currentInstance = "";
        String currentEntity = "";
        ArrayList<Object[]> currentRankingData = new ArrayList<>();
        Object[] currentSummaryRow = null;
        // The rank and in-summary flag are the last two result fields. Counter columns run from 6
        // up to rankIdx-1.
        final int rankIdx = resultDataSourceFields.size() - 2;
        final int isInSummaryIdx = resultDataSourceFields.size() - 1;
        
        // avg[i] holds the overall average of counter i, taken from the savg fields during the
        // scan. It is the baseline for both thresholds and is drawn as the average series.
        double[] avg = new double[m_counters.size()];
        osOvertimeChartsData = new ArrayList[m_counters.size()];
        repParameters.put(osOvertimeChartsDataParam, osOvertimeChartsData);
        for(int i = 0; i < m_counters.size(); i++) {
            osOvertimeChartsData[i] = new ArrayList<>();
            avg[i] = 0;
        }
        
        // Unit labels for the OS counter charts, one per counter position. There are six entries.
        String osOvertimeChartsUnits[] = {repDict.getTranslatedStr("Pct"), 
                                          repDict.getTranslatedStr("Number"),
                                          repDict.getTranslatedStr("Number"),
                                          repDict.getTranslatedStr("Number"),
                                          repDict.getTranslatedStr("NumPerSec"), 
                                          repDict.getTranslatedStr("NumPerSec")};
        repParameters.put(osOvertimeChartsUnitsParam, osOvertimeChartsUnits);

        // Units for the three apptier series: total time, volume, and average time per execution.
        String apptierChartsUnits[] = {repDict.getTranslatedStr("Hours"),
                                        repDict.getTranslatedStr("Exec"),
                                        repDict.getTranslatedStr("Seconds")};
        repParameters.put(apptierChartsUnitsParam, apptierChartsUnits);
        // Maps each OS timestamp to one list per counter. Each list holds the timestamp, then the
        // average value, then each OS row's counter value in scan order.
        HashMap<Object, Object[]> osTimeDataMap = new HashMap<>(); 
        
        // The apptier charts always have three series: total time, volume, and average time.
        apptierOvertimeChartsData = new ArrayList[3];
        repParameters.put(apptierOvertimeChartsDataParam, apptierOvertimeChartsData);
        for(int i = 0; i < 3; i++) {
            apptierOvertimeChartsData[i] = new ArrayList<>();
        }
        

        // Maps each apptier timestamp to three lists that start with the timestamp and keep each
        // rank's value at the list index equal to that rank.
        HashMap<Object, Object[]> apptierTimeDataMap = new HashMap<>(); 
        // One summary source per non-OS instance id, filled with one row per entity of that
        // instance.
        HashMap<String, ReportDataSource> apptierSummaryDataMap = new HashMap<>();

        boolean isOS = false;
        boolean isApptier = false;
        
        int currentRank = 0;
        
        // After this sort, each instance's rows are contiguous, and within an instance they are
        // ordered by rank and then by time. Entity changes are detected between consecutive rows,
        // so an entity's rows stay together only when each entity has its own rank.
        Collections.sort(resultDataSource.data, 
                new SortComparator(new int[]{instIdIdx, rankIdx, timestampIdx}));
        /***
         * scanning the data:
         * 1. collecting summary rows per OS entity and per apptier instance
         * 2. collecting OS counter values per timestamp for the overtime charts
         * 3. collecting apptier values per timestamp for the overtime charts
         * 4. collecting ranking data of the OS entities
         */
        try {
        while(resultDataSource.next()) {
            Object[] row = resultDataSource.getRow();
            // On a new instance, the mode flags are recomputed and a fresh apptier summary source
            // is started for any instance other than "OS".
            if(!currentInstance.equals(row[instIdIdx])) {   // detect instance change
                currentInstance = (String)row[instIdIdx];
                if(currentInstance.equals("OS")) {
                    isOS = true;
                } else {
                    isOS = false;
                    // If two non-OS instances share an id, the later put replaces the earlier
                    // source in the map.
                    apptierSummaryResultDataSource = new ReportDataSource(new ArrayList<Object>(), resultDataSourceFields);
                    apptierSummaryDataMap.put(currentInstance, apptierSummaryResultDataSource);
                }
                // Column 0 decides whether this instance's rows feed the apptier overtime charts,
                // independently of the OS check above.
                if(row[0].equals(getParameterValue("technology"))) {
                    isApptier = true;
                } else {
                    isApptier = false;
                }
                
                // The entity is reset so that the next instance's first row always opens a new
                // summary row, even if its entity id matches the previous one.
                currentEntity = "";
            }
            if(!currentEntity.equals(row[entIdIdx])) { 
                currentEntity = (String)row[entIdIdx];
                
                // A new entity gets a summary row: its identifying columns are copied, its
                // counters start at zero, and its rank comes from the row. It is marked as
                // included in the summary.
                currentSummaryRow = new Object[resultDataSourceFields.size()];
                for(int i = 0; i < 6; i++) {
                    currentSummaryRow[i] = row[i];
                }
                for(int i = 6; i < rankIdx; i++) {
                    currentSummaryRow[i] = new Double(0);
                }
                Integer entityRank = (Integer)row[rankIdx];
                currentRank = entityRank;
                currentSummaryRow[rankIdx] = entityRank;

                currentSummaryRow[isInSummaryIdx] = "T";

                if(isOS) {
                    // The ranking record has slot 0 for the rank and the last slot for the entity
                    // name. Slots 1..C later receive the entity's position in each counter's
                    // top/bottom list. Records are added in ascending rank order.
                    Object[] ranking = new Object[m_counters.size()+2];
                    ranking[0] = entityRank;
                    ranking[ranking.length-1] = currentEntity;
                    currentRankingData.add(ranking);
                    // The same row object stays referenced by currentSummaryRow, so the additions
                    // below accumulate inside the source.
                    osSummaryResultDataSource.insert(currentSummaryRow);
                } else {
                    apptierSummaryResultDataSource.insert(currentSummaryRow);
                }
            }
            
            // Only rows flagged "T" add their counter values to the entity's running totals. Every
            // counter column is cast to Double.
            if(row[isInSummaryIdx].equals("T")) {
                for(int i = 6; i < rankIdx; i++) {
                    currentSummaryRow[i] = new Double(((Double)row[i]).doubleValue() + 
                            ((Double)currentSummaryRow[i]).doubleValue());
                }
            }
            
            if(isOS) {
                
                Object time = row[timestampIdx];
                Object[] timeCntData = null;
                
                // The first OS row seen for a timestamp creates that timestamp's per-counter
                // lists. Later rows with the same timestamp only append to them.
                if(osTimeDataMap.containsKey(time)) {

                    timeCntData = osTimeDataMap.get(time);
                    
                } else {
                    
                    timeCntData = new Object[m_counters.size()];
                    osTimeDataMap.put(time, timeCntData);

                    for(int i = 0; i < m_counters.size(); i++) {
                        ArrayList<Object> timeData = new ArrayList<>();
                        timeCntData[i] = timeData;
                        timeData.add(time);
                        // The second element of each list is the average field for counter i+1,
                        // read from the row that created the entry.
                        timeData.add(resultDataSource.getFieldValue("avg"+(i+1)));

                        // avg[i] stays at the first nonzero savg value found. While it is still
                        // zero, each new timestamp tries again.
                        if(avg[i] == 0) {
                            avg[i] = ((Double)resultDataSource.getFieldValue("savg"+(i+1))).doubleValue();
                        }
                        
                    }
                }
                
                // Rows arrive in rank order within the OS instance. So when every rank from 1
                // upward has a row at a timestamp, rank r's value sits at list index r+1.
                for(int i = 0; i < m_counters.size(); i++) {
                    ArrayList<Object> timeData = (ArrayList)timeCntData[i];
                    timeData.add(row[counterIdx+i]);
                }
            }
            
            // Only rows whose column 0 matches the technology parameter are collected for the
            // apptier overtime charts.
            if(isApptier) {
                Object time = row[timestampIdx];
                Object[] timeCntData = null;
                
                if(apptierTimeDataMap.containsKey(time)) {
                    timeCntData = apptierTimeDataMap.get(time);
                } else {
                    timeCntData = new Object[3];
                    apptierTimeDataMap.put(time, timeCntData);
                    for(int i = 0; i < 3; i++) {
                        ArrayList<Object> timeData = new ArrayList<>();
                        timeCntData[i] = timeData;
                        timeData.add(time);
                    }
                }
                
                // Zeros are padded until the list size equals the rank, so the value appended next
                // lands at index rank. For example, rank 3 with the list [t] becomes [t,0,0], and
                // the value then goes to index 3.
                while(((ArrayList)timeCntData[0]).size() < currentRank) {
                    for(int i = 0; i < 3; i++) {
                        ((ArrayList)timeCntData[i]).add(new Double(0));
                    }
                }

                Double totTime = (Double)row[counterIdx];
                Double vol = (Double)row[counterIdx + 1];
                
                ArrayList<Double> timeData = (ArrayList)timeCntData[0]; 
                timeData.add(totTime);

                timeData = (ArrayList)timeCntData[1]; 
                timeData.add(vol);
                
                timeData = (ArrayList)timeCntData[2];
                // Average time is total time times 3600 divided by volume. With zero volume the
                // division is skipped, and the result is just total time times 3600.
                if(vol.doubleValue() == 0) {
                    timeData.add(new Double(totTime.doubleValue() * 3600));
                } else {
                    timeData.add(new Double(totTime.doubleValue() * 3600 / vol.doubleValue()));
                }
            }
        }
        } catch(Exception e) {
            // Any failure during the scan, such as a cast of an unexpected column type, surfaces
            // as an unchecked IllegalStateException rather than a RepGenException.
            throw new IllegalStateException("Failed to scan the report results", e);
        }
        
        // For each counter, one bar-chart row per OS entity. The entity's value is placed in
        // exactly one of three slots (below, above, or within the band), and the average is
        // appended.
        ArrayList<Object[]>[] osSummaryChartsData = new ArrayList[m_counters.size()];
        repParameters.put(osSummaryChartsDataParam, osSummaryChartsData);
        
        try {
            osSummaryResultDataSource.reset();
            for(int n = 0; n < m_counters.size(); n++) {
                ArrayList<Object[]> ds = new ArrayList<>();
                osSummaryChartsData[n] = ds;
                // The source is rewound for each counter, because each counter needs a full pass
                // over all OS summary rows.
                osSummaryResultDataSource.reset();
                // For example, avg=50, overload=20 and underload=10 give an upper bound of 60 and
                // a lower bound of 45. A value of 62 then goes to the "above" slot, and 47 goes to
                // "within".
                double expThreshUp = avg[n] * (1 + overload/100);
                double expThreshDown = avg[n] * (1 - underload/100);
             
                while(osSummaryResultDataSource.next()) {
                    Object[] chartDataRow = null;
                    String entRank = "" + osSummaryResultDataSource.getFieldValue(entRankField);
                    
                    double div = ((Double)osSummaryResultDataSource.getFieldValue("div"+(n+1))).doubleValue();
                    double cnt = ((Double)osSummaryResultDataSource.getFieldValue("cnt"+(n+1))).doubleValue();
                    // The accumulated sum is divided by its matching div field to give a
                    // per-entity average. With a zero divisor the sum is kept as is.
                    if(div != 0) {
                        cnt = cnt / div;
                    }
                    // The normalized value is written back into cnt{n+1}. Each pass touches only
                    // its own column, so no value is divided twice, and the sort below ranks
                    // servers by these values.
                    osSummaryResultDataSource.setFieldValue("cnt"+(n+1), new Double(cnt));
                    if(cnt < expThreshDown) {
                        chartDataRow = new Object[]{entRank, new Double(cnt), 
                                                     new Double(0), new Double(0), new Double(avg[n])};
                    } else if(cnt > expThreshUp) {
                        chartDataRow = new Object[]{entRank, new Double(0), 
                                                     new Double(cnt), new Double(0), new Double(avg[n])};
                    } else {
                        chartDataRow = new Object[]{entRank, new Double(0), 
                                                     new Double(0), new Double(cnt), new Double(avg[n])};
                    }
                    
                    ds.add(chartDataRow);
                }
            }
        } catch(Exception e) {e.printStackTrace();}
       
        // numOfServers is the number of OS entities. numOfCntrServers caps the chart slots. For
        // example, 10 servers with topUpSrv=3 and topDownSrv=2 give 5 slots, while 4 servers give
        // 4.
        int numOfServers = currentRankingData.size();
        int numOfCntrServers = Math.min(numOfServers, topDownSrv + topUpSrv); 
                
        repParameters.put(numOfServersParam, new Integer(numOfCntrServers));
        
        // for each counter: ranks of the top loaded servers followed by the least loaded ones
        int[][] rankMap = new int[m_counters.size()][numOfCntrServers];
        // For each counter, the OS summary rows are re-sorted on that counter's normalized value.
        // The first rows fill the top slots and the last rows fill the bottom slots.
        for(int n = 0; n < m_counters.size(); n++) {
            Collections.sort(osSummaryResultDataSource.data, 
                    new SortComparator(osSummaryResultDataSource.getFieldIndx("cnt"+(n+1)), false));
            
            int i=0;
            for(; i < Math.min(numOfCntrServers, topUpSrv); i++) {
                rankMap[n][i] = ((Integer)((Object[])osSummaryResultDataSource.data.get(i))[rankIdx]).intValue();
            }
            // The bottom slots take the last rows, earliest first. With 10 servers, 3 up and 2
            // down, positions 8 and 9 fill slots 3 and 4. With 4 servers, only position 3 is
            // taken, so no server is counted twice. A negative remainder skips the loop.
            for(int j = Math.min(topDownSrv, numOfCntrServers - topUpSrv); j >= 1; j--, i++) {
                rankMap[n][i] = ((Integer)((Object[])osSummaryResultDataSource.data.get(numOfServers-j))[rankIdx]).intValue();
            }
            
            // Slot 0 of each counter's palette colors the average series. The chosen servers
            // follow in slot order.
            Color[] osPallet = new Color[numOfCntrServers+1];
            osPallet[0] = new Color(0x88C4E4); // for average
            overtimePalletArray.add(osPallet);
            
            for(i = 0; i < numOfCntrServers; i++) {
                // currentRankingData is still in ascending rank order here, so rank r is found at
                // index r-1. The record then stores its 1-based slot for counter n. Servers that
                // are not chosen keep null in that slot.
                Object[] ranking = currentRankingData.get(rankMap[n][i] - 1);
                ranking[n+1] = new Integer(i+1);
                osPallet[i+1] = overtimePallet[rankMap[n][i] - 1];
            }
            
            // Each timestamp becomes one chart row: time, average, then the chosen servers' values
            // in slot order. Rows follow HashMap iteration order, which is not tied to timestamp
            // order.
            for(Iterator<Object> time = osTimeDataMap.keySet().iterator(); time.hasNext();) {
                ArrayList timeCntData = (ArrayList)(osTimeDataMap.get(time.next()))[n];
                ArrayList<Object[]> chartData = osOvertimeChartsData[n];
                Object[] row = new Object[numOfCntrServers+2];
                row[0] = timeCntData.get(0);
                row[1] = timeCntData.get(1); // average
                for(i = 0; i < numOfCntrServers; i++) {
                    // Index rank+1 follows the layout of time, average, rank 1, rank 2, and so on,
                    // built during the scan.
                    row[i+2] = timeCntData.get(rankMap[n][i] + 1);
                }
                chartData.add(row);
            }
        }
        
        /*
         * Arrange chart data for apptier overtime - all ranks are displayed at once
         * One passage is sufficient.
         */
        for(Iterator<Object> time = apptierTimeDataMap.keySet().iterator(); time.hasNext();) {
            // The selection made for the first counter decides which servers appear on all three
            // apptier overtime charts.
            Object[] timeCntData = apptierTimeDataMap.get(time.next());
            // Padding every list to numOfServers+1 entries, the timestamp plus one per rank, means
            // a rank with no row at this timestamp reads as zero instead of going out of range.
            while(((ArrayList)timeCntData[0]).size() < numOfServers+1) {
                for(int i = 0; i < 3; i++) {
                    ((ArrayList)timeCntData[i]).add(new Double(0));
                }
            }
            for(int i = 0; i < 3; i++) {
                ArrayList<Object[]> chartData = apptierOvertimeChartsData[i];
                Object[] row = new Object[numOfCntrServers+1];
                
                row[0] = ((ArrayList)timeCntData[i]).get(0);
                for(int j = 0; j < numOfCntrServers; j++) {
                    row[j+1] = ((ArrayList)timeCntData[i]).get(rankMap[0][j]);
                }
                chartData.add(row);
            }
        }
        
        /*
         * Arrange Apptier summary data for charts
         */
        Iterator<String> apptier = apptierSummaryDataMap.keySet().iterator();
            
        // One legend entry and one color per apptier instance, in the map's key order. The data
        // rows carry one value column per instance after the server label.
        String[] legend = new String[apptierSummaryDataMap.size()];
        Color[] pallet = new Color[legend.length];
        ArrayList<Object>[] apptierSummaryData = new ArrayList[3];
        Object[] apptierSummaryChartData = new Object[3];
        apptierSummaryChartData[0] = apptierSummaryData;
        apptierSummaryChartData[1] = legend;
        apptierSummaryChartData[2] = pallet;
        
        repParameters.put(apptierSummaryChartDataParam, apptierSummaryChartData);
        
        // rankMap2 maps a rank minus one to its 1-based slot in the first counter's selection, and
        // to 0 for ranks that are not shown. For example, if rankMap[0] is {7,2}, then
        // rankMap2[6]=1 and rankMap2[1]=2.
        int[] rankMap2 = new int[numOfServers];
        for(int i = 0; i < numOfCntrServers; i++) {
            rankMap2[rankMap[0][i]-1] = i+1;
        }
        
        // Each of the three series gets one row per chosen server, labelled "1" to "N" by slot,
        // with value cells left null until an instance fills them.
        for(int i = 0; i < 3; i++) {
            apptierSummaryData[i] = new ArrayList<>(numOfServers);
            
            for(int j = 0; j < numOfCntrServers; j++) {
                Object[] serverData = new Object[legend.length+1];
                apptierSummaryData[i].add(serverData);
                serverData[0] = ""+(j+1);
                
            }
        }
        
        try {
            for(int i = 1; i <= legend.length; i++) {
                legend[i-1] = apptier.next();
                ReportDataSource appDataSource = apptierSummaryDataMap.get(legend[i-1]);
                
                while(appDataSource.next()) {
                    Object[] row = appDataSource.getRow();
                    
                    // The instance's color is read once, from the parameter named after the first
                    // row's column 0 plus "-color", and parsed as an integer RGB value. A parse
                    // failure drops into the catch below, which prints the error and ends this
                    // pass.
                    if(pallet[i-1] == null) {
                        int rgb = Integer.parseInt(getParameterValue((String)row[0]+"-color")); 
                        pallet[i-1] = new Color(rgb);
                    }
                    int rank = (Integer)row[rankIdx];
                    if(rankMap2[rank-1] == 0) { 
                        // this rank should be ignored
                        continue;
                    }
                    // The row object for the server's slot is fetched from each series list in
                    // turn, and the instance's value is stored in column i.
                    Object[] serverData = (Object[])apptierSummaryData[0].get(rankMap2[rank-1]-1);
                    Double totTime = (Double)row[counterIdx];
                    Double volume = (Double)row[counterIdx + 1];
                    serverData[i] = totTime;
                    
                    serverData = (Object[])apptierSummaryData[1].get(rankMap2[rank-1]-1);
                    serverData[i] = volume;

                    serverData = (Object[])apptierSummaryData[2].get(rankMap2[rank-1]-1);
                    // Average time is computed as in the scan: total times 3600 divided by volume,
                    // or total times 3600 when volume is zero.
                    if(volume.doubleValue() == 0) {
                        serverData[i] = new Double(totTime.doubleValue() * 3600);
                    } else {
                        serverData[i] = new Double(totTime.doubleValue() * 3600 / volume.doubleValue());
                    }
                }
            }
        } catch(Exception e) {e.printStackTrace();}
        /*
         * End of charts data arrangement
         */
        for(int n = 0; n <= m_counters.size(); n++) {
            // Pass 0 fills the all-servers table with every OS entity. Passes 1..C fill the
            // matching per-counter source with only the chosen servers.
            int size = (n == 0 ? numOfServers : numOfCntrServers);
            ReportDataSource currentRankingDataSource = (n == 0 ? rankingDataSourceAll :
                rankingDataSourceArray.get(m_counters.size()+n-1));
            // Sorting on column n orders records by rank for pass 0 and by the counter's slot
            // number for the later passes. The first size records are then read.
            Collections.sort(currentRankingData, new SortComparator(n));
	        Object[] rankingRow = null;
	
	        // Up to 6 entries go in one column. More entries use three columns of ceil(size/3)
	        // rows. For example, size 7 gives 3 rows, with the last row holding only column 0.
	        int inLastRow = size % 3,
	            numOfRows = (size <= 6 ? size : size/3 + (inLastRow == 0 ? 0 : 1)),
	            numOfCol = (size <= 6 ? 1 : 3);
	
	        for(int i=0; i<numOfRows; i++) {
	            rankingRow = new Object[rankingDataSourceFields.length];
	            currentRankingDataSource.insert(rankingRow);
	
	            for(int c=0; c<numOfCol; c++) {
	                // On the last row, cells beyond the remainder are left empty when size isn't a
	                // multiple of 3.
	                if(c==0 || inLastRow==0 || i!=numOfRows-1 || c<inLastRow) {
	                    // Entries fill column by column. With size 7, column 0 gets entries 0-2
	                    // and column 1 gets 3-4. Column 2 subtracts one to get 5-6, because its
	                    // column above was one row shorter.
	                    int e = (c*numOfRows) + i - (c==2 && inLastRow==1 ? 1 : 0);
	                    Object[] entityRank = currentRankingData.get(e);
	                    
	                    // Each cell pair holds the rank or slot value as a string, followed by the
	                    // entity name from the record's last element.
	                    rankingRow[c*2] = ""+entityRank[n];
	                    rankingRow[c*2+1] = entityRank[entityRank.length-1];
	                }
	            }
	        }
        }
	}
	
	/**
	 * Only the OS overtime chart array reference is cleared here before the base cleanup runs.
	 */
	protected void releaseResources() {
	    osOvertimeChartsData = null;
	    super.releaseResources();
	}
	
	/**
	 * The name of the report design that the base class loads for this report.
	 */
	protected String getDesignName() {
		return "ApptierLoadBalance";
	}
}
