package com.sydalia.autodiscovery.engine;

import com.sydalia.autodiscovery.detectors.DetectorResponse;

/**
 * An abstraction for the complete result of executing a task 
 * using the AD thread pool executor.
 *
 */
public interface ADExecutorResult
{
	/**
	 * Get the result of the executed task in its string format
	 * 
	 * @return a string representing the result of executing the AD task 
	 */
	String getResultStr();

	/**
	 * Get the detector response of the result of executing an AD task
	 * 
	 * @return a detector response object
	 */
	DetectorResponse getResultDetectorResponse();
	
	
}
