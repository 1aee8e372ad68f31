/*
 * Carries the lsof probe's target host, optional lsof path and connection filter, all read from
 * one properties string. It renders them as the section text that GeneralProbeParser reads back.
 * Whether LSOF_PATH is present is the only thing that decides if an existing lsof is used.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.NetworkConnectionFilter;
import com.sydalia.autodiscovery.shared.util.StringUtils;

import java.util.Properties;

public class LsofProbeParams implements ProbeParams {
	private static final String DELIMITER = ",";
	private String m_targetHostName;
	private String m_lsofPath;
	private boolean m_useExistingLsof;


	private NetworkConnectionFilter m_networkConnectionFilter;

	public LsofProbeParams(String inputProperties) {

		Properties properties = StringUtils.getProperties(inputProperties);
		m_targetHostName = properties.getProperty("server-name");
		m_lsofPath = properties.getProperty("LSOF_PATH");

		// An empty LSOF_PATH value still counts as present.
		if(m_lsofPath==null){
			m_useExistingLsof = false;
		}else{
			m_useExistingLsof = true;
		}
		
        m_networkConnectionFilter = new NetworkConnectionFilter(inputProperties);
	}

	/**
	 * When useExistingLsof is false the path is ignored. When it is true and the path is null, the
	 * result is "DELIMITER ,\nLSOF_PATH ", which parses back as parameter LSOF_PATH with an empty
	 * value.
	 */
	public static String getParametersAsString(boolean useExistingLsof,String path){
		String rc = "DELIMITER "+ DELIMITER;
		if(useExistingLsof){
			if(path==null){
				path = "";
			}
			rc += ("\nLSOF_PATH " + path);
		}

		return rc;
	}


	public String getTargetHostName() {
		return m_targetHostName;
	}

	@Override
	public String toString() {
		// Produces "START_SECTION\nMSG_CODE ad-lsof-probe\n", then the parameter lines, then
		// "\nEND_SECTION\n", which is the layout GeneralProbeParser splits into a message code and
		// params.
		return START_SECTION + 
		       "\nMSG_CODE "+ "ad-lsof-probe" + 
		       "\n" + 
		       getParametersAsString(m_useExistingLsof,m_lsofPath) + 
		       "\n" + 
		       END_SECTION + 
		       "\n";
	}

	public NetworkConnectionFilter getNetworkConnectionFilter(){
		return m_networkConnectionFilter;
	}

	public void addConnectionStateFilter(String connectionStateFilter){
		m_networkConnectionFilter.addConnectionStateFilter(connectionStateFilter);
	}

	public void addProtocolFilter(String protocolFilter){
		m_networkConnectionFilter.addProtocolFilter(protocolFilter);
	}

	@Override
	public boolean isEmpty() {
		return m_networkConnectionFilter.isEmpty();
	}

}
