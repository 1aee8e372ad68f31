/*
 * Runs a single explain-and-parse of one stored statement against one database instance and
 * reports whether a plan resulted. The statement id and instance id arrive as strings and are
 * parsed to long and int. An ExplainConnectionManager for the instance is shared by a
 * PreParseInformation and an ExplainManager, whose doExplain runs before its connections are
 * freed. Errors are logged under the statement id rather than thrown, so a caller working through
 * many statements can go on to the next one.
 */
package com.sydalia.oracle.tuner.advisor;

import com.sydalia.oracle.tuner.explain.ExplainManager;
import com.sydalia.oracle.tuner.explain.entities.PreParseInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.util.RegistryManager;
import com.sydalia.oracle.tuner.util.TunerException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

public class ExplainCaller {
    public ExplainCaller() {
        super();
    }

    /**
     * Returns true only when an ExplainManager was built and reports a non-null plan id after the
     * attempt. Any failure before the manager exists, or an explain that yields no plan id, gives
     * false.
     */
    public static boolean explainStatement(String statementId,
                                           String instanceId,
                                           String instanceName,
                                           String serverName) {
        boolean explainDone = false;
        ExplainManager explainManager = null;
        try {
            // Null credentials are passed to the connection manager, and the log line below prints
            // a user only when one is set.
            String explainUser = null;
            String explainPassword = null;
            boolean withParse = true;
            char planType = 'E';
            boolean collectPlan = false;

            TunerLoggerManager.getInstance().log(Long.parseLong(statementId), TunerLoggerManager.LOG_SEVERITY_FINER,
                                                 "Performing explain/parse on statement " + statementId + ". explain type is: " +
                                                 "single estimated explai " + "from recommend" +
                                                 (withParse ? "(with parse)" : "(without parse)") +
                                                 (explainUser != null ? " Explain user is: " + explainUser : ""));

            TunerLoggerManager.getInstance().log(Long.parseLong(statementId), TunerLoggerManager.LOG_SEVERITY_FINER, "*** STARTING EXPLAIN PROCESS ***");

            ExplainConnectionManager connectionManager = new ExplainConnectionManager(Integer.parseInt(instanceId),
                                                                                      explainUser, explainPassword);
            boolean logPerformenceMode;
            try {
                // The performance-logging mode is read from the registry. If reading it raises
                // TunerException, false is used and the explain continues.
                logPerformenceMode =
                        RegistryManager.getInstance().getLogPerformenceMode();
            } catch (
                    TunerException e) {
                TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE,
                                                     "can not " + "read 'Previous Days For Batch' parameter " +
                                                     "from registry." +
                                                     " will using default value: false");
                logPerformenceMode = false;
            }

            PreParseInformation preParseInfo =
                new PreParseInformation(connectionManager);

            explainManager =
                    new ExplainManager(Long.parseLong(statementId), connectionManager, 'E', null, null, null,
                                       preParseInfo, serverName, instanceName);

            // Errors from doExplain are caught here so that freeExplainConnections below still
            // runs whether the explain succeeded or threw.
            try {
                explainManager.doExplain(true, 'E', false,
                                         logPerformenceMode);
            } catch (com.sydalia.oracle.tuner.util.TunerException te) {
                TunerLoggerManager.getInstance().log(Long.parseLong(statementId), TunerLoggerManager.LOG_SEVERITY_FINE,
                                                     "Received tuner error: ", te);
            } catch (Throwable e) { //need to prevent the next statements from failing.
                TunerLoggerManager.getInstance().log(Long.parseLong(statementId), TunerLoggerManager.LOG_SEVERITY_FINE,
                                                     "Received unexcpected error: ", e);
            }

            // Not reached when an earlier step such as building the connection manager throws; in
            // that case only the outer handlers run, and they only log.
            explainManager.freeExplainConnections(true);

            TunerLoggerManager.getInstance().log(Long.parseLong(statementId), TunerLoggerManager.LOG_SEVERITY_FINER,
                                                 "finished explain/parse on statement " + statementId);
        } catch (com.sydalia.oracle.tuner.util.TunerException te) {
            TunerLoggerManager.getInstance().log(Long.parseLong(statementId), TunerLoggerManager.LOG_SEVERITY_FINE,
                                                 "Received tuner error: ", te);
        } catch (Throwable e) {
            TunerLoggerManager.getInstance().log(Long.parseLong(statementId), TunerLoggerManager.LOG_SEVERITY_SEVERE,
                                                 "Received unexcpected error: ", e);
        }
        // Checked after both catch blocks, so an explain that threw still counts as done if the
        // manager already holds a plan id.
        if ((explainManager != null) && (explainManager.getPlanId() != null)) {
            explainDone = true;
        }
        return explainDone;
    }
}
