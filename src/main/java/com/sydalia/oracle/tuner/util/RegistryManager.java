package com.sydalia.oracle.tuner.util;

import com.sydalia.shared.util.registry.RegistryRequestBuilder;

import java.util.Date;

import org.jdom.Element;

/**
 * Loads settings from PCF Registry
 * 
 */

public class RegistryManager {

    private static final String THROWER = "TUNER-REGISTRY-MANAGER";
    private static final String REGISTRY_LOCATION = "/registry/products/indepth-oracle/";

    private static final String REGISTRY_FOLDER = "indepth-oracle";
    private static final String REGISTRY_NAME = "tuner";
    private static final String STATEMENTS_FILE_LOCATION = "statements-file-location";
    private static final String NUMBEROF_DAYS_BEFORE_RE_EXPLAIN = "number-of-days-before-re-explain";
    private static final String GET_MAX_BATCH_FAILS = "max-batch-fails";
    private static final String PREVIOUS_DAYS_FOR_BATCH = "previous-days-for-batch"; 
    private static final String ENABLE_LOG_PERFORMANCE = "enable-instrumentation"; 
    private static final String GET_PARSER_TIMEOUT = "parser-timeout"; 
    private static final String FORMATT_DISABLE = "formatt-disable"; 
    private static final String GET_PARSER_MAX_GUESSING = "parser-max-guessing"; 
    private static final String WRITING_PW_MODE = "update-pw-in-debug-mode";
    private static final String DEBUG_SUPPORT_MODE = "debug-support-mode";
    private static final String GENERATE_SUPPORT_FILES = "generate-support-files";
    
    private static RegistryManager s_instance = null;

    private static Element s_tunerResponse = null;

    private static Date s_loadTime = null;

    private static boolean s_valid = false;

    /**
     * Constructor
     * 
     * @throws TunerException
     */
    private RegistryManager() throws TunerException {
        TunerLoggerManager
                .getInstance()
                .log(
                        0L,
                        TunerLoggerManager.LOG_SEVERITY_FINEST,
                        "Creating new RegistryManager instance. Loading Tuner settings from registry");
        s_loadTime = new Date();
        loadRegistry();
    }

    /**
     * Gets the instance of the RegisrtyManager
     * 
     * @return RegistryManager the singleton instance
     * @throws TunerException
     */
    public static synchronized RegistryManager getInstance()
            throws TunerException {
        // A failed or day-old load is reloaded into the same instance; getInstance is
        // synchronized, so two reloads never overlap.
        if (s_instance == null) {
            s_instance = new RegistryManager();
        } else if (!isValid()) {
            TunerLoggerManager.getInstance().log(
                    0L,
                    TunerLoggerManager.LOG_SEVERITY_FINER,
                    "Registry data is old, refreshing data");
            // If this reload throws, the exception reaches the caller and s_valid stays false, so
            // the next call tries again.
            loadRegistry();
        }
        return s_instance;
    }

    /**
     * Loads settings from the registry
     * 
     * @throws TunerException
     */
    private static void loadRegistry() throws TunerException {
        try {
            loadTunerRegistry();

            // Marked valid and stamped only after a successful load, which starts the one-day
            // validity window.
            s_valid = true;
            s_loadTime = new Date();
        } catch (TunerException te) {
            TunerLoggerManager.getInstance().log(
                    0L,
                    TunerLoggerManager.LOG_SEVERITY_SEVERE,
                    "Faild to load the registry", te);
            s_valid = false;
            throw te;
        }
    }

    private static void loadTunerRegistry() throws TunerException {
        try {
            RegistryRequestBuilder registryBuilder = new RegistryRequestBuilder(
                    0);
            registryBuilder.addGet(0, REGISTRY_LOCATION);
            // Holds the whole response; every getter below reads the indepth-oracle/tuner child
            // elements from it.
            s_tunerResponse = registryBuilder.sendRequestToFocal().getResponse(
                    0);
        } catch (Exception ex) {
            s_valid = false;
            throw new TunerException(
                    "Exception occured while trying to get Oracle instances data from the infrastructure registry. Message is: "
                            + ex.getMessage(), THROWER);
        }
    }

    /**
     * Returns the statements folder location
     * 
     * @return folder
     */
    public String getStatementsFileLocation() {
        // Throws NullPointerException if the folder or tuner element is absent from the response.
        String location = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME).getChildText(STATEMENTS_FILE_LOCATION);
        return location;
    }

    /**
     * Returns the max number of fails until batch end
     * 
     * @return int number of fails
     */
    public int getMaxBatchFails() {
        String location = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME)
                .getChildText(GET_MAX_BATCH_FAILS);
        // No default here: a missing value makes parseInt throw NumberFormatException.
        return Integer.parseInt(location);
    }

    /**
     * Returns the parser timeout for one sql
     * 
     * @return int timeout, or -1 if not set
     */
    public int getParserTimeOut() {
        String location = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME).getChildText(GET_PARSER_TIMEOUT);
        if (location == null) {
            // -1 means the setting is absent.
            return -1;
        }
        return Integer.parseInt(location);
    }

    /**
     * Returns max number of guesses
     * 
     * @return int max number, or -1 if not set
     */
    public int getParserMaxGuessing() {
        String location = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME).getChildText(GET_PARSER_MAX_GUESSING);
        if (location == null) {
            return -1;
        }
        return Integer.parseInt(location);
    }

    /**
     * Returns the number of days until statement should be run again
     * 
     * @return int number of days
     */
    public int getNumberOfDaysBeforeReExplain() {
        String location = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME).getChildText(NUMBEROF_DAYS_BEFORE_RE_EXPLAIN);
        // A missing value throws NumberFormatException, unlike the optional settings that return a
        // default.
        return Integer.parseInt(location);
    }

    /**
     * Returns the number of days that batch loads statements
     * 
     * @return int number of days
     */
    public int getPreviousDaysForBatch() {
        String location = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME).getChildText(PREVIOUS_DAYS_FOR_BATCH);
        if (location == null) {
            // An absent setting means 0 days.
            return 0;
        }
        return Integer.parseInt(location);
    }   

    /**
     * Returns whether performence logging is turned on
     * 
     */
    public boolean getLogPerformenceMode() {
        String location = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME).getChildText(ENABLE_LOG_PERFORMANCE);
        if (location == null) {
            return false;
        }
        // Any value other than "true", in any case, counts as false.
        if (location.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }
    
    /**
     * Returns whether formatting is disabled
     * 
     */
    public boolean disableFormatting() {
        String location = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME).getChildText(FORMATT_DISABLE);
        if (location == null) {
            return false;
        }
        if (location.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }
    
    /**
     * Returns whether the password is updated in debug mode
     * 
     */
    public boolean getWritingPwMode() {
        String location = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME).getChildText(WRITING_PW_MODE);
        if (location == null) {
            return false;
        }
        if (location.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    /**
     * Returns the debug support mode setting
     * 
     */
    public String getDebugSupportMode() {
        String debugSupportMode = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME).getChildText(DEBUG_SUPPORT_MODE);
        return debugSupportMode;
    }
    
    /**
     * Returns the generate support files setting
     * 
     */
    public String getCretateScriptMode() {
        
        String debugCretateScriptMode = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(
                REGISTRY_NAME).getChildText(GENERATE_SUPPORT_FILES);
        return debugCretateScriptMode;
    }
    
    /**
     * Returns whether data is valid or old
     * 
     * @return boolean
     */
    private static boolean isValid() {
        Date now = new Date();
        // One day in milliseconds: 24*60*60*1000 = 86,400,000.
        long day = 24 * 60 * 60 * 1000;

        // Data is invalid if the last load failed or it is older than a day
        if ((s_valid) && (now.getTime() <= s_loadTime.getTime() + day)) {
            return true;
        }
        return false;
    }    
}
