/*
 * Rewrites a probe's raw output into new text using its ProbeParams.
 */
package com.sydalia.autodiscovery.probes;

public interface ProbeProcessor {

	public String processProbeResult(String probeResult,ProbeParams probeParams );
}
