/*
 * Contract for a step that takes a DetectorResponse and returns the processed response.
 */
package com.sydalia.autodiscovery.detectors.processors;

import com.sydalia.autodiscovery.detectors.DetectorResponse;

public interface DetectorResponseProcessor
{
	DetectorResponse processDetectorResponse(DetectorResponse response);
	
}
