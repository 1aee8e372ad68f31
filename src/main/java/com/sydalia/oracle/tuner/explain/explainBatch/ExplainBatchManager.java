/*
 * Runs one batch explain over a single instance. execute opens an ExplainConnectionManager and
 * gets the statement list from the StatementsLoaderFactory. On Oracle versions above 8 it gathers
 * object ids through ObjectsBatchRepository and tries to write them into a temporary plan table
 * under the shared plan id -1. It then builds the PreParseInformation that all statements share
 * and explains each statement with its own SingleStatementHandler. The helper methods use the
 * connection manager stored in a field, so they work only within execute, which frees the
 * connections in its finally block.
 */
package com.sydalia.oracle.tuner.explain.explainBatch;

import com.sydalia.oracle.tuner.explain.entities.PreParseInformation;
import com.sydalia.oracle.tuner.explain.explainBatch.statements.StatementsLoader;
import com.sydalia.oracle.tuner.explain.explainBatch.statements.StatementsLoaderFactory;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLogger;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import oracle.sql.CLOB;

/**
 * This class is the entry point to the batch process (explaining statements the
 * automaticity)
 */
public final class ExplainBatchManager {

    private final int m_instanceId;
    private ExplainConnectionManager m_connectionManager;
    private final String m_explainUser;
    private final String m_explainPassword;
    private final BatchSetings m_parameters;
    /**
     * Stay empty until getServerAndInstanceName fills them, and remain empty if that lookup fails.
     * Both are passed unchanged to every SingleStatementHandler.
     */
    private String m_serverName = "";
    private String m_instanceName = "";
    private static final String BUILD_TMP_PLAN_OBJS_BATCH = "build-tmp-plan-objs-batch";
    private static final String GET_SERVER_AND_INSTANCE_NAME = "get-server-and-instance-name";
    /**
     * Shared plan id for the batch-wide cache, so the rows prepareTmpPwTable writes and the rows
     * buildPreParseInfo reads use the same key.
     */
    private static final int COMMON_BATCH_PLANS_ID = -1;

    public enum BatchType {

        pwProcess, nonExplain
    };

    public ExplainBatchManager(int instanceId, String explainUser, String explainPassword, BatchSetings parameters) {
        m_instanceId = instanceId;
        m_explainUser = explainUser;
        m_explainPassword = explainPassword;
        m_parameters = parameters;
    }

    /*
     * returns false when the batch stopped due to too many fails, true otherwise.
     */
    public boolean execute() throws PssInternalException {
        // A new connection manager is created on each call and replaces the field's earlier value.
        m_connectionManager = new ExplainConnectionManager(m_instanceId, m_explainUser, m_explainPassword);
        int instanceOracleVersion = m_connectionManager.getProdOracleVersion();
        try {
            StatementsLoader statementsLoader = StatementsLoaderFactory.getInstance().getStatementsLoader(m_connectionManager, m_instanceId, m_parameters);
            ObjectsBatchRepository repository = new ObjectsBatchRepository(m_connectionManager, statementsLoader, m_instanceId, m_parameters);
            String objectIds;
            // On version 8 and below the id text stays empty, which sends the cache step and
            // pre-parse lookup below down their empty-input paths.
            if (instanceOracleVersion > 8) {
                objectIds = repository.getObjectsIdsText();
            } else {
                objectIds = "";
            }
            try {
                buildCacheForBatch(objectIds);
            } catch (ExplainException e) {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Fail to prepare tmp pw table for Building the cache "
                        + "\nMaybe this instance is Oracle ver.8\n" + " Running batch with empty cache", e);

                // Clearing the ids makes buildPreParseInfo use its plain constructor instead of
                // reading plan id -1.
                objectIds = "";
            }
            PreParseInformation preParseInfoBatcCollection = buildPreParseInfo(objectIds);
            return batchMainLoop(statementsLoader, preParseInfoBatcCollection);

        } finally {
            freeConnection();
        }
    }

    private void getServerAndInstanceName() {
        try {
            PreparedStatement namesGetter = m_connectionManager.getPwPreparedStatement(GET_SERVER_AND_INSTANCE_NAME);
            namesGetter.setInt(1, m_instanceId);
            ResultSet results = namesGetter.executeQuery();
            // When the query returns several rows the last one wins; with no rows the empty
            // defaults stay.
            while (results.next()) {
                m_serverName = results.getString(1);
                m_instanceName = results.getString(2);
            }
            results.close();
        } catch (SQLException sqle) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "unable to get server / instance names!", sqle);
        } catch (ExplainException e) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "unable to get server / instance names!\nPlease check that statements.xml file is update.", e);
        } finally {
            m_connectionManager.closeStatement(GET_SERVER_AND_INSTANCE_NAME);
        }
    }

    /**
     * A statement is explained with parse only while the running count is within the parse limit.
     * With a limit of 3, statements 1 to 3 get fullExplain true, and from the 4th on it stays
     * false for the rest of the run. The loop ends when the list runs out or the failures exceed
     * the allowed count, and the return value tells which of the two happened.
     */
    private boolean batchMainLoop(StatementsLoader statementsLoader, PreParseInformation preParseInfoBatcCollection) throws ExplainException {
        boolean valid = true;
        TunerLogger log = TunerLoggerManager.getInstance();

        int counter = 0;
        int failerCount = 0;
        int limit = m_parameters.getMaxNumberOfParseActions();
        int failesLimit = m_parameters.getmaxAllowedFailures();
        boolean fullExplain = true;
        getServerAndInstanceName();
        List<StatementLoadDetails> statements = statementsLoader.getStatements();
        Iterator iter = statements.iterator();
        while (valid && iter.hasNext()) {
            counter++;
            if (counter > limit) {
                fullExplain = false;
            }
            StatementLoadDetails statementId = (StatementLoadDetails) iter.next();
            SingleStatementHandler statementHandler = new SingleStatementHandler(m_connectionManager, statementId, fullExplain, preParseInfoBatcCollection, m_serverName, m_instanceName);
            log.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "EXPLAIN BATCH Start process statement id:" + statementId.getStatementId() + " Type(" + statementId.getPlanType() + ") instance-id(" + m_instanceId + ')');
            boolean succeed = statementHandler.execute(m_parameters.getLogPerformenceMode());
            log.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "EXPLAIN BATCH End process statement id:" + statementId.getStatementId() + " Status(" + (succeed ? "Ok" : "Fail") + ") instance-id(" + m_instanceId + ')');
            if (!succeed) {
                failerCount++;
            }
            // The test is strictly greater: with a cap of 50, fifty failures still continue, and
            // the fifty-first stops the loop after that statement.
            if (failerCount > failesLimit) {
                valid = false;
            }
        }

        // counter is the number of statements attempted, so after an early stop it is below the
        // list size.
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "EXPLAIN BATCH statistics: planed-quantity(" + m_parameters.getMaxNumberOfStatements() + ") actual-quantity(" + counter + ") fails(" + failerCount + ") instance-id(" + m_instanceId + ')');
        return valid;
    }

    private void buildCacheForBatch(String objectIds) throws ExplainException {
        prepareTmpPwTable(objectIds, m_connectionManager, m_instanceId, true, "");
    }

    /**
     * Writes the id text into the temporary plan-objects table through the named callable
     * statement, binding plan id, instance id and the text as a CLOB. Batch calls use the shared
     * plan id -1, other callers pass their own plan id, and an empty id text writes nothing.
     */
    public static void prepareTmpPwTable(String objectIds, ExplainConnectionManager connectionManager, long instanceId, boolean isBatch, String actPlanId) throws ExplainException {
        if (objectIds.length() > 0) {
            String usePlanId;
            if (isBatch) {
                usePlanId = "" + ExplainBatchManager.COMMON_BATCH_PLANS_ID;
            } else {
                usePlanId = actPlanId;
            }

            try {
                CallableStatement buildTmpObjs = connectionManager.getPhysicalExplainCallableStatement(ExplainBatchManager.BUILD_TMP_PLAN_OBJS_BATCH);
                buildTmpObjs.setString(1, usePlanId);
                buildTmpObjs.setLong(2, instanceId);
                CallableStatement stmt = null;
                try {
                    Connection conn = connectionManager.getProdPhysicalExplainConnection();
                    // The CLOB is created as a temporary LOB with DBMS_LOB.CREATETEMPORARY on the
                    // production explain connection, then filled from position 1. Only this
                    // CLOB-creating call is closed in the finally below.
                    stmt = conn.prepareCall("{ call DBMS_LOB.CREATETEMPORARY(?, TRUE)}");
                    stmt.registerOutParameter(1, oracle.jdbc.OracleTypes.CLOB);
                    stmt.execute();
                    CLOB newClob = (CLOB) stmt.getObject(1);
                    newClob.setString(1, objectIds);
                    buildTmpObjs.setClob(3, newClob);
                    // Exactly one row must be affected; any other count raises
                    // EC_ORACLE_ERROR_DURING_PREPARSE, the same code that wraps a SQLException
                    // below.
                    if (buildTmpObjs.executeUpdate() != 1) {
                        throw new ExplainException("unable to set plans information into tmp table !!!", TunerErrorCodes.EC_ORACLE_ERROR_DURING_PREPARSE);
                    }
                } finally {
                    if (stmt != null) {
                        try {
                            stmt.close();
                        } catch (SQLException e) {
                        }
                    }
                }
            } catch (SQLException sqle) {
                throw new ExplainException("unable to set plans information into tmp table!!!", TunerErrorCodes.EC_ORACLE_ERROR_DURING_PREPARSE, sqle, 1);
            }

        }
    }

    /**
     * When ids are present it tries the cached plan id -1 and falls back to the plain constructor
     * on ExplainException. That way the batch carries on without the cache instead of failing.
     */
    private PreParseInformation buildPreParseInfo(String objectIds) {
        PreParseInformation preParseInfoBatcCollection;
        if (objectIds.length() > 0) {
            try {
                preParseInfoBatcCollection = new PreParseInformation(ExplainBatchManager.COMMON_BATCH_PLANS_ID, m_connectionManager);
            } catch (ExplainException e) {
                preParseInfoBatcCollection = new PreParseInformation(m_connectionManager);
            }
        } else {
            preParseInfoBatcCollection = new PreParseInformation(m_connectionManager);
        }
        return preParseInfoBatcCollection;
    }

    /**
     * A failure while freeing is only logged, so it does not replace the result or exception of
     * execute.
     */
    private void freeConnection() {
        try {
            m_connectionManager.freeExplainConnections(true);
        } catch (ExplainException error) {
            String errorMessageText = "Free connection unexcpected error(instance-id)" + m_instanceId + "): ";
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, errorMessageText, error);
        }
    }
}
