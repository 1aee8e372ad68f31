/*
 * Holds the limits and options that one batch explain run reads. These are how many statements to
 * handle, how many of them get a full explain with parse, the per-statement timeout, the failure
 * cap, the re-explain aging and the look-back days. The batch type, an object in-list and a time
 * frame are set afterwards through setters. The full constructor checks its numeric arguments and
 * throws ExplainException on the first rule broken, while the no-argument constructor keeps the
 * field defaults as they are.
 */
package com.sydalia.oracle.tuner.explain.explainBatch;

import com.sydalia.db.shared.RequestTimeFrameParser;
import com.sydalia.oracle.tuner.explain.util.ExplainException;

/**
 * This entity will contain various parameters determine how the batch process
 * to be executed.
 */
public class BatchSetings {
    private int m_maxNumberOfStatements = 1;
    private int m_maxNumberOfParseActions = 1;
    private int m_singleStatementExplainTimeout = 10000000;// Arbitrary high number
    private int m_previousDaysForBatch = 0;
    /**
     * These public defaults are also what ExplainBatchMain falls back to when the matching
     * registry value cannot be read.
     */
    public static int defaultMaxFailures = 50;
    private int m_maxFailures = defaultMaxFailures;
    public static int defaultNumberOfDaysBeforeReExplain = 7;
    public static int defaultPreviousDaysForBatch = 0;
    private int m_numberOfDaysBeforeReExplain = defaultNumberOfDaysBeforeReExplain;
    /**
     * Starts as pwProcess and changes only through setBatchType.
     */
    private ExplainBatchManager.BatchType m_batchType = ExplainBatchManager.BatchType.pwProcess;
    /**
     * Stays null until setObjectsInList is called; m_timeFrame below likewise stays null until
     * setTimeFrame.
     */
    private String m_objectsInList;
    private RequestTimeFrameParser m_timeFrame;
    private boolean m_logPerformenceMode = false;

    public BatchSetings() {

    }

    /**
     * All fields are assigned first, then the checks run in a fixed order and only the first
     * failure is reported: maxStatements 10 with maxParses 12 passes the first check and stops at
     * the second. previousDaysForBatch and maxAllowedFails are stored without a range check.
     */
    public BatchSetings(int maxStatements, int maxParses, int singleTimeout, int numberOfDaysBeforeReExplain, int previousDaysForBatch, int maxAllowedFails, boolean logPerformenceMode) throws ExplainException {
        m_maxNumberOfStatements = maxStatements;
        m_maxNumberOfParseActions = maxParses;
        m_singleStatementExplainTimeout = singleTimeout;
        m_maxFailures = maxAllowedFails;
        m_numberOfDaysBeforeReExplain = numberOfDaysBeforeReExplain;
        m_previousDaysForBatch = previousDaysForBatch;
        m_logPerformenceMode = logPerformenceMode;
        String exceptionMessage;
        if (maxStatements < 1) {
            exceptionMessage = "max statements for batch process must be greater then zero.";
        } else if (maxParses > maxStatements) {
            exceptionMessage = "max explain with parse must be less equal then the max statements value.";
        } else if (numberOfDaysBeforeReExplain < 1) {
            exceptionMessage = "number of days before re-explain must be greater then zero.";
        } else if (singleTimeout < 1) {
            exceptionMessage = "time-out duration must be positive.";
        } else {
            // Reached only when every check passed, so the throw below runs only from one of the
            // failing branches.
            return;
        }
        throw new ExplainException(exceptionMessage);
    }

    public int getMaxNumberOfStatements() {
        return m_maxNumberOfStatements;
    }

    public int getMaxNumberOfParseActions() {
        return m_maxNumberOfParseActions;
    }

    public int getmaxAllowedFailures() {
        return m_maxFailures;
    }

    public int getSingleStatementExplainTimeout() {
        return m_singleStatementExplainTimeout;
    }

    public int getNumberOfDaysBeforeReExplain() {
        return m_numberOfDaysBeforeReExplain;
    }

    public int getPreviousDaysForBatch() {
        return m_previousDaysForBatch;
    }

    public boolean getLogPerformenceMode() {
        return m_logPerformenceMode;
    }

    public ExplainBatchManager.BatchType getBatchType() {
        return m_batchType;
    }

    public void setBatchType(ExplainBatchManager.BatchType type) {
        m_batchType = type;
    }

    public String getObjectsInList() {
        return m_objectsInList;
    }

    public void setObjectsInList(String inList) {
        m_objectsInList = inList;
    }

    public RequestTimeFrameParser getTimeFrame() {
        return m_timeFrame;
    }

    public void setTimeFrame(RequestTimeFrameParser timeFrame) {
        m_timeFrame = timeFrame;
    }

    /**
     * Unlike the constructor, this setter does not compare the value against zero or the parse
     * limit.
     */
    public void setMaxNumberOfStatements(int numberOfStatements) {
        m_maxNumberOfStatements = numberOfStatements;
    }
}
