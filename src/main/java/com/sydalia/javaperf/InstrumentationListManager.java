/*
 * Declares switches for instrumentation features (heat seeker, survey caller,
 * auto-instrumentation, conditional logging), enabled-state queries, and two auto-instrumentation
 * status strings.
 */
package com.sydalia.javaperf;

public interface InstrumentationListManager {
	public boolean isHSEnabled();
	
	public void enableHeatSeeker(boolean enabled) throws Exception;
	
	public boolean isSurveyCallerEnabled();
	
	public void enableSurveyCaller(boolean enabled) throws Exception;
	
	public void enableAutoInstrumentation(boolean enabled) throws Exception;
	
	public boolean isSCEnabled();
	
	public void enableConditionalLogging(boolean enabled) throws Exception;
	
	public String getAIStartupStatus() throws Exception;
	
	public String getAIFileStatus() throws Exception;
}
