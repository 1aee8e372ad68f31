package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.ProcessFilter;
import com.sydalia.autodiscovery.shared.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * processes probe params , used to specify the type of the output of the processes probe. 
 */
public class ProcessesProbeParams implements ProbeParams {

	/****************************************** CONSTANTS **************************************************************/
	
	public static final String GET_PROCESS_BASIC_INFO = "GET_PROCESS_BASIC_INFO";
	public static final String ENV_VARS_TO_GET = "ENV_VARS_TO_GET";
	public static final String PIDS = "PIDS";
	public static final String MODULES_TO_GET = "MODULES_TO_GET";
	public static final String GET_PARENT_PROCESS_INFO = "GET_PARENT_PROCESS_INFO";
	public static final String CHECK_PARENT_PWD = "CHECK_PARENT_PWD";
	public static final String OPEN_FILES_TO_GET = "OPEN_FILES_TO_GET";
	public static final String CWD_WORKING_DIR_ENV_VARIABLE = "CWD";
	public static final String PWD_WORKING_DIR_ENV_VARIABLE = "PWD" ;

	
	/******************************************** MEMBERS **************************************************************/
	private ProcessFilter m_processFilter;
	/**
	 * Starts empty rather than null so toString and isEmpty can read its length without a null
	 * check.
	 */
	private long[] m_pids = new long[0];
	private boolean m_getProcessBasicInfo = false;
	private boolean m_getParentProcessInfo = false;
	private List<String> m_envVarsToGet = new ArrayList<String>();
	private List<String> m_modulesToGet = new ArrayList<String>();
	
	private boolean m_processWorkingDirInd = false;
	private boolean m_checkParentProcessPWD = false;
	
	
	/********************************************* C'TORS ***************************************************************/
	
	/**
	 * default C'tor
	 */
	public ProcessesProbeParams() {
	}
	
	/**
	 * indexed C'tor.
	 * @param pids - processes probe pids.
	 */
	public ProcessesProbeParams(long[] pids) {
		// A null array here makes toString and isEmpty throw when they read its length.
		m_pids = pids;
	}
		
	/********************************************* METHODS **************************************************************/
	
	/**
	 * sets flag, get process basic info.
	 */
	public void setProcessBasicInfo() {	
		m_getProcessBasicInfo = true;
	}
	
	/**
	 * sets flag, get parent process info.
	 */
	public void setParentProcessInfo() {
		m_getParentProcessInfo = true;
	}
	
	/**
	 * sets the processes filter.
	 * @param processFilter - processes filter.
	 */
	public void setProcessFilter(ProcessFilter processFilter) {
		m_processFilter = processFilter;
	}
	
	/**
	 * sets processes ids.
	 * @param pids - process ids.
	 */
	public void setPIDs(long[] pids) {
		m_pids = pids;
	}
	/**
	 * adds env var to the list of envVars that should be retrieved from the process.
	 * @param envVar - the env var to add to the set of envVars that should be retrieved from the process.
	 */
	public void addEnvVarToGet(String envVar) {
		m_envVarsToGet.add(envVar);
	}
	
	/**
	 * adds module to the modules that should be retrieved from the process.
	 * @param module - the module to add to the set of modules that should be retrieved from the process.
	 */
	public void addModuleToGet(String module) {
		m_modulesToGet.add(module);
	}
	/**
	 * gets processes filter.
	 * @return - the processes filter of the current probe params.
	 */
	public ProcessFilter getProcessFilter() {
		return m_processFilter;
	}
	
	/******************************************** TO STRING *************************************************************/
	
	@Override
	public String toString() {
		// Builds the probe script input: one "KEY value..." line per requested option, each ending
		// in a newline; unset options are left out.
		StringBuffer resultSB = new StringBuffer();
		
		// Example: pids {12, 34} give the line "PIDS 12 34".
		if (m_pids.length > 0) {
			resultSB.append(PIDS + " ").append(StringUtils.getConcatenatedString(m_pids," ") + "\n");
		}
		
		if (m_processFilter != null) {
			resultSB.append(m_processFilter.toString() + "\n");
		}
		if (m_envVarsToGet.size() > 0) {
			resultSB.append(ENV_VARS_TO_GET + " ").append(StringUtils.getConcatenatedString(m_envVarsToGet," ") + "\n");
		}
		if (m_modulesToGet.size() > 0) {
			resultSB.append(MODULES_TO_GET + " ").append(StringUtils.getConcatenatedString(m_modulesToGet," ") + "\n");
		}
		// Boolean options are sent as "KEY 1"; a false option gives no line at all.
		if (m_getProcessBasicInfo) {
			resultSB.append(GET_PROCESS_BASIC_INFO).append(" " + "1" + "\n");
		}
		if (m_getParentProcessInfo) {
			resultSB.append(GET_PARENT_PROCESS_INFO).append(" " + "1" + "\n");
		}
		// The working dir indicator itself is not written here; it reaches the script only through
		// the PWD and CWD entries added to the env var list.
		if(m_checkParentProcessPWD){
			resultSB.append(CHECK_PARENT_PWD).append(" " + "1" + "\n");
		}
		
		return resultSB.toString();
	}
	
	
	
	
	/**
	 * sets the process working dir indicator, to order the probe script to retrieve the process working dir.
	 * the PWD and CWD env vars are added to the env vars to get.
	 */
	public void setProcessWorkingDirInd() {
		// Calling this twice adds PWD and CWD twice to the env var list.
		m_processWorkingDirInd = true;
		m_envVarsToGet.add(PWD_WORKING_DIR_ENV_VARIABLE);
		m_envVarsToGet.add(CWD_WORKING_DIR_ENV_VARIABLE);
	}

	/**
	 * gets the process working dir indicator.
	 * @return - true or false.
	 */
	public boolean getProcessWorkingDirInd() {
		return m_processWorkingDirInd;
	}
	
	public boolean getParentProcessPWD() {
		return m_checkParentProcessPWD;
	}
	
	public void setParentProcessPWD() {
		m_checkParentProcessPWD = true;
	}
	
	/**
	 * Ignores env vars, modules and flags; only a missing filter together with no pids counts as
	 * empty.
	 */
	public boolean isEmpty() {
		return m_processFilter == null && m_pids.length == 0;
	}
}
