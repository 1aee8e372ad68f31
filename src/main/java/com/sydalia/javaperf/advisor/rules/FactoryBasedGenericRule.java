/*
 * Evaluates one advisor rule against performance statistics gathered by a named data factory and
 * records the outcome on an AdvisorDisplay20 as message tokens plus chart series. match reads its
 * settings from the inherited criteriaMap and fetches the factory's data map for the current
 * slices. It then copies the requested chart series into the display's chartMap and runs at most
 * one analysis, chosen by which criteria keys are present: percent of elapsed time, trend slope
 * above or below a limit, or a summary value, optionally as a percentage of a capacity statistic.
 * Summary and capacity checks are handed to helper methods that share the same factory map and
 * display, and generateAnalyzeCapacityMessage supplies the wording for capacity results. Outcomes
 * show up as the boolean return, increments of ad.item_count, and ad.type set to "blue" for
 * missing data or errors.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.AdvisorCache;
import com.sydalia.javaperf.advisor.AdvisorDisplay20;
import com.sydalia.javaperf.advisor.TimeFrameAdvisor;
import com.sydalia.javaperf.advisor.TimeFrameDatabase;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.math.MathUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Rule whose thresholds and statistic names come from the inherited criteriaMap, where each entry
 * is a List whose first String element is the setting (see getRuleDataValue). Data lives in a
 * factory HashMap whose keys join the prefix constants below directly to a statistic name:
 * SUMMARY: plus the name holds its summary value, UNIT: plus the name its unit text, and
 * LOCALIZED: plus the name its display name.
 */
public class FactoryBasedGenericRule extends GenericRule implements Serializable {

    private final static Trace trace = Trace.getInstance(FactoryBasedGenericRule.class);

    /**
     * Prefixes prepended with no separator to a statistic name to form factory-map keys, so a
     * statistic called Heap has its summary under SUMMARY:Heap and its unit under UNIT:Heap.
     * Inside per-instance maps, keys starting with these prefixes are treated as attributes and
     * skipped when charting or evaluating instances.
     */
    public final static String STATISTIC_SUMMARY_NAME           = "SUMMARY:";
    public final static String STATISTIC_UNIT_NAME              = "UNIT:";
    public final static String STATISTIC_LOCALIZEDUNIT_NAME     = "LOCALIZEDUNIT:";
    public final static String STATISTIC_LOCALIZED_NAME         = "LOCALIZED:";
    /**
     * Used two ways: as the factory-map key for the localized trend chart title, falling back to
     * the text TREND itself, and, joined directly to a statistic name, as the key under which
     * match stores a computed trend line.
     */
    public final static String STATISTIC_TREND_NAME             = "TREND";
    public final static String VENDOR_NAME                      = "VENDOR";
    /**
     * Joined to SUMMARY:, these name the start and end summary values read by getElapsedTime.
     * STATISTIC_END_TIME_NAME alone is also the key of the time series used as x values for trend
     * lines.
     */
    public final static String STATISTIC_START_TIME_NAME        = "start_time";
    public final static String STATISTIC_END_TIME_NAME          = "end_time";
    public final static String MAPPED_STATISTIC_METRIC_NAME     = "metric_series_name";
    public final static String MAPPED_STATISTIC_METRIC_VALUE    = "metric_value";

	/**
	 * Criteria keys read through getRuleDataValue. The factory name is required, and at least one
	 * of the statistic name and the capacity statistic name must be set, or match throws and
	 * reports the exception.
	 */
	public final static String DATA_FACTORY_NAME				= "DATA_FACTORY_NAME";
	public final static String STATISTIC_NAME					= "STATISTIC_NAME";
	public final static String STATISTIC_CAPACITY_NAME			= "STATISTIC_CAPACITY_NAME";
    /**
     * Unlike the other settings, the whole List stored under this key is used: every element is a
     * statistic name whose data is copied into the chart map. match throws if the key is absent or
     * maps to null.
     */
    public final static String CHART_STATISTIC_NAME             = "CHART_STATISTIC_NAME";
	
	/**
	 * Analysis selectors. match checks whether each key is present in criteriaMap to pick the
	 * analysis. For every key except the slope-interval flag, it parses the first value as the
	 * threshold double.
	 */
	public final static String ANALYSIS_SUMMARY_GREATER_THAN	= "ANALYSIS_SUMMARY_GREATER_THAN";
	public final static String ANALYSIS_SUMMARY_LESS_THAN		= "ANALYSIS_SUMMARY_LESS_THAN";
	public final static String ANALYSIS_TREND_SLOPE_GREATER_THAN= "ANALYSIS_TREND_SLOPE_GREATER_THAN";
	public final static String ANALYSIS_TREND_SLOPE_LESS_THAN   = "ANALYSIS_TREND_SLOPE_LESS_THAN";
    /**
     * Only the presence of this key is read; the resulting boolean is passed to
     * MathUtils.getLineSlope in both slope analyses.
     */
    public final static String ANALYSIS_COMPUTE_SLOPE_USING_NUM_AGG_INTERVALS = "ANALYSIS_TREND_COMPUTE_SLOPE_USING_NUM_AGG_INTERVALS";
    public final static String ANALYSIS_DATA_UNITS_CONVERSION_MULTIPLIER = "ANALYSIS_TREND_DATA_UNITS_CONVERSION_MULTIPLIER";
    public final static String ANALYSIS_SUMMARY_PCT_GREATER_THAN_ELAPSED_TIME = "ANALYSIS_SUMMARY_PCT_GREATER_THAN_ELAPSED_TIME";

    /**
     * Returns true only when an analysis finds a problem, and in that case ad.item_count is above
     * zero. Returns false in these cases: a passing check, missing data, no factory map, no
     * analysis key present, or any exception. Exceptions are caught at the end and turned into an
     * error message with type blue.
     */
    @Override
	public boolean match( AdvisorDisplay20 ad ){
		
		// A null display is logged and rejected before anything else, since every later path
		// writes to it.
		if ( ad == null ){
			trace.log(TraceLevel.WARNING,"FactoryBasedGenericRule AdvisorDisplay20 == null");
			return false;
		}

		// Starts a fresh token list for this evaluation. Messages are built by appending keys such
		// as app_summary_ ones and literal values in reading order, with the SEVERITY_ markers and
		// CR tokens mixed in. chartMap is not reset here, so series already held by the display
		// stay in it.
		ad.searchitems = new ArrayList();
	
		try {

	        // Formatter for numbers shown in messages: at most two decimals and no grouping, so
	        // 1234.567 becomes 1234.57 in an English locale. It follows the default locale's
	        // decimal symbol.
	        NumberFormat nf = NumberFormat.getInstance();
	        nf.setMaximumFractionDigits(2); // 0.23
	        nf.setGroupingUsed(false);      // no 1,000

			trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule EVALUATING " + getCategory());

			// Each lookup returns the first element of the criteria list, or null when the key is
			// absent. All three are read before validation so the exception text can show which
			// were null.
			String factoryName						= getRuleDataValue(DATA_FACTORY_NAME);
			String statisticsName					= getRuleDataValue(STATISTIC_NAME);
			String statisticCapacityName			= getRuleDataValue(STATISTIC_CAPACITY_NAME);

			// The factory name is mandatory. A rule may give only the statistic name or only the
			// capacity name, but not neither. The thrown exception is caught at the end of the
			// method and becomes an error message.
			if ( factoryName == null || ( statisticsName == null && statisticCapacityName == null ) ){
				throw new Exception( "Unexpected required "+DATA_FACTORY_NAME+" (" + factoryName + ") or "+STATISTIC_NAME+" (" + statisticsName + 
											") or "+STATISTIC_CAPACITY_NAME+" (" + statisticCapacityName + ") are null");
			}
			
			// A missing factory map is not treated as an exception: the display is marked blue and
			// the rule does not match, with no message tokens added.
			HashMap factoryMap = getFactoryDataMap(factoryName); 
			if ( factoryMap == null ){
				trace.log(TraceLevel.DEBUG,"Unexpected required null==getFactoryDataMap for DATA_FACTORY_NAME="+factoryName);
				ad.type= "blue";
				return false;
			}

			// Thresholds start at 0 and are overwritten only by keys that are present.
			// analyzeRuleValue serves the summary and elapsed-time analyses; analyzeRuleSlopeValue
			// serves the two slope analyses.
			double  	analyzeRuleValue						= 0;
			double  	analyzeRuleSlopeValue					= 0;
			int     	analyzeCount                            = 0;

            // Summary keys are read in the order greater-than, less-than, percent-of-elapsed-time,
            // and each present one overwrites analyzeRuleValue. With several present, the last one
            // in this order supplies the threshold. The two slope keys likewise share
            // analyzeRuleSlopeValue, with less-than read last. A non-numeric value makes
            // getRuleDataDoubleValue throw.
            boolean hasAnalysisSumGT                            = false;
            hasAnalysisSumGT									= criteriaMap.containsKey(ANALYSIS_SUMMARY_GREATER_THAN);
            if ( hasAnalysisSumGT ) {
                analyzeRuleValue  = getRuleDataDoubleValue(ANALYSIS_SUMMARY_GREATER_THAN);
                analyzeCount++;
                trace.log(TraceLevel.DIAGNOSTIC,"FactoryBasedGenericRule analyze=" + ANALYSIS_SUMMARY_GREATER_THAN);
            }
            boolean hasAnalysisSumLT                            = criteriaMap.containsKey(ANALYSIS_SUMMARY_LESS_THAN);
            if ( hasAnalysisSumLT ) {
                analyzeRuleValue = getRuleDataDoubleValue(ANALYSIS_SUMMARY_LESS_THAN);
                analyzeCount++;
                trace.log(TraceLevel.DIAGNOSTIC,"FactoryBasedGenericRule analyzer=" + ANALYSIS_SUMMARY_LESS_THAN);
            }
            boolean hasAnalysisTrendSlopeGT                     = criteriaMap.containsKey(ANALYSIS_TREND_SLOPE_GREATER_THAN);
            if ( hasAnalysisTrendSlopeGT ) {
                analyzeRuleSlopeValue = getRuleDataDoubleValue(ANALYSIS_TREND_SLOPE_GREATER_THAN);
                analyzeCount++;
                trace.log(TraceLevel.DIAGNOSTIC,"FactoryBasedGenericRule analyzer=" + ANALYSIS_TREND_SLOPE_GREATER_THAN);
            }
            boolean hasAnalysisTrendSlopeLT                     = criteriaMap.containsKey(ANALYSIS_TREND_SLOPE_LESS_THAN);
            if ( hasAnalysisTrendSlopeLT ) {
                analyzeRuleSlopeValue = getRuleDataDoubleValue(ANALYSIS_TREND_SLOPE_LESS_THAN);
                analyzeCount++;
                trace.log(TraceLevel.DIAGNOSTIC,"FactoryBasedGenericRule analyzer=" + ANALYSIS_TREND_SLOPE_LESS_THAN);
            }
            // Shares analyzeRuleValue with the summary keys. Because the elapsed-time analysis is
            // chosen first below, its presence takes precedence over the slope and summary
            // comparisons.
            boolean hasAnalysisSumGTPctElapsedTime              = criteriaMap.containsKey(ANALYSIS_SUMMARY_PCT_GREATER_THAN_ELAPSED_TIME);
            if ( hasAnalysisSumGTPctElapsedTime ) {
                analyzeRuleValue = getRuleDataDoubleValue(ANALYSIS_SUMMARY_PCT_GREATER_THAN_ELAPSED_TIME);
                analyzeCount++;
                trace.log(TraceLevel.DIAGNOSTIC,"FactoryBasedGenericRule analyzer=" + ANALYSIS_SUMMARY_PCT_GREATER_THAN_ELAPSED_TIME);
            }
            // Presence-only flag passed to MathUtils.getLineSlope; no value is parsed for it.
            boolean useAnalysisComputeSlopeUsingNumAggIntervals = criteriaMap.containsKey(ANALYSIS_COMPUTE_SLOPE_USING_NUM_AGG_INTERVALS);
            if( useAnalysisComputeSlopeUsingNumAggIntervals ) {
                trace.log(TraceLevel.DIAGNOSTIC, "FactoryBasedGenericRule ANALYSIS_COMPUTE_SLOPE_USING_NUM_AGG_INTERVALS=true");
            }

            // The chart list is required for every analysis: without it match throws here, before
            // any analysis runs, and the catch block reports the message.
            boolean hasChartStatisticName                       = criteriaMap.containsKey(CHART_STATISTIC_NAME);
            List chartStatistics                                = hasChartStatisticName ? (List)criteriaMap.get(CHART_STATISTIC_NAME) : null;
            if ( !hasChartStatisticName || chartStatistics == null ) {
                throw new Exception( "Unexpected ststistic count, required "+CHART_STATISTIC_NAME+" items were not found");
            }

            //
            // Map the statistics for the chart and aggregate the statistic maps.
            //
            List analyzeDataList        = null; // List <Double>   2-dimension list of data points
            HashMap analyzeDataMap      = null; // HashMap <String,List <Double>>   2-dimension list of data points by instance name

            trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule chartMap size=" + chartStatistics.size());
            // Copies each listed statistic's data into ad.chartMap under its display name. For
            // example, chart statistic Heap with LOCALIZED:Heap set to Heap Size and a
            // per-instance map holding serverA produces the key Heap Size:serverA, plus UNIT:Heap
            // and UNIT:Heap Size both holding the unit.
            Iterator iter = chartStatistics.iterator();

            while ( iter.hasNext() ) {
                String chartStatistic = (String) iter.next();

                // The display name defaults to the raw statistic name when the factory has no
                // LOCALIZED: entry for it.
                String localizedChartStatistic = (String) factoryMap.get(STATISTIC_LOCALIZED_NAME+chartStatistic);
                if ( localizedChartStatistic == null ) {
                    localizedChartStatistic = chartStatistic;
                }

                // A chart statistic's value is either an ArrayList of points (one series) or a
                // HashMap from instance name to point list (one series per instance). Any other
                // type adds no series but still records the unit below.
                Object analyzeData      = factoryMap.get(chartStatistic);

                // Missing data adds a blue no-chart-data message and moves to the next statistic
                // with continue, so no unit entries are written for it. Later statistics are still
                // processed.
                if(analyzeData == null) {
                    trace.log(TraceLevel.DEBUG,"WARNING: Unexpected factoryMap.get(chartStatistic)==null, " +
                                               "cannot find data for CHART_STATISTIC_NAME="+chartStatistic);
                    ad.searchitems.add("SEVERITY_BLUE");
                    ad.searchitems.add(localizedChartStatistic);
                    ad.searchitems.add("app_summary_no_chart_data");
                    ad.searchitems.add("CR");
                    ad.type= "blue";
                    continue;
                } else if(analyzeData instanceof ArrayList) {
                    analyzeDataList  =  (List)analyzeData;         // List <Double>   2-dimension list of data points

                    // A single series is keyed by the localized name alone.
                    ad.chartMap.put(localizedChartStatistic,analyzeDataList);
                    trace.log(TraceLevel.DIAGNOSTIC,"FactoryBasedGenericRule chartMap key=" + chartStatistic + " list size=" + analyzeDataList.size());
                } else if(analyzeData instanceof HashMap) {
                    analyzeDataMap  =  (HashMap)analyzeData;    // HashMap <String,List <Double>>   2-dimension list of data points by instance name

                    //
                    // Check for no data messages
                    //
                    if( analyzeDataMap.size()==0 ) {
                        // An empty instance map gets the same blue no-data message as missing
                        // data. Unlike the null case, the loop goes on to record the unit for this
                        // statistic.
                        trace.log(TraceLevel.DEBUG,"WARNING: Unexpected analyzeDataMap.size() == 0," +
                                                    								" cannot find data for CHART_STATISTIC_NAME="+chartStatistic);
                        ad.searchitems.add("SEVERITY_BLUE");
                        ad.searchitems.add(localizedChartStatistic);
                        ad.searchitems.add("app_summary_no_chart_data");
                        ad.searchitems.add("CR");
                        ad.type= "blue";
                    }

                    Iterator statIter = analyzeDataMap.keySet().iterator();
                    while( statIter.hasNext() ) {
                        String instance = (String) statIter.next();
                        // Instance keys carrying the SUMMARY:, UNIT: or LOCALIZED: prefix hold
                        // attributes rather than point lists, so they are left out of the chart.
                        if( instance.startsWith(FactoryBasedGenericRule.STATISTIC_SUMMARY_NAME) || 
                                    instance.startsWith(FactoryBasedGenericRule.STATISTIC_UNIT_NAME) || 
                                    instance.startsWith(FactoryBasedGenericRule.STATISTIC_LOCALIZED_NAME)) {
                            // Ignore summary names in the data HashMap, there is no need to include in a summary chart
                        } else {
                            analyzeDataList         = (List)analyzeDataMap.get(instance);    // List <Double>   2-dimension list of data points

                            // Per-instance series are keyed by the localized name, a colon and the
                            // instance name, for example Heap Size:serverA, so the instances of
                            // one statistic get distinct keys.
                            ad.chartMap.put(localizedChartStatistic+":"+instance,analyzeDataList);
                            trace.log(TraceLevel.DIAGNOSTIC, "FactoryBasedGenericRule chartMap key=" + chartStatistic +
                                      " localized="+localizedChartStatistic+" instance="+instance+" list size=" + analyzeDataList.size());

                        }

                    }
                }

                // Get the unit for the specific instance data
                String analyzeDataUnit  = (String) factoryMap.get( STATISTIC_UNIT_NAME+chartStatistic);
                // The unit is stored under both the raw and the localized name, so it can be
                // looked up either way. It is null when the factory has no UNIT: entry for the
                // statistic.
                ad.chartMap.put(STATISTIC_UNIT_NAME+chartStatistic,analyzeDataUnit);
                ad.chartMap.put(STATISTIC_UNIT_NAME+localizedChartStatistic,analyzeDataUnit);

                trace.log(TraceLevel.DIAGNOSTIC,"FactoryBasedGenericRule chartMap key=" + chartStatistic + "  localizedKey=" + localizedChartStatistic+" unit="+analyzeDataUnit);
            }

			// START add localized statistic name

			String localizedStatisticsName = (String) factoryMap.get( STATISTIC_LOCALIZED_NAME+statisticsName);
			// Statistic and capacity display names fall back to the raw names. If a raw name is
			// null, string concatenation looks up the key LOCALIZED:null, and the fallback leaves
			// the display name null.
			if ( localizedStatisticsName == null ) {
				localizedStatisticsName = statisticsName;
			}

			String localizedStatisticCapacityName = (String) factoryMap.get( STATISTIC_LOCALIZED_NAME+statisticCapacityName);
			if ( localizedStatisticCapacityName == null ) {
				localizedStatisticCapacityName = statisticCapacityName;
			}

			// Title prefix for trend-line chart keys. When the factory gives none, the literal
			// TREND is used.
			String localizedTrendChartName = (String) factoryMap.get( STATISTIC_TREND_NAME);
			if ( localizedTrendChartName == null ) {
                trace.log(TraceLevel.DIAGNOSTIC,"WARNING factoryMap.get(STATISTIC_TREND_NAME) == null");
				localizedTrendChartName = STATISTIC_TREND_NAME;
			}


            // END add localized statistic name

            // analysis for Percent of Elapsed Time for a statistic
            if( hasAnalysisSumGTPctElapsedTime ) {

                // Percent-of-elapsed-time analysis, chosen first whenever its key is present. The
                // summary value is cast to Double. If it is absent, the unboxing on the next line
                // throws and the catch block reports the exception.
                Double analyzeDataValue = (Double) factoryMap.get(STATISTIC_SUMMARY_NAME + statisticsName);
                double analyzeDataConvertedValue = analyzeDataValue.doubleValue();
                String analyzeDataUnit  =  (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName);
                // Values whose unit is exactly Milliseconds are divided by 1000 to express them in
                // seconds, like the elapsed time. Any other unit is used unchanged.
                if("Milliseconds".equals(analyzeDataUnit)) {
                    analyzeDataConvertedValue = analyzeDataValue / 1000;
                }
                // Worked example: a summary of 4500 Milliseconds becomes 4.5 s, and with 60 s
                // elapsed that is 4.5/60*100 = 7.5 %. This matches a threshold of 5 but not one of
                // 10. An elapsed time of zero or less leaves the percentage at 0.
                long elapsedTime = getElapsedTime(factoryMap);
                double pctElapsedTime = 0.0;
                if(elapsedTime > 0) {
                    pctElapsedTime = (analyzeDataConvertedValue/elapsedTime)*100;
                }
                trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule " +STATISTIC_SUMMARY_NAME+statisticsName + " evaluate "+ANALYSIS_SUMMARY_PCT_GREATER_THAN_ELAPSED_TIME
                                                        +" ruleValue="+analyzeRuleValue + " dataValue="+analyzeDataConvertedValue + " secs elapsedTime="+elapsedTime+ " secs pctElapsedTime="+pctElapsedTime +" %");

                // Only a strictly greater percentage matches; an equal one does not. Both outcomes
                // emit the same two sentences (percentage against threshold, then elapsed time and
                // statistic value), differing only in lead-in and negated keys. The threshold and
                // seconds are concatenated unformatted, so a threshold of 5 prints as 5.0.
                if(pctElapsedTime > analyzeRuleValue) {
                    trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH " + ANALYSIS_SUMMARY_PCT_GREATER_THAN_ELAPSED_TIME);

                    ad.searchitems.add("app_summary_signficant_perf_contrib_the");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_pct_elapsed_time");
                    ad.searchitems.add("" + nf.format(pctElapsedTime));
                    ad.searchitems.add("app_summary_pct_greater_than_recommended");
                    ad.searchitems.add("" + analyzeRuleValue);
                    ad.searchitems.add("app_summary_pct_period");

                    ad.searchitems.add("app_summary_the_elapsed_time");
                    ad.searchitems.add("" + elapsedTime);
                    ad.searchitems.add("app_summary_seconds_and_the");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_is");
                    ad.searchitems.add("" + analyzeDataConvertedValue);
                    ad.searchitems.add("app_summary_seconds_period");

                    // A match counts one item for the display and ends the evaluation, so no other
                    // analysis runs.
                    ad.item_count++;
                    return true;
                } else {
                    // The non-match branch adds the evaluated-but-not-greater wording and returns
                    // false without touching item_count.
                    ad.searchitems.add("app_summary_evaluated");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_pct_elapsed_time_value_of");
                    ad.searchitems.add("" + nf.format(pctElapsedTime));
                    ad.searchitems.add("app_summary_pct_not_greater_than_recommended");
                    ad.searchitems.add("" + analyzeRuleValue);
                    ad.searchitems.add("app_summary_pct_period");

                    ad.searchitems.add("app_summary_the_elapsed_time");
                    ad.searchitems.add("" + elapsedTime);
                    ad.searchitems.add("app_summary_seconds_and_the");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_is");
                    ad.searchitems.add("" + analyzeDataConvertedValue);
                    ad.searchitems.add("app_summary_seconds_period");

                    return false;
                }

                //
                // Analyze slope values...
                //
            } else if(hasAnalysisTrendSlopeGT) {
                nf.setMaximumFractionDigits(4);

                // Slope-above-limit analysis. The y values are the statistic's own list, keyed by
                // the bare name rather than SUMMARY:, and the x values are the list stored under
                // end_time. Both go to MathUtils.getTrendLineData, and a null result means no
                // trend was produced.
                analyzeDataList = (List)factoryMap.get(statisticsName); // List <Number>
                List analyzeTimeList = (List) factoryMap.get(STATISTIC_END_TIME_NAME); // List <Number>   2-dimension list of data points

                //
                // Analyze data for positive slope trends
                //
                printListValues("FactoryBasedGenericRule "+ANALYSIS_TREND_SLOPE_GREATER_THAN+" for "+statisticsName+" Y DATA VALUES", analyzeDataList);

                // Get the trend line
                List trendLine = MathUtils.getTrendLineData(analyzeTimeList, analyzeDataList);

                // Without a trend line, the rule reports that it evaluated the statistic but could
                // not compute a trend, marks the display blue and does not match.
                if( trendLine == null ) {
                    ad.searchitems.add("app_summary_evaluated");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_trend_not_computed");
                    ad.type= "blue";

                    return false;
                }

                // Save the trend line for a chart
                ad.chartMap.put(localizedTrendChartName+" "+localizedStatisticsName,trendLine);
                // The trend series is charted under the trend title, a space and the localized
                // name (for example TREND Heap Size). Its unit is stored under UNIT: plus that
                // same key, so the trend can be labelled like the raw series.
                String analyzeDataUnit  =  (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName);	// UNIT:Number of Nodes
                ad.chartMap.put(STATISTIC_UNIT_NAME+localizedTrendChartName+" "+localizedStatisticsName,analyzeDataUnit);
                // The trend line is also written into the factory map under TREND joined directly
                // to the raw statistic name.
                factoryMap.put(STATISTIC_TREND_NAME+statisticsName, trendLine);	// for example TRENDNumber of Node Failures

                printListValues("FactoryBasedGenericRule "+ANALYSIS_TREND_SLOPE_GREATER_THAN+" for "+statisticsName+" TREND VALUES", trendLine);

                // Get the slope value
                double trendLineSlope = MathUtils.getLineSlope( analyzeTimeList, trendLine, true, useAnalysisComputeSlopeUsingNumAggIntervals );

                trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule " +statisticsName + " evaluate "+ANALYSIS_TREND_SLOPE_GREATER_THAN
                                +" ruleValue="+analyzeRuleSlopeValue + " slope="+trendLineSlope);

                // Set the value for analysis percentage
                ad.item_pct = trendLineSlope;

                // The computed slope has already been kept in ad.item_pct, whatever the outcome.
                // Only a slope strictly above the limit matches: a slope of 0.02 against a limit
                // of 0.01 matches, while 0.01 does not.
                if(trendLineSlope > analyzeRuleSlopeValue) {
                    trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH " + ANALYSIS_TREND_SLOPE_GREATER_THAN);

                    ad.searchitems.add("app_summary_signficant_perf_contrib_the");
                    ad.searchitems.add( localizedStatisticsName );
                    ad.searchitems.add("app_summary_trend_increases_more_than_recommended");
                    ad.item_count++;

                    return true;
                } else {
                    // The non-match branch reports that the trend does not rise more than
                    // recommended and returns false without counting an item.
                    ad.searchitems.add("app_summary_evaluated");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_trend_does_not_increase_more_than_recommended");

                    return false;
                }
            } else if(hasAnalysisTrendSlopeLT) {
                nf.setMaximumFractionDigits(4);

                // Slope-below-limit analysis. It uses the same trend and charting steps as the
                // greater-than case, except that a null trend line returns without marking the
                // display blue.
                analyzeDataList = (List)factoryMap.get(statisticsName); // List <Number>
                List analyzeTimeList = (List)factoryMap.get(STATISTIC_END_TIME_NAME); // List <Number>   2-dimension list of data points

                //
                // Analyze data for negative slope trends
                //
                printListValues("FactoryBasedGenericRule "+ANALYSIS_TREND_SLOPE_LESS_THAN+" for "+statisticsName+" Y DATA VALUES", analyzeDataList);

                // Get the trend line
                List trendLine = MathUtils.getTrendLineData(analyzeTimeList, analyzeDataList);

                if( trendLine == null ) {
                    ad.searchitems.add("app_summary_evaluated");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_trend_not_computed");

                    return false;
                }

                // Save the trend line for a chart
                ad.chartMap.put(localizedTrendChartName+" "+localizedStatisticsName,trendLine);
                String analyzeDataUnit  =  (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName);	// UNIT:Number of Nodes
                ad.chartMap.put(STATISTIC_UNIT_NAME+localizedTrendChartName+" "+localizedStatisticsName,analyzeDataUnit);
                factoryMap.put(STATISTIC_TREND_NAME+statisticsName, trendLine);	// for example TRENDNumber of Node Failures

                printListValues("FactoryBasedGenericRule "+ANALYSIS_TREND_SLOPE_LESS_THAN+" for "+statisticsName+" TREND VALUES", trendLine);

                // Get the slope value
                double trendLineSlope = MathUtils.getLineSlope( analyzeTimeList, trendLine, true, useAnalysisComputeSlopeUsingNumAggIntervals );

                trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule " +statisticsName + " evaluate "+ANALYSIS_TREND_SLOPE_LESS_THAN
                                                    +" ruleValue="+analyzeRuleSlopeValue + " slope="+trendLineSlope);

                // Set the value for analysis percentage
                ad.item_pct = trendLineSlope;

                // A slope strictly below the limit is the first condition; a slope of -0.5 against
                // a limit of 0 passes it. If the rule also has a summary-less-than threshold and a
                // capacity statistic, the decision is then made on how close the trend's last
                // point is to capacity. Otherwise the slope alone matches.
                if(trendLineSlope < analyzeRuleSlopeValue) {

                    if ( hasAnalysisSumLT && statisticCapacityName != null ) {

                        // Determine if last value of the trendline is near capacity
                        Double capacityValue    = (Double) factoryMap.get(STATISTIC_SUMMARY_NAME+statisticCapacityName);
                        // The last trend point is taken as the latest value. The index and cast
                        // need a non-empty list of Double values; otherwise the exception goes to
                        // the catch block.
                        Double lastTrendValue   = (Double)trendLine.get(trendLine.size()-1);

                        trace.log(TraceLevel.DEBUG,"TREND CAPACITY ANALYSIS statisticCapacityName="+statisticCapacityName+" capacityValue="+capacityValue+" lastTrendValue="+lastTrendValue+" analyzeRuleValue="+analyzeRuleValue);

                        // A missing or zero capacity cannot serve as a divisor, so the rule
                        // reports a zero capacity in blue and does not match.
                        if ( capacityValue == null || capacityValue.doubleValue() == 0 ) {
                            trace.log(TraceLevel.DEBUG,"TREND CAPACITY ANALYSIS capacityValue == null ("+(capacityValue == null)+")" + " || capacityValue.doubleValue() == 0.0" );
                            ad.searchitems.add("SEVERITY_BLUE");
                            ad.searchitems.add(localizedStatisticCapacityName);
                            ad.searchitems.add("app_summary_capacity_is_zero");
                            ad.searchitems.add("CR");
                            ad.type= "blue";

                            return false;
                        }

                        // Worked example: a last trend value of 45 and a capacity of 300 give
                        // 45/300*100 = 15 %. With a threshold of 20 this is below it and matches;
                        // with a threshold of 15 it does not, since the comparison is strict.
                        double capacityOfTrendPct = (lastTrendValue / capacityValue)*100;

                        trace.log(TraceLevel.DEBUG,"TREND NEARING CAPACITY ANALYSIS capacityOfTrend="+capacityOfTrendPct +" analyzeRuleValue="+analyzeRuleValue);

                        if ( capacityOfTrendPct < analyzeRuleValue ) {
                            trace.log(TraceLevel.DEBUG,"MATCH TREND NEARING CAPACITY ANALYSIS capacityOfTrendPct < analyzeRuleValue");

                            ad.searchitems.add("app_summary_signficant_perf_contrib_the");
                            ad.searchitems.add( localizedStatisticsName );
                            ad.searchitems.add("app_summary_trend_less_than_recommended");

                            // Adds the shared capacity sentence after the lead-in. The arguments
                            // true, true mean a less-than comparison that found a problem.
                            generateAnalyzeCapacityMessage( ad, true, true, localizedStatisticsName, localizedStatisticCapacityName, capacityOfTrendPct, analyzeRuleValue );

                            ad.item_count++;
                            return true;
                        } else {
                            // When the trend percentage is at or above the threshold, the rule
                            // does not match. It still emits the same lead-in key, followed by the
                            // negated capacity sentence.
                            trace.log(TraceLevel.DEBUG,"DID NOT MATCH TREND NEARING CAPACITY ANALYSIS capacityOfTrendPct !< analyzeRuleValue");

                            ad.searchitems.add("app_summary_evaluated");
                            ad.searchitems.add( localizedStatisticsName );
                            ad.searchitems.add("app_summary_trend_less_than_recommended");

                            generateAnalyzeCapacityMessage( ad, true, false, localizedStatisticsName, localizedStatisticCapacityName, capacityOfTrendPct, analyzeRuleValue );

                            return false;

                        }
                    }

                    // Reached when the slope is below the limit and no capacity check applies.
                    trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH " + ANALYSIS_TREND_SLOPE_LESS_THAN);

                    ad.searchitems.add("app_summary_signficant_perf_contrib_the");
                    ad.searchitems.add( localizedStatisticsName );
                    ad.searchitems.add("app_summary_trend_less_than_recommended");
                    ad.item_count++;

                    return true;
                } else {
                    ad.searchitems.add("app_summary_evaluated");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_trend_is_not_less_than_recommended");

                    return false;
                }

                //
                // Analyze...
                //
			} else if( hasAnalysisSumGT && statisticCapacityName == null ) {
                // Summary analyses, used only when neither the elapsed-time key nor a slope key is
                // present. Greater-than is tested before less-than, so with both keys the
                // greater-than comparison runs, using the threshold read last above. A set
                // capacity name selects the percentage-of-capacity comparison; the boolean
                // argument is true for less-than.
                return evaluateAnalyzeSummaryValue(factoryMap, ad, false, analyzeRuleValue, statisticsName);
            } else if(hasAnalysisSumGT && statisticCapacityName != null) {
                return evaluateAnalyzeSummaryForCapacity(factoryMap, ad, false, analyzeRuleValue, statisticsName, statisticCapacityName);
            } else if(hasAnalysisSumLT && statisticCapacityName == null) {
                return evaluateAnalyzeSummaryValue(factoryMap, ad, true, analyzeRuleValue, statisticsName);
            } else if(hasAnalysisSumLT && statisticCapacityName != null) {
                return evaluateAnalyzeSummaryForCapacity(factoryMap, ad, true, analyzeRuleValue, statisticsName, statisticCapacityName);
            }

		} catch ( Exception e ) {
			// Any exception from the steps above, including those thrown for missing settings, is
			// logged with its stack trace. It is shown as an unexpected-exception message whose
			// second token is the exception message with a leading space, and the display turns
			// blue.
			trace.log(TraceLevel.WARNING,"FactoryBasedGenericRule exception: " + e.getMessage() , e);
			e.printStackTrace();
			ad.searchitems.add("app_summary_unexpected_rule_exception");
			ad.searchitems.add(" " + e.getMessage());
			ad.type= "blue";
		}
		
        // Also reached when no analysis key is present: chart data has been copied but nothing was
        // evaluated.
        return false;
    }



	//
	// Find the factory data map for the current slices, first in the advisor's
	// local factory maps, otherwise in the advisor cache.
	//
	HashMap getFactoryDataMap( String factoryName ) {

		HashMap map     = null;
		HashMap dataMap = null;     // HashMap <String,<List<Double>>

		// Both lookups depend on the advisor being a TimeFrameAdvisor and its database a
		// TimeFrameDatabase; the casts throw otherwise. The current slice id array plus the
		// factory name identify the data wanted.
		map = ((TimeFrameAdvisor)getAdvisor()).getLocalFactoryMaps();
		if ( map != null ) {

			// Local maps are keyed by AdvisorCache.getFactoryDataKey for these slices. A hit here
			// is returned without consulting the cache.
			dataMap = (HashMap<String,ArrayList>)map.get((AdvisorCache.getFactoryDataKey( ((TimeFrameDatabase)getAdvisor().getDatabase()).getSliceIdArray(), factoryName) ));
			if ( dataMap != null ) {
				return dataMap;
			}

		}
		
		// Fallback to the advisor cache. A null result is handled by match as missing data,
		// marking the display blue.
		dataMap = AdvisorCache.getFactoryDataMap( ((TimeFrameDatabase)getAdvisor().getDatabase()).getSliceIdArray(), factoryName);
		
		return dataMap;

	}

	/**
	 * Debug helper that writes a list to the trace as Size=n followed by each element, for example
	 * Size=3, 1.0, 2.5, 4.0. A null list writes nothing. Double and other elements both print
	 * through their string form.
	 */
	void printListValues( String msg, List analyzeValues ) {

	    if ( analyzeValues == null ) {
	        return;
        }

	    String data = "Size=" + analyzeValues.size();
	    Iterator itAl = analyzeValues.iterator();
	    while ( itAl.hasNext() ) {
            Object analyzeDataobj = itAl.next();
            if ( analyzeDataobj instanceof Double ) {
                Double analyzeDataValue = (Double)analyzeDataobj;
                data += ", " + analyzeDataValue;
            } else {
                data += ", " + analyzeDataobj.toString();
            }
        }

        trace.log(TraceLevel.DEBUG,msg+" values="+data);

    }

    //
    // Get elapsed time in seconds
    //
	long getElapsedTime(HashMap factoryMap) {
	    long time = 0;

        // Start and end are the summary values SUMMARY:start_time and SUMMARY:end_time. Each is
        // truncated to a long before subtracting, so 1000.7 and 1060.2 give 1060 - 1000 = 60.
        Double start                = (Double)factoryMap.get( STATISTIC_SUMMARY_NAME+ FactoryBasedGenericRule.STATISTIC_START_TIME_NAME); // start time
        Double end                  = (Double)factoryMap.get( STATISTIC_SUMMARY_NAME+ FactoryBasedGenericRule.STATISTIC_END_TIME_NAME); // end time

        // If either bound is missing, the result is 0, which match turns into a percentage of 0.
        if(start != null && end != null) {
            time = end.longValue() - start.longValue();
        }

        return time;
    }

	//
	// Get the single data value for the metric statistic
	// 
	
	public String getRuleDataValue( String name ) throws Exception {
		
		String value = null;

		// criteriaMap values are Lists, and only the first element is returned, cast to String. An
		// absent key or an empty list gives null. Single-valued settings go through here; the
		// chart list is read directly in match.
		if ( criteriaMap.containsKey( name  )) {
			List list = (List)criteriaMap.get( name );
			Iterator iter = list.iterator(); 
			if ( iter.hasNext() ) {
				value = (String)iter.next();
			}
			
		}
		
		trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule getRuleDataValue found name=" + name + " value=" + value);
		
		return value;
		
	}
	
	//
	// Get the single data value for the metric statistic as a double
	// 
	
	public double getRuleDataDoubleValue( String name ) throws Exception {
		
		Double value = null;
		// Parses the first criteria value with the Double(String) constructor, which accepts text
		// such as 80 or 0.05 and throws NumberFormatException otherwise. An absent value throws a
		// plain Exception. Both propagate to match's catch block.
		String ruleValue = getRuleDataValue( name );
		if ( ruleValue == null ) {
			throw new Exception( "Unexpected null getRuleDataValue for data name " + name );
		}
		
    	value = new Double( ruleValue );
	
		trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule getRuleDataValue found name=" + name + " value=" + value);
		
		// The Double is unboxed to the primitive return type.
		return value;
		
	}

	/**
	 * Compares the SUMMARY: value of one statistic strictly with the threshold: less-than when the
	 * flag is true, greater-than otherwise. A single Double gives one sentence. A HashMap of
	 * instance values gives one RED or GREEN line per instance and then a summary sentence placed
	 * at the front of the token list. Missing data marks the display blue and returns false.
	 */
	boolean evaluateAnalyzeSummaryValue(HashMap factoryMap, AdvisorDisplay20 ad, boolean analyzeLessThanTrueGreaterThanFalse,
                                                                double analyzeRuleValue, String statisticsName) {

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2); // 0.23
        nf.setGroupingUsed(false);      // no 1,000

        String localizedStatisticsName = (String) factoryMap.get( STATISTIC_LOCALIZED_NAME+statisticsName);
        if ( localizedStatisticsName == null ) {
            localizedStatisticsName = statisticsName;
        }

        // The summary entry is either a Double for a single value or a HashMap from instance name
        // to value.
        Object analyzeDataObj  = factoryMap.get(STATISTIC_SUMMARY_NAME+statisticsName); // Double or HashMap

        if ( analyzeDataObj == null ) {
            trace.log(TraceLevel.DEBUG,"WARNING evaluateAnalyzeSummaryValue unexpected null data for statisticsName "+statisticsName);
            ad.searchitems.add("SEVERITY_BLUE");
            ad.searchitems.add( localizedStatisticsName );
            ad.searchitems.add("app_summary_no_data");
            ad.searchitems.add("app_summary_enable_collection");
            ad.searchitems.add("CR");
            ad.type= "blue";

            return false;

        }

        // Example for greater-than with threshold 80: a value of 92.345 matches and prints as
        // 92.35 followed by the unit, while exactly 80 does not. Unit tokens are built by string
        // concatenation, so an absent UNIT: entry shows as the text null.
        if ( analyzeDataObj instanceof Double ) {
            Double analyzeDataValue  = (Double)analyzeDataObj;

            if ( analyzeLessThanTrueGreaterThanFalse ) {

                trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule "+STATISTIC_SUMMARY_NAME+statisticsName + "("+analyzeDataValue+")" + " evaluate "+ANALYSIS_SUMMARY_LESS_THAN
                        +" ruleValue="+analyzeRuleValue + " dataValue="+analyzeDataValue);

                if ( analyzeDataValue < analyzeRuleValue ) {
                    trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH capacity " + ANALYSIS_SUMMARY_LESS_THAN);

                    ad.searchitems.add("app_summary_signficant_perf_contrib_the");
                    ad.searchitems.add( localizedStatisticsName );
                    ad.searchitems.add("app_summary_value_of");
                    ad.searchitems.add("" + nf.format(analyzeDataValue.doubleValue()));
                    ad.searchitems.add("" + (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName));	// UNIT:Number of Nodes
                    ad.searchitems.add("app_summary_less_than_recommended_value");
                    ad.searchitems.add("" + analyzeRuleValue);
                    ad.searchitems.add("" + (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName));	// UNIT:Number of Nodes
                    ad.item_count++;

                    return true;
                } else {
                    ad.searchitems.add("app_summary_evaluated");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_and_its_value_of");
                    ad.searchitems.add("" + nf.format(analyzeDataValue.doubleValue()));
                    ad.searchitems.add("" + (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName));	// UNIT:Number of Nodes
                    ad.searchitems.add("app_summary_not_less_than_recommended_value");
                    ad.searchitems.add("" + analyzeRuleValue);
                    ad.searchitems.add("" + (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName));	// UNIT:Number of Nodes

                    return false;
                }
            } else {

                trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule "+STATISTIC_SUMMARY_NAME+statisticsName + "("+analyzeDataValue+")" + " evaluate "+ANALYSIS_SUMMARY_GREATER_THAN
                        +" ruleValue="+analyzeRuleValue + " dataValue="+analyzeDataValue);

                if ( analyzeDataValue > analyzeRuleValue ) {
                    trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH capacity " + ANALYSIS_SUMMARY_LESS_THAN);

                    ad.searchitems.add("app_summary_signficant_perf_contrib_the");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_value_of");
                    ad.searchitems.add("" + nf.format(analyzeDataValue.doubleValue()));
                    ad.searchitems.add("" + (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName));	// UNIT:Number of Nodes
                    ad.searchitems.add("app_summary_greater_than_recommended_value");
                    ad.searchitems.add("" + analyzeRuleValue);
                    ad.searchitems.add("" + (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName));	// UNIT:Number of Nodes
                    ad.item_count++;

                    return true;
                } else {
                    ad.searchitems.add("app_summary_evaluated");
                    ad.searchitems.add(localizedStatisticsName);
                    ad.searchitems.add("app_summary_and_its_value_of");
                    ad.searchitems.add("" + nf.format(analyzeDataValue.doubleValue()));
                    ad.searchitems.add("" + (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName));	// UNIT:Number of Nodes
                    ad.searchitems.add("app_summary_not_greater_than_recommended_value");
                    ad.searchitems.add("" + analyzeRuleValue);
                    ad.searchitems.add("" + (String) factoryMap.get( STATISTIC_UNIT_NAME+statisticsName));	// UNIT:Number of Nodes

                    return false;
                }
            }
        } else if ( analyzeDataObj instanceof HashMap ) {
            HashMap analyzeDataMap = (HashMap)analyzeDataObj;

            // Validate data is found
            if( analyzeDataMap.size()==0 ) {
                // An empty instance map is reported in blue with a hint to enable collection, and
                // the rule does not match.
                trace.log(TraceLevel.DEBUG,"WARNING: Unexpected zero size data map analyzeDataMap.size("+statisticsName+")=="+analyzeDataMap.size());
                if( analyzeDataMap.size()==0 ) {
                    ad.searchitems.add("SEVERITY_BLUE");
                    ad.searchitems.add( localizedStatisticsName);
                    ad.searchitems.add("app_summary_no_data_for_analysis");
                    ad.searchitems.add("CR");
                }
                ad.searchitems.add("app_summary_enable_collection_in_stats_admin");
                ad.type= "blue";

                return false;

            }

            // count tracks the instance lines already emitted, so a CR token separates consecutive
            // lines but none precedes the first.
            int count = 0;
            // Instances come in HashMap key order, which has no defined sequence, so their lines
            // may appear in any order.
            Iterator instanceIter = analyzeDataMap.keySet().iterator();
            while(instanceIter.hasNext()) {
                String analyzeDataInstanceName = (String)instanceIter.next();
                trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule ANALYSIS_SUMMARY MAPPED STAT "+statisticsName+":"+analyzeDataInstanceName);

                // Keys with the UNIT: or LOCALIZED: prefix are skipped, as are instances whose
                // value is null or not a Double. Skipped entries do not advance count.
                if(analyzeDataInstanceName.startsWith(STATISTIC_UNIT_NAME) || analyzeDataInstanceName.startsWith(STATISTIC_LOCALIZED_NAME)) {
                    // Ignore attribute
                }  else {

                    if ( analyzeDataMap.get( analyzeDataInstanceName ) == null ) {
                        trace.log(TraceLevel.DEBUG,"WARNING: analyzeDataMap.get( "+analyzeDataInstanceName+" ) == null" );
                        continue;
                    }
                    if ( analyzeDataMap.get( analyzeDataInstanceName ) instanceof Double == false ) {
                        trace.log(TraceLevel.DEBUG,"WARNING: (analyzeDataMap.get( "+analyzeDataInstanceName+" ) instanceof Double)==false :" + analyzeDataMap.get(analyzeDataInstanceName) );
                        continue;

                    }

                    Double analyzeDataValue = (Double)analyzeDataMap.get(analyzeDataInstanceName);

                    if ( count > 0 ) {
                        ad.searchitems.add("CR");
                    }

                    // Each instance that passes the strict comparison gets a SEVERITY_RED line and
                    // one item_count increment; the rest get SEVERITY_GREEN. Example with
                    // greater-than 80: serverA at 92.5 is red and serverB at 80 is green.
                    if ( analyzeLessThanTrueGreaterThanFalse ) {

                        trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule "+STATISTIC_SUMMARY_NAME+statisticsName + ":" + analyzeDataInstanceName + " evaluate "+ANALYSIS_SUMMARY_LESS_THAN
                                +" ruleValue="+analyzeRuleValue + " dataValue="+analyzeDataValue);

                        if ( analyzeDataValue < analyzeRuleValue ) {
                            trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH capacity " + ANALYSIS_SUMMARY_LESS_THAN);

                            ad.searchitems.add("SEVERITY_RED");
                            ad.searchitems.add(analyzeDataInstanceName);
                            ad.searchitems.add("=");
                            ad.searchitems.add(""+nf.format(analyzeDataValue.doubleValue()));
                            ad.item_count++;

                        } else {

                            ad.searchitems.add("SEVERITY_GREEN");
                            ad.searchitems.add(analyzeDataInstanceName);
                            ad.searchitems.add("=");
                            ad.searchitems.add(""+nf.format(analyzeDataValue.doubleValue()));

                        }
                    } else {

                        trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule "+STATISTIC_SUMMARY_NAME+statisticsName + ":" + analyzeDataInstanceName + " evaluate "+ANALYSIS_SUMMARY_GREATER_THAN
                                +" ruleValue="+analyzeRuleValue + " dataValue="+analyzeDataValue);

                        if ( analyzeDataValue > analyzeRuleValue ) {
                            trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH capacity " + ANALYSIS_SUMMARY_GREATER_THAN);

                            ad.searchitems.add("SEVERITY_RED");
                            ad.searchitems.add(analyzeDataInstanceName);
                            ad.searchitems.add("=");
                            ad.searchitems.add(""+nf.format(analyzeDataValue.doubleValue()));
                            ad.item_count++;

                        } else {

                            ad.searchitems.add("SEVERITY_GREEN");
                            ad.searchitems.add(analyzeDataInstanceName);
                            ad.searchitems.add("=");
                            ad.searchitems.add(""+nf.format(analyzeDataValue.doubleValue()));

                        }
                    }
                    count++;
                }
            }

            // The summary sentence is inserted at index 0 so it reads before the instance lines.
            // The decision tests ad.item_count, which holds every increment made on this display,
            // not only those from this loop.
            ArrayList msg = new ArrayList();
            if ( ad.item_count > 0) {
                msg.add("app_summary_signficant_perf_contrib");
                msg.add("app_summary_evaluated");
                msg.add(localizedStatisticsName);
                msg.add("app_summary_and_one_or_more_instances");
                if ( analyzeLessThanTrueGreaterThanFalse ) {
                    msg.add("app_summary_less_than");
                } else {
                    msg.add("app_summary_greater_than");
                }
                msg.add("app_summary_the_recommended_value_of");
                msg.add(""+analyzeRuleValue);
                msg.add("CR");

                ad.searchitems.addAll( 0, msg );

                return true;

            } else {

                msg.add("app_summary_evaluated");
                msg.add( localizedStatisticsName );
                msg.add("app_summary_and_no_instance_is");
                if ( analyzeLessThanTrueGreaterThanFalse ) {
                    msg.add("app_summary_less_than");
                } else {
                    msg.add("app_summary_greater_than");
                }
                msg.add("app_summary_the_recommended_value_of");
                msg.add(""+analyzeRuleValue);
                msg.add("CR");

                // With no counted instance, the sentence says no instance crosses the threshold,
                // and the method falls through to return false.
                ad.searchitems.addAll( 0, msg );

            }

        } else {
            // Any other value type is only logged; the rule does not match and no message is
            // added.
            trace.log(TraceLevel.WARNING,"evaluateAnalysisSummaryValue unexpected datatype for statisticsName ("+analyzeDataObj.getClass().toString()+"); " +
                    "expected Double or HashMap ");
        }

        return false;
    }


	/**
	 * Expresses a statistic as a percentage of a capacity statistic and compares it strictly with
	 * the threshold, using less-than when the flag is true. Both SUMMARY: entries must be Doubles,
	 * or both HashMaps keyed by instance; a mix is only logged. Returns true only when a problem
	 * is found.
	 */
	boolean evaluateAnalyzeSummaryForCapacity(HashMap factoryMap, AdvisorDisplay20 ad, boolean analyzeLessThanTrueGreaterThanFalse,
											  double analyzeRuleValue, String statisticsName, String statisticCapacityName) {

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2); // 0.23
        nf.setGroupingUsed(false);      // no 1,000

		String localizedStatisticsName = (String) factoryMap.get( STATISTIC_LOCALIZED_NAME+statisticsName);
		if ( localizedStatisticsName == null ) {
			localizedStatisticsName = statisticsName;
		}
		
		String localizedStatisticCapacityName = (String) factoryMap.get( STATISTIC_LOCALIZED_NAME+statisticCapacityName);
		if ( localizedStatisticCapacityName == null ) {
			localizedStatisticCapacityName = statisticCapacityName;
		}

        // Both values are read under the SUMMARY: prefix. If either is absent, one blue message
        // names both statistics.
        Object analyzeDataObj           = factoryMap.get(STATISTIC_SUMMARY_NAME+statisticsName);        // statistic value
        Object analyzeDataCapacityObj   = factoryMap.get(STATISTIC_SUMMARY_NAME+statisticCapacityName); // capacity value

        if ( analyzeDataObj == null || analyzeDataCapacityObj == null ) {
			trace.log(TraceLevel.DEBUG,"WARNING evaluateAnalysisSummaryForCapacity unexpected null data for statisticsName (null=="+(analyzeDataObj==null)+")" +
                                " and statisticCapacityName (null=="+(analyzeDataCapacityObj==null)+")");
            ad.searchitems.add("SEVERITY_BLUE");
            ad.searchitems.add( localizedStatisticsName );
            ad.searchitems.add("app_summary_or");
            ad.searchitems.add( localizedStatisticCapacityName );
            ad.searchitems.add("app_summary_no_data");
            ad.searchitems.add("app_summary_enable_collection_these_metrics");
            ad.searchitems.add("CR");
            ad.type= "blue";

            return false;

		}

        if ( analyzeDataObj instanceof Double && analyzeDataCapacityObj instanceof Double ) {
            Double analyzeDataValue         = (Double)analyzeDataObj;
            Double analyzeDataCapacityValue = (Double)analyzeDataCapacityObj;

            // The percentage is computed only for a non-zero capacity. Example: 30 used of a
            // capacity of 120 gives 25 %, which matches a less-than threshold of 50 and fails a
            // greater-than threshold of 50.
            double analyzeDataPct = 0;
            if ( analyzeDataCapacityValue.doubleValue() != 0 ) {
                analyzeDataPct = (analyzeDataValue/analyzeDataCapacityValue)*100;
            }

            // A zero capacity is reported in blue; no comparison is made and the method ends with
            // false.
            if( analyzeDataCapacityValue.doubleValue() == 0 ) {
                ad.searchitems.add("SEVERITY_BLUE");
                ad.searchitems.add( localizedStatisticCapacityName );
                ad.searchitems.add("app_summary_capacity_is_zero");
                ad.searchitems.add("CR");
                ad.type= "blue";

            } else if ( analyzeLessThanTrueGreaterThanFalse ) {

                trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule "+STATISTIC_SUMMARY_NAME+statisticsName + "("+analyzeDataValue+")"
                        + " capacity "+STATISTIC_SUMMARY_NAME+statisticCapacityName + "("+analyzeDataCapacityValue+")"
                        + " evaluate "+ANALYSIS_SUMMARY_LESS_THAN
                        +" ruleValue="+analyzeRuleValue + " dataValue="+analyzeDataPct+"%");

                // The strict comparison decides both the return value and the wording.
                // generateAnalyzeCapacityMessage writes the full sentence either way, and a
                // non-match falls through to return false.
                if ( analyzeDataPct < analyzeRuleValue ) {
                    trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH capacity " + ANALYSIS_SUMMARY_LESS_THAN);

                    generateAnalyzeCapacityMessage( ad, analyzeLessThanTrueGreaterThanFalse, true, localizedStatisticsName, localizedStatisticCapacityName, analyzeDataPct, analyzeRuleValue );

                    ad.item_count++;

                    return true;
                } else {

                    generateAnalyzeCapacityMessage( ad, analyzeLessThanTrueGreaterThanFalse, false, localizedStatisticsName, localizedStatisticCapacityName, analyzeDataPct, analyzeRuleValue );

                }
            } else {

                trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule "+STATISTIC_SUMMARY_NAME+statisticsName + "("+analyzeDataValue+")"
                        + " capacity "+STATISTIC_SUMMARY_NAME+statisticCapacityName + "("+analyzeDataCapacityValue+")"
                        + " evaluate "+ANALYSIS_SUMMARY_GREATER_THAN
                        +" ruleValue="+analyzeRuleValue + " dataValue="+analyzeDataPct+"%");

                if ( analyzeDataPct > analyzeRuleValue ) {
                    trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH capacity " + ANALYSIS_SUMMARY_GREATER_THAN);

                    generateAnalyzeCapacityMessage( ad, analyzeLessThanTrueGreaterThanFalse, true, localizedStatisticsName, localizedStatisticCapacityName, analyzeDataPct, analyzeRuleValue );

                    ad.item_count++;

                    return true;
                } else {

                    generateAnalyzeCapacityMessage( ad, analyzeLessThanTrueGreaterThanFalse, false, localizedStatisticsName, localizedStatisticCapacityName, analyzeDataPct, analyzeRuleValue );

                }
            }
        } else if ( analyzeDataObj instanceof HashMap && analyzeDataCapacityObj instanceof HashMap ){
            HashMap analyzeDataCapacityMap  = (HashMap)analyzeDataCapacityObj;
            HashMap analyzeDataMap          = (HashMap)analyzeDataObj;

            // Validate data is found
            if( analyzeDataCapacityMap.size()==0 || analyzeDataMap.size()==0 ) {
                trace.log(TraceLevel.DEBUG,"WARNING: Unexpected zero size data maps analyzeDataMap.size("+statisticsName+")=="+analyzeDataMap.size()+
                                                                " or analyzeDataCapacityMap.size("+statisticCapacityName+")=="+analyzeDataCapacityMap.size());
                if( analyzeDataMap.size()==0 ) {
                    ad.searchitems.add("SEVERITY_BLUE");
                    ad.searchitems.add( localizedStatisticsName );
                    ad.searchitems.add("app_summary_no_data_for_analysis");
                    ad.searchitems.add("CR");
                } if( analyzeDataCapacityMap.size()==0 ) {
                    ad.searchitems.add("SEVERITY_BLUE");
                    ad.searchitems.add( localizedStatisticCapacityName );
                    ad.searchitems.add("app_summary_no_data_for_analysis");
                    ad.searchitems.add("CR");
                }
                ad.searchitems.add("app_summary_enable_collection_for_these_in_stats_admin");
                ad.type= "blue";

                return false;

            }

            int count = 0;
            // Instances are taken from the capacity map's keys. An instance needs a non-null
            // Double in both maps to be evaluated; otherwise it is skipped without a line and
            // without advancing count.
            Iterator instanceIter = analyzeDataCapacityMap.keySet().iterator();
            while(instanceIter.hasNext()) {
                String 	analyzeDataCapacityInstanceName = (String)instanceIter.next();
                trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule ANALYSIS_SUMMARY MAPPED STAT "+statisticsName+":"+analyzeDataCapacityInstanceName);

                if(analyzeDataCapacityInstanceName.startsWith(STATISTIC_UNIT_NAME) || analyzeDataCapacityInstanceName.startsWith(STATISTIC_LOCALIZED_NAME)) {
                    // Ignore attribute
                }  else {
                    if ( analyzeDataCapacityMap.get( analyzeDataCapacityInstanceName ) == null ) {
                        trace.log(TraceLevel.DEBUG,"WARNING: analyzeDataCapacityMap.get( "+analyzeDataCapacityInstanceName +" ) == null" );
                        continue;
                    }
                    if ( analyzeDataMap.get( analyzeDataCapacityInstanceName ) == null ) {
                        trace.log(TraceLevel.DEBUG,"WARNING: analyzeDataMap.get( "+analyzeDataCapacityInstanceName +" ) == null" );
                        continue;
                    }
                    if ( analyzeDataCapacityMap.get( analyzeDataCapacityInstanceName ) instanceof Double == false ) {
                        trace.log(TraceLevel.DEBUG,"WARNING: (analyzeDataCapacityMap.get( analyzeDataCapacityInstanceName ) instanceof Double)==false :" +
                                                                                                            analyzeDataCapacityMap.get(analyzeDataCapacityInstanceName) );
                        continue;

                    }
                    if ( analyzeDataMap.get( analyzeDataCapacityInstanceName ) instanceof Double == false ) {
                        trace.log(TraceLevel.DEBUG,"WARNING: (analyzeDataMap.get( analyzeDataCapacityInstanceName ) instanceof Double)==false :" +
                                                                                                            analyzeDataMap.get(analyzeDataCapacityInstanceName) );
                        continue;

                    }

                    Double  analyzeDataCapacityValue     =  (Double)analyzeDataCapacityMap.get(analyzeDataCapacityInstanceName);
                    Double analyzeDataValue             =  (Double)analyzeDataMap.get(analyzeDataCapacityInstanceName);

                    if ( count > 0 ) {
                        ad.searchitems.add("CR");
                    }

                    // Per-instance percentage: 45 of a capacity of 60 gives 75 %, printed as the
                    // instance name, =, 75 and %. A zero capacity gives a blue line with no item
                    // counted, but it still advances count, so a CR separates it from the next
                    // line.
                    double analyzeDataPct  = 0;
                    if ( analyzeDataCapacityValue.doubleValue() != 0 ) {
                        analyzeDataPct = (analyzeDataValue/analyzeDataCapacityValue)*100;
                    }

                    if( analyzeDataCapacityValue.doubleValue() == 0 ) {
                        ad.searchitems.add("SEVERITY_BLUE");
                        ad.searchitems.add(analyzeDataCapacityInstanceName);
                        ad.searchitems.add("app_summary_capacity_is_zero");

                    } else if ( analyzeLessThanTrueGreaterThanFalse ) {

                        trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule "+STATISTIC_SUMMARY_NAME+statisticsName + ":" + analyzeDataCapacityInstanceName
                                + "("+analyzeDataValue+")"
                                + " capacity "+"("+analyzeDataCapacityValue+")"
                                + " evaluate "+ANALYSIS_SUMMARY_LESS_THAN
                                +" ruleValue="+analyzeRuleValue + " dataValue="+analyzeDataPct+"%");

                        if ( analyzeDataPct < analyzeRuleValue ) {
                            trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH capacity " + ANALYSIS_SUMMARY_LESS_THAN);

                            ad.searchitems.add("SEVERITY_RED");
                            ad.searchitems.add(analyzeDataCapacityInstanceName);
                            ad.searchitems.add("=");
                            ad.searchitems.add(""+nf.format(analyzeDataPct));
                            ad.searchitems.add("%");
                            ad.item_count++;

                        } else {

                            ad.searchitems.add("SEVERITY_GREEN");
                            ad.searchitems.add(analyzeDataCapacityInstanceName);
                            ad.searchitems.add("=");
                            ad.searchitems.add(""+nf.format(analyzeDataPct));
                            ad.searchitems.add("%");

                        }
                    } else {

                        trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule "+STATISTIC_SUMMARY_NAME+statisticsName + ":" + analyzeDataCapacityInstanceName
                                + "("+analyzeDataValue+")"
                                + " capacity "+"("+analyzeDataCapacityValue+")"
                                + " evaluate "+ANALYSIS_SUMMARY_GREATER_THAN
                                +" ruleValue="+analyzeRuleValue + " dataValue="+analyzeDataPct+"%");

                        if ( analyzeDataPct > analyzeRuleValue ) {
                            trace.log(TraceLevel.DEBUG,"FactoryBasedGenericRule MATCH capacity " + ANALYSIS_SUMMARY_GREATER_THAN);

                            ad.searchitems.add("SEVERITY_RED");
                            ad.searchitems.add(analyzeDataCapacityInstanceName);
                            ad.searchitems.add("=");
                            ad.searchitems.add(""+nf.format(analyzeDataPct));
                            ad.searchitems.add("%");
                            ad.item_count++;

                        } else {

                            ad.searchitems.add("SEVERITY_GREEN");
                            ad.searchitems.add(analyzeDataCapacityInstanceName);
                            ad.searchitems.add("=");
                            ad.searchitems.add(""+nf.format(analyzeDataPct));
                            ad.searchitems.add("%");

                        }
                    }
                    count++;
                }
            }

            // Header built as in evaluateAnalyzeSummaryValue and placed at index 0, with a % token
            // after the threshold. It again tests the display's total item_count.
            ArrayList msg = new ArrayList();
            if ( ad.item_count > 0) {
                msg.add("app_summary_signficant_perf_contrib");
                msg.add("app_summary_evaluated_the_percentage");
                msg.add(localizedStatisticsName);
                msg.add("app_summary_of");
                msg.add(localizedStatisticCapacityName);
                msg.add("app_summary_and_one_or_more_instances");
                if ( analyzeLessThanTrueGreaterThanFalse ) {
                    msg.add("app_summary_less_than");
                } else {
                    msg.add("app_summary_greater_than");
                }
                msg.add("app_summary_the_recommended_value_of");
                msg.add(""+analyzeRuleValue);
                msg.add("%");
                msg.add("CR");
                ad.searchitems.addAll( 0, msg );

                return true;

            } else {


                msg.add("app_summary_evaluated_the_percentage");
                msg.add( localizedStatisticsName );
                msg.add("app_summary_of");
                msg.add( localizedStatisticCapacityName );
                msg.add("app_summary_and_no_instance_is");
                if ( analyzeLessThanTrueGreaterThanFalse ) {
                    msg.add("app_summary_less_than");
                } else {
                    msg.add("app_summary_greater_than");
                }
                msg.add("app_summary_the_recommended_value_of");
                msg.add(""+analyzeRuleValue);
                msg.add("%");
                msg.add("CR");
                ad.searchitems.addAll( 0, msg );

            }

        } else {
            // A Double paired with a HashMap, or any other combination, lands here and is only
            // logged.
            trace.log(TraceLevel.WARNING,"evaluateAnalysisSummaryForCapacity unexpected datatypes for statisticsName ("+analyzeDataObj.getClass().toString()+") and " +
                                                                                "statisticCapacityName ("+analyzeDataCapacityObj.getClass().toString()+"); " +
                                                                                "expected Double or HashMap ");
        }

		return false;
	}


    /**
     * Appends one capacity sentence to the token list: an optional problem lead-in, the
     * statistic-to-capacity percentage formatted to two decimals, app_summary_not when no problem
     * was found, the comparison word, and the unformatted threshold followed by %. Example with no
     * problem, less-than, 87.5 % and threshold 80: app_summary_and, 87.5, app_summary_pct_is,
     * app_summary_not, app_summary_less_than, app_summary_the_recommended_value_of, 80.0, %.
     */
    void generateAnalyzeCapacityMessage( AdvisorDisplay20 ad, boolean analyzeLessThanTrueGreaterThanFalse, boolean problemFound, String statisticsName, String statisticCapacityName, double analyzeDataPct, double analyzeRuleValue ) {

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2); // 0.23
        nf.setGroupingUsed(false);      // no 1,000

        if ( problemFound ) {
            ad.searchitems.add("app_summary_signficant_perf_contrib");
        }

        ad.searchitems.add("app_summary_evaluated_the_percentage");
        ad.searchitems.add( statisticsName);
        ad.searchitems.add("app_summary_of");
        ad.searchitems.add( statisticCapacityName);
        ad.searchitems.add("app_summary_and");
        ad.searchitems.add(""+nf.format(analyzeDataPct));
        ad.searchitems.add("app_summary_pct_is");

        if ( !problemFound ) {
            ad.searchitems.add("app_summary_not");
        }

        if ( analyzeLessThanTrueGreaterThanFalse ) {
            ad.searchitems.add("app_summary_less_than");
        } else {
            ad.searchitems.add("app_summary_greater_than");
        }
        ad.searchitems.add("app_summary_the_recommended_value_of");
        // The threshold uses double's string form, so 80 prints as 80.0, while the percentage
        // above goes through the formatter.
        ad.searchitems.add(""+analyzeRuleValue);
        ad.searchitems.add("%");

    }


}
