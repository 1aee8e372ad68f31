/*
 * Contract for turning the raw text returned by a local detector into a DetectorResponse, using
 * the detector's parameters, and failing with ADException.
 */
package com.sydalia.autodiscovery.detectors.parsers;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.client.LegacyDetectorParams;
import com.sydalia.autodiscovery.detectors.DetectorResponse;

public interface LocalDetectorResponseParser
{
	DetectorResponse parseLocalDetectorResponse(LegacyDetectorParams detectorParams, String detectorResponseStr) throws ADException;	
}
