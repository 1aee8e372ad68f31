/*
 * Turns a probe's raw output, given its params object, into a ProbeResult.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.client.ADException;

public interface ProbeParser {

	public ProbeResult parseProbeOutput(Object probeParams, String probeResult)throws ADException;
}
