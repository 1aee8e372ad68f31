/*
 * Runs the native tuner's explain batch for one database and repeats failed runs. executeLogic
 * reads two limits from the host/sid global parameters, trims the oldest crash text files in the
 * instance's temp log folder, then calls TunerWrapper.runBatch in a loop.
 * readAdditionalInputProperties copies XML root attributes into additionalProperties, which every
 * tuner run receives. Its STATEMENTS-NUM value also caps the retry limit, so it affects
 * initRegistryParameters only when it runs first. After the loop, errorCode and errorMessageText
 * describe the last failed run, or are cleared if a run succeeded.
 */
package com.sydalia.oracle.shared.tuner.batch;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.NativeProcessController;
import com.sydalia.oracle.shared.PssBatchJob;
import com.sydalia.oracle.shared.TunerWrapper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

import org.jdom.Element;

public final class PssBatchExplain extends PssBatchJob {
    
    /**
     * Fallbacks that getPositiveParameter returns when a registry value is missing, unparsable or
     * out of range. MAX_PREPARSED_FILES is the ceiling for the file limit.
     */
    private static int DEFAULT_MAX_RETRIES = 5;
    private static int DEFAULT_MAX_PREPARSED_FILES = 20;
    private static int MAX_PREPARSED_FILES = 1000;
    
    public PssBatchExplain() {
        super("PssBatchExplain", false);
    }
    
    /**
     * Both stay -1 until initRegistryParameters sets them; with maxRetries at -1 the retry loop
     * would not run at all.
     */
    private int maxRetries = -1;
    private int maxPreparsedFiles  = -1;
    /**
     * Also serves as the ceiling for maxRetries; it is replaced by STATEMENTS-NUM when that
     * attribute parses as an int.
     */
    private int stmtsToExplain = 1000;  // Default value
    
    protected void executeLogic(OutputStream os) throws Exception {
        myLogger.fine("Started");
        
        initRegistryParameters();
        
        deleteOldPreparsedFiles();  // Make sure the temp folder does not have too many files
        
        String tunerCmd = "EXPLN";
        int retry = 1;

        // A run is repeated only when the tuner fails without an error message (batchError null);
        // success or any message, empty or not, ends the loop. With maxRetries 5 and every run
        // failing that way, runs 1 through 5 execute.
        while (retry <= maxRetries) {
            
            // Reset the error parameters so the batch job fails only if all the pss_tuner runs failed
            errorCode = 0;
            errorMessageText = "";

            TunerWrapper tunerWrapper = new TunerWrapper();
            // Tells the tuner which attempt this is; the same Properties object is reused, so the
            // value is overwritten on each pass.
            additionalProperties.setProperty("pss_explain_batch_run_no", "" + retry);
            myLogger.fine("Starting tuner for explain, retry number " + retry);
            int tunerStatus = tunerWrapper.runBatch(hostName, sid, databaseId, tunerCmd, additionalProperties, 
                                                    NativeProcessController.PssBatchExplain);
            myLogger.fine("Run Status=" + tunerStatus + " (0 is OK Any Other Number Is Not)");
            if(tunerStatus == 0)
            {
                tunerWrapper.deleteTunerBatchErrorFile();
                break;
            }
            else
            {
                errorCode = InspectConstants.ERR_TUNER_BATCH_FAILED;
                String batchError = tunerWrapper.getBatchErrorMessage();

                if(batchError == null)
                    errorMessageText = "pss_tuner failed abnormally for " + databaseId +
                            " explain calculation, check tuner logs/traces. sid=" + sid +
                            ", host=" + hostName + ", instance id=" + instanceId;
                else
                {
                    if(!batchError.equals(""))
                    {
                        errorMessageText = batchError;
                        break;
                    }
                    else
                    {
                        errorMessageText = "pss_tuner failed abnormally for " + databaseId +
                                " explain calculation, check tuner logs/traces. sid=" + sid +
                                ", host=" + hostName + ", instance id=" + instanceId;
                        break;
                    }
                }

                retry++;
            }
        }
        
        myLogger.fine("Finished");
    }
    
    protected void readAdditionalInputProperties(Element rootElement) {
        additionalProperties = new Properties();
        // Each attribute is optional; only the ones present are forwarded as tuner properties.
        String maxStmtsToExplain = rootElement.getAttributeValue("STATEMENTS-NUM");
        String explainTimeout = rootElement.getAttributeValue("TIMEOUT");
        String maxStmtsToParse = rootElement.getAttributeValue("PARSE-STATEMENTS");
        String maxPlansPerStmt = rootElement.getAttributeValue("PLANS-PER-STMT-NUM");

        if (null != maxStmtsToExplain) {
            additionalProperties.setProperty("pss_pw_explains_no", maxStmtsToExplain);
            // A non-numeric value is still forwarded as a property but leaves stmtsToExplain
            // unchanged.
            try {
                stmtsToExplain = Integer.parseInt(maxStmtsToExplain);
            }
            catch (Throwable t) {
                myLogger.fine("Failed to parse maxStmtsToExplain parameter.", t);
            }
        }
        if (null != explainTimeout) {
            additionalProperties.setProperty("pss_pw_timeout", explainTimeout);
        }
        if (null != maxStmtsToParse) {
            additionalProperties.setProperty("pss_max_stmts_to_parse", maxStmtsToParse);
        }
        if (null != maxPlansPerStmt) {
            additionalProperties.setProperty("pss_max_plans_per_stmt", maxPlansPerStmt);
        }
    }
    
    private void initRegistryParameters() {
        GlobalParams gp = GlobalParamsMgr.getParams(hostName, sid);
        // The number of statements to explain is used as the upper bound for the retries
        maxRetries = getPositiveParameter(gp, "explain.max-retries", stmtsToExplain, DEFAULT_MAX_RETRIES);

        maxPreparsedFiles = getPositiveParameter(gp, "explain.max-preparsed-files", MAX_PREPARSED_FILES, DEFAULT_MAX_PREPARSED_FILES);
        
        myLogger.fine("Explain recovery parameters: max-retries = " + maxRetries + " max-preparsed-files = " + maxPreparsedFiles);
    }
    
    /**
     * Accepts only values from 1 to maximumVal inclusive; anything else, including a parse
     * failure, is logged and defaultVal is returned. For example, explain.max-preparsed-files set
     * to 1500 exceeds 1000 and yields 20, and a missing value parses the default string itself.
     */
    private int getPositiveParameter(GlobalParams gp, String name, int maximumVal, int defaultVal) {
        try {
            int value = Integer.parseInt(gp.getParam(name, ""+defaultVal));
            if (value > 0 && value <= maximumVal) {
                return value;
            }
            myLogger.config("-1", "Illegal value for " + name + " parameter", null);
            return defaultVal;
        }
        catch (Throwable t) {
            myLogger.config("-1", "Illegal value for " + name + " parameter", null, t);
            return defaultVal;
        }
    }
    
    private void deleteOldPreparsedFiles() {
        File preparsedFilesFolder = new File(
                "products/oracle/fp/" + hostName + "/" + sid + "/log/temp"
        );
        if (! preparsedFilesFolder.exists()) {
            return;
        }
        File[] preparsedFilesList = preparsedFilesFolder.listFiles(preparsedFilesFilter);
        // Keeps the newest maxPreparsedFiles files: sorting by modification time puts the oldest
        // first, so the first excess entries are deleted. With 25 files and a limit of 20, the 5
        // oldest go.
        if (preparsedFilesList.length > maxPreparsedFiles) {
            int numberOfFilesToDelete = preparsedFilesList.length - maxPreparsedFiles;
            Arrays.sort(preparsedFilesList, fileTimeComparator);
            for (int i=0 ; i<numberOfFilesToDelete ; i++) {
                myLogger.finest("Deleting file " + preparsedFilesList[i].getName());
                try {
                    preparsedFilesList[i].delete();
                }
                catch (Throwable t) {
                    myLogger.config("-1", "Failed to delete preparsed file " + preparsedFilesList[i].getPath(), null, t);
                }
            }
        }
    }
    
    /**
     * Matches only files named preparse_info_crash_*.txt; other files in the folder are never
     * counted or deleted.
     */
    private static FilenameFilter preparsedFilesFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            if (name.startsWith("preparse_info_crash_") && name.endsWith(".txt")) {
                return true;
            }
            return false;
        }
    };
    
    private static Comparator fileTimeComparator = new Comparator() {

        /**
         * We can use the default equals, all that we need is to qualify as a Comparator
         */
        public boolean equals(Object obj) {
            return (obj == this);
        }

        /**
         * Compares the last modified timestamps of the two files
         */
        public int compare(Object first, Object second) {
            // Returns only the sign of the long difference, which the ascending sort uses to place
            // older files first; any failure orders the first file before the second.
            try {
                long diff = ((File)first).lastModified() - ((File)second).lastModified();
                return (diff < 0 ? -1 : (diff > 0 ? 1 : 0));
            }
            catch (Throwable t) {}
            return -1;
        }
    };
    
    public static void main(String[] args) {
        // just for tests
        PssBatchExplain batch = new PssBatchExplain();
        // Sets only host and sid, the two values that initRegistryParameters and the folder path
        // need.
        batch.hostName = "testhost1.example";
        batch.sid = "ORA10G";
        batch.initRegistryParameters();
        batch.deleteOldPreparsedFiles();
        System.exit(0);
        
        try {
            PssBatchExplain batchExplain = new PssBatchExplain();
            batchExplain.serverClassFunction(null);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
