/*
 * Explains one batch statement through ExplainManager and turns the outcome into a success flag
 * for the batch loop in ExplainBatchManager. A handler is built per statement with the shared
 * connection manager, pre-parse information and server and instance names. execute catches every
 * Throwable, so one bad statement cannot end the loop, and only the returned flag feeds the
 * failure count.
 */
package com.sydalia.oracle.tuner.explain.explainBatch;

import com.sydalia.oracle.tuner.explain.ExplainManager;
import com.sydalia.oracle.tuner.explain.entities.PreParseInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLogger;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

/**
 * This object will operate on a single statement actions
 */
public final class SingleStatementHandler {

    private final StatementLoadDetails m_statementDetails;
    /**
     * Set by the batch loop, true only for statements within the parse limit; it is handed to
     * doExplain as its first argument.
     */
    private final boolean m_doParse;
    private final PreParseInformation m_preParseInfoBatcCollection;
    private final ExplainConnectionManager m_connectionManager;
    private final String m_serverName;
    private final String m_instanceName;

    public SingleStatementHandler(ExplainConnectionManager connectionManager, StatementLoadDetails statementDetails, boolean doParse, PreParseInformation preParseInfoBatcCollection, String serverName, String instanceName) {
        m_statementDetails = statementDetails;
        m_connectionManager = connectionManager;
        m_doParse = doParse;
        m_preParseInfoBatcCollection = preParseInfoBatcCollection;
        m_serverName = serverName;
        m_instanceName = instanceName;
    }

    /**
     * 
     * @return the status of the operation "true" means ok.
     */
    public boolean execute(boolean logPerformenceMode) {
        boolean status = true;
        TunerLogger log = TunerLoggerManager.getInstance();


        try {
            ExplainManager explainManager = null;
            // Old-style statements pass null plan id and plan hash; the others pass both from the
            // load details.
            if (m_statementDetails.isOldFasion()) {
                explainManager = new ExplainManager(m_statementDetails.getStatementId(), m_connectionManager, m_statementDetails.getPlanType(), null, null, null, m_preParseInfoBatcCollection, m_serverName, m_instanceName);
            } else {
                explainManager = new ExplainManager(m_statementDetails.getStatementId(), m_connectionManager, m_statementDetails.getPlanType(), m_statementDetails.getPlanId(), m_statementDetails.getPlanHash(), null, m_preParseInfoBatcCollection, m_serverName, m_instanceName);
            }
            explainManager.doExplain(m_doParse, m_statementDetails.getPlanType(), false, logPerformenceMode);
            explainManager = null;
        } catch (ExplainException e) {
            // A non-DML statement counts as a success, so it does not raise the batch failure
            // count.
            if (e.getErrorCode() != TunerErrorCodes.EC_NOT_DML) {// error code 307 is not counted as a failure
                String errorMessageText = "Received unexcpected error: ";
                log.log(m_statementDetails.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, errorMessageText, e);
                status = false;
            } else {
                status = true;
            }
        } catch (Exception e) {
            String errorMessageText = "Received unexcpected error: ";
            log.log(m_statementDetails.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, errorMessageText, e);
            status = false;
        } catch (Throwable e) {
            String errorMessageText = "Received unexcpected error: ";
            log.log(m_statementDetails.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, errorMessageText, e);
            status = false;
        }
        return status;
    }
}
