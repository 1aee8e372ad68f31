/*
 * Runs discovery probes on one target host through a transport session and turns their text output
 * into typed results. Each typed probe method turns its params into the probe input with toString
 * and picks a message code and a new parser. It then goes through getProbeResult, which calls
 * getProbeOutputStr to run the command and passes the raw output to the parser. getProbeOutputStr
 * is the one place that talks to the session for probes, so it logs input and output and keeps
 * per-call and running elapsed times in a map that getTotalExecutionTime returns. The server-IP
 * lookup skips parsers and splits the raw output itself.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.session.ADTransportSession;
import com.sydalia.autodiscovery.session.ADTransportSessionFactory;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.util.HashMap;
import java.util.Map;

/**
 * probes layer
 */

public class ProbesManager {

	/****************************************** CONSTANTS **************************************************************/
	public static final String PROCESSES_PROBE_MSG_CODE = "ad-processes-probe";
	public static final String I3_PROCESSES_PROBE_MSG_CODE = "ad-i3-processes-probe";
	public static final String FILES_PROBE_MSG_CODE = "ad-files-probe";
	private static final String NETSTAT_PROBE_MSG_CODE = "ad-netstat-probe";
	private static final String LSOF_PROBE_MSG_CODE = "ad-lsof-probe";
	public static final String REGISTRY_PROBE_MSG_CODE = "ad-registry-probe";
	public static final String SERVICES_PROBE_MSG_CODE = "ad-services-probe";
	private static final String AD_GET_SERVER_NAMES_MSG_CODE = "ad-get-server-names";
	public static final String AD_GET_SERVER_IPS_MSG_CODE = "ad-get-server-ips";

	/**
	 * Sentinel compared by exact value in getProbeOutputStr; any other value, including other
	 * negatives, is passed to the session as an explicit timeout.
	 */
	public static final long USE_DEFAULT_TIMEOUT = -99;
	/***************************************** MEMBERS *****************************************************************/
	private ADTransportSession m_ADTransportSession;
	/**
	 * Values are strings, so the running total is parsed and re-formatted on each call; the map
	 * also gathers one entry per distinct message code and input pair.
	 */
	private Map<String,String> m_probesExecutionTimes = new HashMap<String, String>();//Probe name -> execution time
	private static final String TOTAL_EXECUTION_TIME = "Probes total execution time";
	private static final String PROBES_EXECUTION_TIME = "Probe execution time msg-code:";

	/**
	 * C'tor using an existing transport session; marks the current thread as the main thread.
	 */
	public ProbesManager(ADTransportSession aDTransportSession) {
		// Only this constructor marks the main thread; the server-id constructor does not.
		MainThread.setMainThread(true);
		m_ADTransportSession = aDTransportSession;
		// Seeded with "0" so the first Long.parseLong of the running total in getProbeOutputStr
		// succeeds.
		m_probesExecutionTimes.put(TOTAL_EXECUTION_TIME,"0");
	}

	public ProbesManager(Integer serverId, String serverName) throws PssInternalException{
		m_probesExecutionTimes.put(TOTAL_EXECUTION_TIME,"0");
		// The session is built by the factory from the server id and name, and any
		// PssInternalException from it reaches the caller.
		m_ADTransportSession = ADTransportSessionFactory.createADTransportSession(serverId, serverName);
	}

	public ProcessesProbeResult getProcessesProbeResult(ProcessesProbeParams processesProbeParams) throws ADException{
		return getProcessesProbeResult(processesProbeParams, PROCESSES_PROBE_MSG_CODE);
	}

	/**
	 * Lets callers run the same parser under another message code, such as the I3 processes code.
	 */
	public ProcessesProbeResult getProcessesProbeResult(ProcessesProbeParams processesProbeParams, String probeMessageCode) throws ADException{
		String probeInput = processesProbeParams.toString();
		ProbeParser processesProbeParser = new ProcessesProbeParser();
		// The cast holds because ProcessesProbeParser builds a ProcessesProbeResult.
		return (ProcessesProbeResult)getProbeResult(probeMessageCode, probeInput, processesProbeParser, processesProbeParams);
	}
	
	public RegistryProbeResult getRegistryProbeResult(RegistryProbeParams registryProbeParams) throws ADException{
		
		String probeInput= registryProbeParams.toString();
		ProbeParser registryProbeParser = new RegistryProbeParser();
		return (RegistryProbeResult)getProbeResult(REGISTRY_PROBE_MSG_CODE,probeInput,registryProbeParser, registryProbeParams);
	}
	
	public ServicesProbeResult getServicesProbeResult (ServicesProbeParams servicesProbeParams) throws ADException{
		
		String probeInput= servicesProbeParams.toString();
		ProbeParser servicesProbeParser= new ServicesProbeParser();
		return (ServicesProbeResult)getProbeResult(SERVICES_PROBE_MSG_CODE, probeInput, servicesProbeParser, servicesProbeParams);
	}
	
	public FilesProbeResult getFilesProbeResult (FilesProbeParams filesProbeParams) throws ADException {
		String probeInput= filesProbeParams.toString();
		ProbeParser filesProbeParser= new FilesProbeParser();
		return (FilesProbeResult)getProbeResult(FILES_PROBE_MSG_CODE, probeInput, filesProbeParser, filesProbeParams);
	}
	public ConnectionProbeResult getNetworkConnectionsProbeResult (NetstatProbeParams probeParams) throws ADException{
		String probeInput = probeParams.toString();
		ProbeParser networkConnectionProbeParser = new NetstatProbeParser();
		return (ConnectionProbeResult)getProbeResult(NETSTAT_PROBE_MSG_CODE, probeInput, networkConnectionProbeParser, probeParams);
	}
	public ConnectionProbeResult getInstanceConnectionsProbeResult (LsofProbeParams probeParams) throws ADException{
		String probeInput = probeParams.toString();
		ProbeParser lsofProbeParser = new LSofProbeParser();
		return (ConnectionProbeResult)getProbeResult(LSOF_PROBE_MSG_CODE, probeInput, lsofProbeParser, probeParams);
	}
	public ServerNamesProbeResult getServerNamesForIPsProbeResult (ServerNamesProbeParams probeParams) throws ADException{
		String probeInput = probeParams.toString();
		ProbeParser serverNamesProbeParser = new ServerNamesProbeParser();
		return (ServerNamesProbeResult) getProbeResult(AD_GET_SERVER_NAMES_MSG_CODE, probeInput, serverNamesProbeParser, probeParams);
	}
	/**
	 * Expects one "name ip" pair per line and splits at the first space, so a line "hostA ipA"
	 * maps hostA to ipA. Lines with no space, such as empty ones, are skipped, and a repeated name
	 * keeps the last value.
	 */
	public Map<String, String> getIPsForServerNamesProbeResult (String probeInput) throws ADException{
		Map<String, String> rc = new HashMap<String, String>();
		String probeResult = getProbeOutputStr(AD_GET_SERVER_IPS_MSG_CODE, probeInput);
		String[] lines = probeResult.split("\n");
		String line = null;
		String ip = null;
		String serverName = null;
		int spaceIndex = 0;
		for (int i = 0; i < lines.length; i++) {
			// Trimming first means indexOf cannot hit a leading space, so spaceIndex is either -1
			// or greater than 0.
			line = lines[i].trim();
			spaceIndex = line.indexOf(" ");
			if (spaceIndex > 0) {
				serverName = line.substring(0, spaceIndex);
				ip = line.substring(spaceIndex + 1);
				rc.put(serverName.trim(), ip.trim());
			}
		}
		return rc;
	}

	/*********************************** PRIVATE METHODS ****************************************************************/

	private ProbeResult getProbeResult(String probeMessageCode, String probeInput, ProbeParser probeParser, ProbeParams probeParams) throws ADException {
		// The parser gets both the params and the raw output, so it can read back the flags that
		// shaped the request.
		String probeOutput = getProbeOutputStr(probeMessageCode, probeInput);
		ProbeResult result = probeParser.parseProbeOutput(probeParams, probeOutput);
		ADLogger.focalLogger.log(Level.FINE, "1005132", new Object[]{probeMessageCode, getTargetHostName(), result});
		return result;
	}

	/**
	 * Every probe call ends here, so the timing and logging below cover every probe run through
	 * this manager, including those made through the typed methods.
	 */
	public String getProbeOutputStr(String probeMessageCode, String probeInput, long timeout)throws ADException {
		ADLogger.focalLogger.log(Level.FINER, "1005130", new Object[]{probeMessageCode, getTargetHostName(), probeInput});
		long startTime = System.currentTimeMillis();
		String result;
		if(timeout == USE_DEFAULT_TIMEOUT){
			result = m_ADTransportSession.runCommandByMsgCode(probeMessageCode,probeInput);
		} else{
			result = m_ADTransportSession.runCommandByMsgCode(probeMessageCode,probeInput, timeout);
		}
		ADLogger.focalLogger.log(Level.FINER, "1005131", new Object[]{probeMessageCode, getTargetHostName(), result});
		long endTime = System.currentTimeMillis();
		// Wall-clock time around the session call only; with a stored total of "120" and a 30 ms
		// call, the total becomes "150".
		long currentExecutionTime = endTime - startTime;
		long totalExecutionTime = Long.parseLong(m_probesExecutionTimes.get(TOTAL_EXECUTION_TIME));
		m_probesExecutionTimes.put(TOTAL_EXECUTION_TIME,currentExecutionTime + totalExecutionTime + "");
		// The key joins the message code and full input, so repeating an identical call overwrites
		// its earlier time while a different input adds a new entry.
		m_probesExecutionTimes.put(PROBES_EXECUTION_TIME+probeMessageCode+".  probe input:"+probeInput,currentExecutionTime + " ms");
		return result;
	}

	public String getProbeOutputStr(String probeMessageCode, String probeInput)throws ADException {
		return getProbeOutputStr(probeMessageCode, probeInput, USE_DEFAULT_TIMEOUT);
	}

	/*********************************** METHODS ************************************************************************/
	
	public void close() throws ADException {
		// The null check and reset let close be called more than once without closing the session
		// twice.
		if (m_ADTransportSession != null) {
			m_ADTransportSession.close();
			m_ADTransportSession = null;
		}
		
	}
	
	public String getTargetHostName() {
		return m_ADTransportSession.getHostName();
	}

	public String getTargetOSType() {
		return m_ADTransportSession.getHostOSType();
	}

	/**
	 * Returns the live map, holding the running total and the per-call entries, so later probe
	 * calls keep changing what the caller sees.
	 */
	public Map<String,String> getTotalExecutionTime(){
		return m_probesExecutionTimes;
	}

	/******************************************** TO STRING *************************************************************/

	public String toString() {	
		return "ProbesManager on host:" + getTargetHostName() + " host type:" + getTargetOSType();
	}
}
