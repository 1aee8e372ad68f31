/*
 * Splits a probe's text output into sections bounded by the START_SECTION and END_SECTION markers.
 * Each section becomes a GeneralProbeParam plus its result text, and all are collected in one
 * GeneralProbeResult. parseProbeOutput resets the cursor state with init, then alternates two
 * steps: readNextSection cuts out the next section body, and parseSection reads that body line by
 * line. The instance fields carry this state between calls, so one instance must not parse two
 * outputs at the same time.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.HashMap;
import java.util.Map;

public class GeneralProbeParser implements ProbeParser {

	private String m_probeResultStr;
	private GeneralProbeResult m_probeResult;

	private static final String RESULT = "RESULT";
	private static final String MSG_CODE = "MSG_CODE";
	/**
	 * Search position for the next START_SECTION; it is set to -1 once no further complete section
	 * exists.
	 */
	private int m_currIndexInResult;
	private String m_currSectionStr;

	@Override
	public com.sydalia.autodiscovery.probes.ProbeResult parseProbeOutput(
			Object probeParams, String probeResult) {
		init(probeResult);
		while(readNextSection()){
			parseSection();
		}
		return m_probeResult;
	}

	private void init(String probeResult){
		m_probeResultStr = probeResult;
		m_probeResult = new GeneralProbeResult();
		
		m_currIndexInResult = 0;
		m_currSectionStr = null;
	}
	
	private boolean readNextSection(){
		boolean sectionFound = false;
		int startSectionIndex = m_probeResultStr.indexOf(ProbeParams.START_SECTION,m_currIndexInResult);
		if(startSectionIndex >=0){
			int endSectionIndex = m_probeResultStr.indexOf(ProbeParams.END_SECTION,startSectionIndex);
			if(endSectionIndex >=0){
				// The cursor moves only past the start marker, so the next search begins inside
				// this section and finds the following START_SECTION.
				m_currIndexInResult = startSectionIndex + ProbeParams.START_SECTION.length();
				m_currSectionStr = m_probeResultStr.substring(startSectionIndex+ProbeParams.START_SECTION.length(),
											                   endSectionIndex).trim();
				sectionFound=true;
			}else{
				// A start marker without a matching end marker ends parsing; sections read before
				// it stay in the result.
				ADLogger.focalLogger.log(Level.CONFIG, "1005107", new Object[]{m_probeResultStr});
				m_currSectionStr = null;
				m_currIndexInResult = -1;
			}
		}else{
			m_currSectionStr = null;
			m_currIndexInResult = -1;
		}
		return sectionFound;
	}
	
	private void parseSection(){
		String lines[] = m_currSectionStr.split("\n");
	
		//parsing the section
		String msgCode="";
		StringBuffer result = new StringBuffer();
		boolean startReadingResult = false;
		Map<String, String> params = new HashMap<String, String>();
		String paramName;
		String paramValue;
		
		for(int i=0;i<lines.length;i++){
			String currLine = lines[i].trim();
			paramName = null;
			paramValue = null;
			// Lines are tested in this order, so a line starting with MSG_CODE or RESULT is never
			// appended to the result body, even after RESULT. For example, "MSG_CODE
			// ad-lsof-probe\nDELIMITER ,\nRESULT\nrow1" yields message code "ad-lsof-probe",
			// params {DELIMITER=","} and result "row1\n".
			if(currLine.startsWith(MSG_CODE)){
				// we found the msg code for the section
				msgCode = currLine.substring(MSG_CODE.length()).trim();
			}else if(currLine.startsWith(RESULT)){
				
				// we found the RESULT token of the section
				startReadingResult=true;
			}else if(startReadingResult){
				// this is part of the probe's result
				result.append(currLine+"\n");
				
			}else{
				// this is either a param line or just a single param (close parameter)
				int paramDelimIndex = currLine.indexOf(" ");
				// A line without an inner space, such as "LSOF_PATH" left after trimming an empty
				// path, falls to the single-parameter branch with an empty value; blank lines add
				// nothing.
				if(paramDelimIndex>0) {
					// This is a parameter line
					paramName = currLine.substring(0,paramDelimIndex).trim();
					paramValue = currLine.substring(paramDelimIndex).trim();
					// A repeated parameter name keeps its last value.
					params.put(paramName, paramValue);
				}else if(currLine.length()>0) {
					// This is a single parameter
					paramName=currLine;
					paramValue="";
					params.put(paramName, paramValue);
				}
			}
		}
		
		GeneralProbeParam probeParams = new GeneralProbeParam(msgCode,params);
		m_probeResult.addGeneralProbeResult(probeParams,result.toString());
	}
}
