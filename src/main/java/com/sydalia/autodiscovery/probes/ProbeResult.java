/*
 * Declares no methods; GeneralProbeResult and ConnectionProbeResult are both returned through it.
 */
package com.sydalia.autodiscovery.probes;

public interface ProbeResult {

}
