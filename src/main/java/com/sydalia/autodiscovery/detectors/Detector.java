package com.sydalia.autodiscovery.detectors;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * All detector should implement this interface.
 *
 */
public interface Detector extends Cloneable
{
	/**
	 * Run the detection.
	 * 
	 * Any failure during the detection is thrown using {@link PssInternalException}
	 *  of the relevant severity.
	 * 
	 * @throws PssInternalException
	 */
	public DetectorResponse detect(Integer targetServerId, String targetHostName, String input) throws PssInternalException;

	/**
	 * Close any open sessions or other needed open resources
	 */
	public void close();
	
	public DetectorResponse getDetectorResponse();
	
	/**
	 * Overrides the protected Object.clone so it can be called through this interface, and throws
	 * no checked exception.
	 */
	public Object clone();

	public void setTargetOSType( String targetOSType);
}
