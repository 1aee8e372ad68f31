/*
 * Times the phases of one explain run for a single instance and statement pair and writes the
 * results as one database row. Each phase has a start method and an end method. The start method
 * records the current millisecond clock and sets the phase's duration to -1. The end method
 * replaces that with the elapsed milliseconds. Phases are independent, so they may nest or overlap
 * in any order. storeProfilingResults binds both ids, the current time and the six durations into
 * the prepared statement kept under STORE_PROFILING_DATA, then commits. It closes that statement
 * on every path and logs failures rather than throwing them.
 */
package com.sydalia.oracle.tuner.util.profiling;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.DateManipulation;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.shared.util.time.I3Time;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public final class ProfilingData {
    private final long m_instanceId;
    private final long m_statementId;

    /**
     * Phase start times in epoch milliseconds from System.currentTimeMillis; each is 0 until its
     * start method runs.
     */
    private long m_allExplainStart = 0, m_physicalExplainStart = 0, m_loadPlanStart = 0, m_explainStart = 0, m_parseStart = 0, m_storeStart = 0;
    /**
     * Phase durations exactly as stored: 0 if the phase was never started, -1 if started but not
     * yet ended, otherwise the elapsed milliseconds.
     */
    private long m_allExplainDuration = 0, m_physicalExplainDuration = 0, m_loadPlanDuration = 0, m_explainDuration = 0, m_parseDuration = 0, m_storeDuration = 0;
    private final ExplainConnectionManager m_connectionManager;

    private static final String STORE_PROFILING_DATA = "store-profiling-data";

    public ProfilingData(final ExplainConnectionManager connectionManager, final long instanceId, final long statementId) {
        m_connectionManager = connectionManager;
        m_instanceId = instanceId;
        m_statementId = statementId;
    }

    /**
     * For example, start at clock 1000 and end at clock 1450 leaves a whole-run duration of 450.
     */
    public void start() {
        m_allExplainStart = System.currentTimeMillis();
        m_allExplainDuration = -1;
    }

    /**
     * Meant to follow start(); without it the start time is 0 and the result is the raw clock
     * value.
     */
    public void end() {
        m_allExplainDuration = System.currentTimeMillis() - m_allExplainStart;
    }

    public void startPhysical() {
        m_physicalExplainStart = System.currentTimeMillis();
        m_physicalExplainDuration = -1;
    }

    public void endPhysical() {
        m_physicalExplainDuration = System.currentTimeMillis() - m_physicalExplainStart;
    }

    public void startLoadPlan() {
        m_loadPlanStart = System.currentTimeMillis();
        m_loadPlanDuration = -1;
    }

    public void endLoadPlan() {
        m_loadPlanDuration = System.currentTimeMillis() - m_loadPlanStart;
    }

    public void startExplain() {
        m_explainStart = System.currentTimeMillis();
        m_explainDuration = -1;
    }

    public void endExplain() {
        m_explainDuration = System.currentTimeMillis() - m_explainStart;
    }

    public void startParse() {
        m_parseStart = System.currentTimeMillis();
        m_parseDuration = -1;
    }

    public void endParse() {
        m_parseDuration = System.currentTimeMillis() - m_parseStart;
    }

    public void startStore() {
        m_storeStart = System.currentTimeMillis();
        m_storeDuration = -1;
    }

    public void endStore() {
        m_storeDuration = System.currentTimeMillis() - m_storeStart;
    }

    public void storeProfilingResults() {
        final String resourceName = "storeProfilingResults";
        try {
            final PreparedStatement storeProfilingInfo = m_connectionManager.getPwPreparedStatement(STORE_PROFILING_DATA);
            storeProfilingInfo.setLong(1, m_instanceId);
            storeProfilingInfo.setLong(2, m_statementId);
            storeProfilingInfo.setString(3, DateManipulation.getPlanTime(new Timestamp(I3Time.getTime())));
            storeProfilingInfo.setLong(4, m_allExplainDuration);
            storeProfilingInfo.setLong(5, m_physicalExplainDuration);
            storeProfilingInfo.setLong(6, m_loadPlanDuration);
            storeProfilingInfo.setLong(7, m_explainDuration);
            storeProfilingInfo.setLong(8, m_parseDuration);
            storeProfilingInfo.setLong(9, m_storeDuration);
            // Exactly one inserted row counts as success; any other count throws, which the first
            // catch logs, so commitPw is skipped.
            final int insertionResult = storeProfilingInfo.executeUpdate();
            if (insertionResult != 1) throw new ExplainException("unable to update pw with profiling info!!!");
            m_connectionManager.commitPw();
        } catch (ExplainException e) {
            // Every failure, including a wrong row count, is logged at finest level under the
            // statement id and swallowed, so callers get no signal.
            TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST,
                    resourceName + ":unable to update pw with profiling info!!!", e);
        } catch (SQLException sqle) {
            TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST,
                    resourceName + ":unable to update pw with profiling info!!!", sqle);
        } catch (Exception e) {
            TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST,
                    resourceName + ":unable to update pw with profiling info!!!", e);
        } finally {
            // Runs on every path, releasing the statement fetched under the same key.
            m_connectionManager.closeStatement(STORE_PROFILING_DATA);
        }
    }
}
