package com.sydalia.javaperf.j2c;

/**
 * Controls the heat seeker, survey caller, auto-instrumentation and conditional logging features
 * of an instrumentation list.
 */
public interface InstrumentationListManager
{
    /**
     * Returns whether the "heat seeker" is enabled
     */
    boolean isHSEnabled();

    /**
     * Enables or disables the "heat seeker".
     */
    void enableHeatSeeker(boolean enable) throws Exception;
    
    /**
     * Returns whether survey caller is enabled
     */
    boolean isSurveyCallerEnabled();

    /**
     * Enables or disables the "survey caller".
     */
    void enableSurveyCaller(boolean enable) throws Exception;
    
    /**
     * Enables or disables auto instrumentation.
     * 
     * @param enable
     * @throws Exception
     */
    void enableAutoInstrumentation(boolean enable) throws Exception;
    
    /**
     * A separate query from isSurveyCallerEnabled; both are kept on the interface.
     */
    boolean isSCEnabled();
    
    /**
     * Enables or disables conditional logging.
     * @param enable boolean
     * @throws Exception
     */
    void enableConditionalLogging(boolean enable) throws Exception;
    
    /**
     * Returns a XMLstring containing the current startup status of auto-instrumentation  
     * @throws Exception
     */
    String getAIStartupStatus() throws Exception;
	
    /**
     * Returns a XMLstring containing the status associated with the auto-instrumentation file 
     * @throws Exception
     */
    String getAIFileStatus() throws Exception;
    
}
