/*
 * Holds each parsed section's result text keyed by its GeneralProbeParam, so lookups depend on
 * that class's equals and hashCode; adding an equal key replaces the earlier text.
 */
package com.sydalia.autodiscovery.probes;

import java.util.HashMap;
import java.util.Map;

public class GeneralProbeResult implements ProbeResult {
	private Map<GeneralProbeParam, String> m_generalResults;
	
	public GeneralProbeResult(){
		m_generalResults = new HashMap<GeneralProbeParam, String>();
	}
	
	public String getResult(GeneralProbeParam param){
		return m_generalResults.get(param);
	}

	public void addGeneralProbeResult(GeneralProbeParam param, String result){
		m_generalResults.put(param, result);
	}

}
