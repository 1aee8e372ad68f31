package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.generic.AbstractCommand;
import com.sydalia.autodiscovery.detectors.generic.GenericDetectorRuntimeException;
import com.sydalia.autodiscovery.detectors.generic.OutputPropertiesMetaData;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.MapUtils;
import com.sydalia.shared.util.logger.Level;

import java.util.HashMap;
import java.util.Map;

/**
 * GeneralProbeParam class is used by GeneralProbeParams for params set operations (eg. add, contains).
 * public interface methods:
 * - a ctor.
 * - equals & hashCode.
 * - getMsgCode, getParams returns the contents of this instance.
 * - static getInstance which creates a new instance from a general detector instance.
 * - toString for debug purposes.
 *
 */
public class GeneralProbeParam {
	
	private String m_msgCode;
	private Map<String, String> m_params;
	private static final String MSG_CODE = "MSG_CODE";
	
	/**
	 * Create a new GeneralProbeParam instance from msgCode and params.
	 * @param msgCode
	 * @param params
	 */
	public GeneralProbeParam(String msgCode, Map<String, String> params) {
		m_params = params;
		m_msgCode = msgCode;
	}
	
	/**
	 * Create a new GeneralProbeParam instance from a general detector instance params.
	 * @param params the detector instance params.
	 */
	public static GeneralProbeParam getInstance(Map<String, String> params) {
		// The caller's map is copied, so removing the detector and message code entries does not
		// change the detector's own params.
		Map<String, String> newParams = new HashMap<String, String> (params);
		
		//Remove detector properties from the msg params, so that only the feeding parameters remain.
		MapUtils.removeArray(newParams, OutputPropertiesMetaData.OUTPUT_PROPERTIES_NAMES);
		MapUtils.removeArray(newParams, AbstractCommand.PROPERTIES_NAMES);

		// The message code is taken out of the params, so it is not counted twice in equals and
		// hashCode.
		String msgCode = newParams.remove("messageCode");
		
		if (msgCode == null) {
			ADLogger.focalLogger.log(Level.SEVERE, "1005139", new Object[]{params});
			// Without a message code no param can be built, so the failure is logged and thrown
			// rather than skipped.
			throw new GenericDetectorRuntimeException(GenericDetectorRuntimeException.MISSING_MSG_CODE, "Unable to get msgCode for creating GeneralProbeParam:" + params);
		}
		
		return new GeneralProbeParam(msgCode, newParams);
	}
	
	/**
	 * equals based on msgCode and params.
	 */
	public boolean equals(Object newProbeParam) {
		boolean rc = false;
		
		if (newProbeParam instanceof GeneralProbeParam) {
			GeneralProbeParam tempParam = (GeneralProbeParam)newProbeParam;
			
			// Equality needs both the code and the full params map; this matches hashCode so that
			// duplicate params are merged in a HashSet.
			if (m_msgCode.equals(tempParam.getMsgCode()) && m_params.equals(tempParam.getParams())) {
				rc = true;
			}
		}
		
		return rc;
	}
	
	/**
	 * Throws NullPointerException when the message code or params are null.
	 */
	public int hashCode() {
		return m_msgCode.hashCode() + m_params.hashCode();
	}
	
	public String getMsgCode() {
		return m_msgCode;
	}
	
	public Map<String, String> getParams() {
		// The stored map is returned; changing it after the param is in a set changes its hash and
		// breaks the set lookup.
		return m_params;
	}
	
	/**
	 * @return a string version of this instance.
	 */
	public String toString() {
		StringBuffer resultSB = new StringBuffer();
		resultSB.append(MSG_CODE + " " + m_msgCode + "\n");
		String paramsStr = MapUtils.mapToString(m_params, " ", "\n");
		resultSB.append(paramsStr);
		return resultSB.toString();
	}
}
