/*
 * Lets a command child write its own settings into a ProbeParams object.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeParams;

public interface ProbeCommandChild {
	void updateProbeParams(ProbeParams probeParams);
}
