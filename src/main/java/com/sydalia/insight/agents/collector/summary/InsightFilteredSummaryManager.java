/*
 * Adapts the shared filtered summary manager to Insight data. It picks the slice and delay periods
 * from the instance's tech code, passes 0 as both the percent and the amount limit, and hands out
 * an InsightFilteringUtil for filtering. The statistics buffer joins the current branch data and
 * the counters. stop, dumpStatistics and handleRefreshConf do nothing.
 */
package com.sydalia.insight.agents.collector.summary;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.SummaryManager.AbstractFilteredSummaryManager;
import com.sydalia.end2end.collector.SummaryManager.FilteringUtil.AbstractFilteringUtil;
import com.sydalia.end2end.collector.SummaryManager.SummaryUtil.SummarySettings;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.configuration.InsightInstanceInfo;

import java.io.IOException;

public class InsightFilteredSummaryManager extends AbstractFilteredSummaryManager {

    public InsightFilteredSummaryManager(InsightInstanceInfo instanceInfo, boolean isGlobalSummaryNeeded, int dataType) throws Exception {
        super(instanceInfo, isGlobalSummaryNeeded, dataType);
        // Assigned unconditionally after the superclass constructor, whereas setLogger only fills
        // a null logger.
        logger = new AppLogger("insight.agents.collector.summary");
    }

    /**
     * Returns 0 whatever the configuration holds; the value goes into SummarySettings.
     */
    protected double calcSummaryPercentLimit(InsightConfigurationManager webConfManager) {
        return 0;
    }

    protected long calcSummaryAmountLimit(InsightConfigurationManager webConfManager) {
        return 0;
    }

    protected void initSummarySettings(AbstractInstanceInfo instanceInfo) {
        long defaultSummarySlicePeriod = 0;
        long defaultSummaryDelayPeriod = 0;
        InsightInstanceInfo iif = (InsightInstanceInfo) instanceInfo;

        // Tech codes starting with "OS" get a 30000 slice period and no delay; all other codes use
        // the shared defaults.
        if (iif.getTechCode().startsWith("OS")) {
            defaultSummarySlicePeriod = 30000;
            defaultSummaryDelayPeriod = 0;
        } else {
            defaultSummarySlicePeriod = Constants.DEFAULT_SUMMARY_SLICE_PERIOD;
            defaultSummaryDelayPeriod = Constants.DEFAULT_SUMMARY_DELAY_PERIOD;
        }
        try {
            summarySettings = new SummarySettings(
                    defaultSummarySlicePeriod,
                    defaultSummaryDelayPeriod,
                    calcSummaryPercentLimit((InsightConfigurationManager) (BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager())),
                    calcSummaryAmountLimit((InsightConfigurationManager) (BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager())),
                    Constants.DEFAULT_BRANCH_OVERFLOW_THRESHOLD);
        } catch(Exception e) {
            // On failure summarySettings is not assigned here and the error is only logged.
            logger.severe(e);
        }
    }

    @Override
    public void stop() {
    }

    @Override
    protected AbstractFilteringUtil createFilteringUtilInstance() {
        return new InsightFilteringUtil((InsightInstanceInfo) instanceInfo, dataType);
    }

    @Override
    public void dumpStatistics() {
    }

    @Override
    public String getStatisticBuffer() {
        try {
            // Branch data, a newline, then the counters; an IOException gives an empty string.
            StringBuilder content = new StringBuilder(summaryUtil.getCurrentBranchesData());
            content.append(E2EConstants.NEW_LINE_STR);
            content.append(counters.toString());
            return content.toString();
        } catch (IOException e) {
            logger.severe(e);
        }
        return "";
    }

    @Override
    protected void setLogger() {
        if (logger == null) {
            logger = new AppLogger("insight.agents.collector.summary");
        }
    }

    public void handleRefreshConf() throws Exception {
    }

    @Override
    protected String getCountersLogFileName() {
        // The file name is joined straight onto COUNTERS_LOG_PATH with no separator added.
        return com.sydalia.insight.agents.collector.Constants.StaticsConstants.COUNTERS_LOG_PATH + "summery.manager.counter.log";
    }
}
