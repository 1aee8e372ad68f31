package com.sydalia.db2.tuner.util;

import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;

import java.util.Date;

import org.jdom.Element;

/**
 * A registry manager. This class is responsible to retrieve settings from registry<br>
 * Implements singleton design - so anywhere you need to the instance call the getInstance method.<br>
 * When getting instance the settings retrieve from registry.<br>
 * This manager checks for registry settings expiration. when set to expire, it will be reloaded from registry.<br>
 */
public class RegistryManager {
    
    /**
     * Not final: the three-argument getInstance overwrites these for every later caller, including
     * calls to the no-argument getInstance.
     */
    private static String REGISTRY_LOCATION = "/registry/products/indepth-db2/";    
    private static String REGISTRY_FOLDER = "indepth-db2";    
    private static String REGISTRY_NAME = "tuner";
    
    // Registry parameters
    private static final String NUMBER_OF_DAYS_BEFORE_RE_EXPLAIN = "number-of-days-before-re-explain";
    private static final String NEVER_EXPLAINED_STATEMENT_DEFAULT = "never-explained-statement-default";
    private static final String NEW_EXPLAIN_TIMESLICE_DEFAULT = "new-explain-timeslice-default";
    private static final String EXPLAIN_QUERY_TIMEOUT = "explain_query_timeout_in_seconds";
    private static final String EXPLAIN_PROCESS_TIMEOUT = "explain_process_timeout_in_minutes";
    
    /**
     * All state is static, so every RegistryManager shares one loaded response.
     */
    private static RegistryManager s_instance = null;
    private static Element s_tunerResponse = null;
    private static Date s_loadTime = null;
    private static boolean s_valid = false;
    
    /*
     * Private constructor - to achieve singleton implementation
     */
    private RegistryManager() throws ExplainException {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "Creating new RegistryManager instance. Loading Tuner settings from registry");
        // Set before loading so isValid has a load time even if the first load fails.
        s_loadTime = new Date();
        loadRegistry();
    }
    
    /**
     * Composes the RegistryManager instance using the current registry locations.<br>
     * @return instance of RegistryManager
     * @throws ExplainException 
     */
    public static synchronized RegistryManager getInstance() throws ExplainException{
        if (s_instance == null) {
            s_instance = new RegistryManager();
        } else if(!isValid()){
            // settings expired - reload from registry.
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "Registry data is old, refreshing data");
            // A reload failure throws ExplainException; s_tunerResponse still holds the previous
            // response until a later load succeeds.
            loadRegistry();
        }
        
        return s_instance;
    }
           
    /**
     * Composes the RegistryManager instance according to locations sent.<br>
     * @param registryLocation - registry location full path.
     * @param registryFolder - folder name in registry.
     * @param registryName - name of key folder in registry.
     * @return instance of RegistryManager
     * @throws Exception 
     */
    public static synchronized RegistryManager getInstance(String registryLocation, String registryFolder, String registryName) throws Exception{
        // New locations only take effect at the next load; a still-valid instance keeps returning
        // data from the old location.
        REGISTRY_LOCATION = registryLocation;
        REGISTRY_FOLDER = registryFolder;
        REGISTRY_NAME = registryName;
        
        if (s_instance == null) {
            s_instance = new RegistryManager();
        } else if(!isValid()){
            // settings expired - reload from registry.
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "Registry data is old, refreshing data");
            loadRegistry();
        }
        
        return s_instance;
    }
    
    /**
     * Do the registry accessing code
     * @throws ExplainException
     */
    private static void loadRegistry() throws ExplainException{
        try {
            loadTunerRegistry();
            // Valid is set and the clock restarted only after a successful load.
            s_valid = true;
            s_loadTime = new Date();
        } catch (Exception e) {
            s_valid = false;
            throw new ExplainException("Faild to load the registry", e);
        }
    }
    
    /**
     * Load relevant settings needed for Tuner from registry.
     * @throws Exception
     */
    private static void loadTunerRegistry() throws Exception{
        try {            
            RegistryRequestBuilder registryBuilder = new RegistryRequestBuilder(0);
            // Only REGISTRY_LOCATION is requested; REGISTRY_FOLDER and REGISTRY_NAME are used
            // later to navigate the response.
            registryBuilder.addGet(0, 
                                    REGISTRY_LOCATION               
                                    );
            s_tunerResponse = registryBuilder.sendRequestToFocal().getResponse(0);
        } catch (Exception e) {
            s_valid = false;
            throw e;
        }
    }

    /*
     * Getters for the registry parameters
     */
    
    public int getNumberOfDaysBeforeReExplain() throws ExplainException{
        String daysBeforeReExplainStr;
        try {           
            daysBeforeReExplainStr = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(REGISTRY_NAME).getChildText(NUMBER_OF_DAYS_BEFORE_RE_EXPLAIN);  
        } catch (Exception exception) {
            throw new ExplainException("can not read 'NumberOfDaysBeforeReExplain' parameter from registry. will using default value", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, exception);
        } 
        
        return Integer.parseInt(daysBeforeReExplainStr);
    }
    
    public int getExplainQueryTimeout() throws ExplainException{
        String explainQueryTimeoutStr;
        try {           
            explainQueryTimeoutStr = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(REGISTRY_NAME).getChildText(EXPLAIN_QUERY_TIMEOUT);
        } catch (Exception exception) {         
            throw new ExplainException("can not read 'explain_query_timeout' parameter from registry. will using default value", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, exception);
        } 
        
        return Integer.parseInt(explainQueryTimeoutStr);
    }

    public int getExplainProcessTimeout() throws ExplainException{
        String explainProcessTimeoutStr;
        try {           
            explainProcessTimeoutStr = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(REGISTRY_NAME).getChildText(EXPLAIN_PROCESS_TIMEOUT);
        } catch (Exception exception) {         
            throw new ExplainException("can not read 'explain_process_timeout' parameter from registry. will using default value", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, exception);
        } 
        
        return Integer.parseInt(explainProcessTimeoutStr);
    }
    
    /**
     * @return the neverExplainedStatementDefault
     */
    public int getNeverExplainedStatementDefault() throws ExplainException{
        String neverExplainedStatementStr;
        try {
            neverExplainedStatementStr = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(REGISTRY_NAME).getChildText(NEVER_EXPLAINED_STATEMENT_DEFAULT);
        } catch (Exception exception) {          
            throw new ExplainException("can not read 'neverExplainedStatementDefault' parameter from registry. will using default value", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, exception);
        } 
    
        return Integer.parseInt(neverExplainedStatementStr);
    }

    /**
     * @return the newExplainTimesliceDefault
     */
    public int getNewExplainTimesliceDefault() throws ExplainException{  
        String newExplainTimesliceDefaultStr;
        
        try {           
            newExplainTimesliceDefaultStr = s_tunerResponse.getChild(REGISTRY_FOLDER).getChild(REGISTRY_NAME).getChildText(NEW_EXPLAIN_TIMESLICE_DEFAULT);
        } catch (Exception exception) {         
            throw new ExplainException("can not read 'newExplainTimesliceDefault' parameter from registry. will using default value", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, exception);
        } 
        
        return Integer.parseInt(newExplainTimesliceDefaultStr);
    }

    /*
     * Method returns registry loading results - true = success.
     * Loaded data older than one day is treated as invalid.
     * @return true if data currently loaded (or during loading) is valid.
     */
    private static boolean isValid() {
        Date currentTime = new Date();
        // One day in milliseconds: 86,400,000.
        long maxIntervalSinceLastLoad = 1000 * 60 * 60 * 24;
        // Loads that failed are always invalid, so every getInstance call retries until one
        // succeeds.
        if (!s_valid ||  currentTime.getTime() > (s_loadTime.getTime() + maxIntervalSinceLastLoad)){
            return false;
        }
        return true;
    }

}
