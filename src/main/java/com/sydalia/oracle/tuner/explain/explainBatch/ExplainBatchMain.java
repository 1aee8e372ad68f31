/*
 * Starts a batch explain for one database instance from three entry points: a server request
 * carrying XML, a direct call with values already parsed, and a command-line main. The request and
 * direct paths both end in batchExplainCallLogic. It reads the failure cap, re-explain aging,
 * look-back days and performance-log flag from the registry, using the BatchSetings defaults when
 * a read fails. It then builds a BatchSetings and runs an ExplainBatchManager. Failures reach the
 * client through the LoadBuilder as error code 999 and go to the tuner log.
 */
package com.sydalia.oracle.tuner.explain.explainBatch;

import java.io.IOException;

import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.RegistryManager;
import com.sydalia.oracle.tuner.util.TunerException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import org.jdom.Element;

public class ExplainBatchMain implements ServerClassInterface {

    /**
     * Any Throwable from the batch becomes a code 999 error in the response, including a bad
     * request attribute. The finally flush sends whatever the loader holds whether the run
     * succeeded or not.
     */
    public void serverClassFunction(ServerClassDataInterface data)
            throws Exception {
        Element tunerInfo = data.getXml().getRootElement();
        LoadBuilder loader = new LoadBuilder(data.getOutputStream());
        try {
            batchExplainCall(tunerInfo, loader);
        } catch (Throwable e) {
            String errorMessageText = "Received unexcpected error: ";
            loader.addErrorToResponse(999, errorMessageText);
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, errorMessageText, e);
        } finally {
            loader.flushStream();
        }
    }

    /**
     * Does the same as the request path but takes ready numeric values. Exceptions raised before
     * the batch runs, such as validation errors, propagate to this caller instead of being written
     * to the loader.
     */
    public static void batchExplainCallFromRepScenario(String instanceIdStr, int singleTimeoutInt, int maxStatementsInt, int maxParsesInt, LoadBuilder loader) throws ExplainException, NumberFormatException, IOException {
        batchExplainCallLogic(instanceIdStr, singleTimeoutInt, maxStatementsInt, maxParsesInt, loader);
    }

    /**
     * instance-id is read as child element text, while the three limits are attributes of the root
     * element. A missing attribute or a non-numeric value throws here, before any logging or
     * connection work.
     */
    private static void batchExplainCall(Element tunerInfo, LoadBuilder loader) throws ExplainException, NumberFormatException, IOException {
        String instanceId = tunerInfo.getChildText("instance-id");
        int singleTimeout = Integer.parseInt(tunerInfo.getAttribute("TIMEOUT").getValue());
        int maxStatements = Integer.parseInt(tunerInfo.getAttribute("STATEMENTS-NUM").getValue());
        int maxParses = Integer.parseInt(tunerInfo.getAttribute("PARSE-STATEMENTS").getValue());
        batchExplainCallLogic(instanceId, singleTimeout, maxStatements, maxParses, loader);
    }

    private static void batchExplainCallLogic(String instanceId, int singleTimeout, int maxStatements, int maxParses, LoadBuilder loader) throws ExplainException, NumberFormatException, IOException {
        // Neither is assigned again, so ExplainBatchManager receives null for both.
        String explainUser = null;
        String explainPassword = null;

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "*** EXPLAIN BATCH PROCESS START (instance-id:" + instanceId + ") ***");
        int maxAllowedFails;
        // Each registry read below has its own try. A TunerException from one logs a warning and
        // uses that setting's default, leaving the other reads unaffected.
        try {
            maxAllowedFails = RegistryManager.getInstance().getMaxBatchFails();
        } catch (TunerException error) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING,
                    "can not read 'MaxBatchFails' parameter from registry."
                    + " will using default value:" + BatchSetings.defaultMaxFailures);
            maxAllowedFails = BatchSetings.defaultMaxFailures;
        }

        int numberOfDaysBeforeReExplain;
        try {
            numberOfDaysBeforeReExplain = RegistryManager.getInstance().getNumberOfDaysBeforeReExplain();
        } catch (TunerException error) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING,
                    "can not read 'NumberOfDaysBeforeReExplain' parameter from registry."
                    + " will using default value:" + BatchSetings.defaultNumberOfDaysBeforeReExplain);
            numberOfDaysBeforeReExplain = BatchSetings.defaultNumberOfDaysBeforeReExplain;
        }

        int previousDaysForBatch;
        try {
            previousDaysForBatch = RegistryManager.getInstance().getPreviousDaysForBatch();
        } catch (TunerException error) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING,
                    "can not read 'Previous Days For Batch' parameter from registry."
                    + " will using default value:" + BatchSetings.defaultPreviousDaysForBatch);
            previousDaysForBatch = BatchSetings.defaultPreviousDaysForBatch;
        }

        boolean logPerformenceMode;
        try {
            logPerformenceMode = RegistryManager.getInstance().getLogPerformenceMode();
        } catch (TunerException error) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
                    "can not read 'Previous Days For Batch' parameter from registry."
                    + " will using default value: false");
            logPerformenceMode = false;
        }

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "EXPLAIN BATCH (instance-id:" + instanceId + ")" + "Parameters: single-timeout(" + singleTimeout + ") max-statements(" + maxStatements + ") max-to-parse(" + maxParses + ") frequency(" + previousDaysForBatch + "" + ") aging period(" + numberOfDaysBeforeReExplain + ')');
        // Created outside the try below, so an invalid value such as maxStatements 0 propagates as
        // ExplainException instead of becoming a 999 response here. A non-numeric instanceId in
        // the next line propagates as NumberFormatException the same way.
        BatchSetings parameters = new BatchSetings(maxStatements, maxParses, singleTimeout, numberOfDaysBeforeReExplain, previousDaysForBatch, maxAllowedFails, logPerformenceMode);
        ExplainBatchManager explainBatchManager = new ExplainBatchManager(Integer.parseInt(instanceId), explainUser, explainPassword, parameters);
        try {
            // false means the manager's failure count went past maxAllowedFails; with the default
            // of 50, the 51st failed statement ends the run.
            boolean batchRunOk = explainBatchManager.execute();
            if (!batchRunOk) {
                String message = "Batch stop due to too many fails. limit:" + maxAllowedFails + " instance-id:" + instanceId;
                loader.addErrorToResponse(999, message);
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, message);
            }
        } catch (Throwable e) {
            loader.addErrorToResponse(999, "Received unexcpected error: ");
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, "Received unexcpected error: ", e);
        }
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "*** EXPLAIN BATCH PROCESS FINISHED (Instance:" + instanceId + ")***");
    }

    /**
     * Expects args[0] as the number of statements and args[1] as the instance id. A missing or
     * non-numeric argument throws before the try and is not logged.
     */
    public static void main(String[] args) {
        int numToExplain = Integer.parseInt(args[0]);
        int instanceId = Integer.parseInt(args[1]);
        long diffTime = System.currentTimeMillis();
        try {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "*** STARTING EXPLAIN BATCH PROCESS ***");

            // The same count is passed as both max statements and max parses, so parsing is never
            // turned off by the parse limit. Timeout 5000, re-explain after 7 days and a look-back
            // of 1 day are fixed here.
            BatchSetings parameters = new BatchSetings(numToExplain, numToExplain, 5000, 7, 1, 50, false);// Last FIFTY is for Max-Failures Limit
            ExplainBatchManager batch = new ExplainBatchManager(instanceId, null, null, parameters);
            boolean isOK = batch.execute();
            if (!isOK) {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "EXPLAIN BATCH Exit due to too many explain/parse fails ");
            }

            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "*** EXPLAIN BATCH PROCESS FINISHED ***");
            diffTime = System.currentTimeMillis() - diffTime;
        } catch (Exception e) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_ALLWAYS, "EXPLAIN BATCH Exit due to unexpected error " + e);
        }


    }
}
