package com.sydalia.autodiscovery.probes;

import java.util.HashSet;
import java.util.Set;

/**
 * ProbeParams implementation for the GeneralProbe.
 * The general probe is defined in order to support the general detector.
 * Each param is written as a section holding its message code and its parameters.
 *
 */
public class GeneralProbeParams implements ProbeParams {
	
	/**
	 * A set, so params equal in code and values are written only once.
	 */
	private Set<GeneralProbeParam> m_params;
	
	public GeneralProbeParams() {
		m_params = new HashSet<GeneralProbeParam>();
	}
	
	/**
	 * Adds a param to the general probe params set.
	 * @param probeParam
	 */
	public void addParam(GeneralProbeParam probeParam) {
		m_params.add(probeParam);
	}
	
	/**
	 * Returns string representation for all params.
	 */
	public String toString() {
		StringBuffer resultSB = new StringBuffer();
		// Sections come out in hash set order, so their order in the output is not fixed between
		// runs.
		Object[] params = m_params.toArray();
		
		for (int i=0; i<params.length; i++) {
			resultSB.append("START_SECTION" + "\n");
			GeneralProbeParam param = (GeneralProbeParam)params[i];
			resultSB.append(param.toString());
			resultSB.append("END_SECTION" + "\n");
		}
		
		return resultSB.toString();
	}
	
	/**
	 * Checks if the set is empty.
	 * 
	 * @return true if the set is empty, false otherwise.
	 */
	public boolean isEmpty() {
		return m_params.isEmpty();
	}
	

}
