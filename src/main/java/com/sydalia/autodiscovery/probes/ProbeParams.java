/*
 * Every section starts with START_SECTION and ends with END_SECTION, as GeneralProbeParser
 * expects.
 */
package com.sydalia.autodiscovery.probes;

public interface ProbeParams {

	static final String START_SECTION="START_SECTION";
    static final String END_SECTION="END_SECTION";
    
    boolean isEmpty();
}
