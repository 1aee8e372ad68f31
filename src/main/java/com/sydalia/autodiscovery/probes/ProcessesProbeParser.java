/*
 * Turns the line-based text output of the processes probe into a ProcessesProbeResult.
 * parseProbeOutput walks the lines with a cursor kept in a field, m_numOfLinesParsed. Each START_
 * marker hands the cursor to a section handler, which reads until its END_ marker or the last line
 * and leaves the cursor one past where it stopped. The OS_TYPE line sets m_osType, which decides
 * how basic-info lines are split, so it must come before the basic section to take effect. Any
 * exception escaping a handler is wrapped in one ADException carrying the whole output.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.detectors.Process;
import com.sydalia.autodiscovery.detectors.ProcessFilter;
import com.sydalia.autodiscovery.detectors.Processes;
import com.sydalia.autodiscovery.detectors.generic.GenericDetectorRuntimeException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.logger.Level;

import java.util.Iterator;
import java.util.List;

/**
 * processes probe parser.
 */
public class ProcessesProbeParser  implements ProbeParser{

	/*************************** MEMBERS *******************************************************************************/
	private ProcessesProbeResult m_probeResult;
	/**
	 * Not reset by parseProbeOutput, so a second parse on the same instance would start past the
	 * first output; ProbesManager builds a new parser for each call.
	 */
	private int m_numOfLinesParsed = 0;
	/**
	 * Stays 0 if no OS_TYPE line is read, in which case basic lines yield processes carrying only
	 * the pid.
	 */
	private int m_osType; // 1 = UNIX, 2 = WINDOWS
	
	/***************************** CONSTANTS ***************************************************************************/

	private static final String OS_TYPE = "OS_TYPE";
	private static final String WINDOWS = "WINDOWS";
	private static final String UNIX = "UNIX";
	private static final String START_BASIC_INFO_SECTION = "START_BASIC_INFO_SECTION";
	private static final String END_BASIC_INFO_SECTION = "END_BASIC_INFO_SECTION";
	private static final String START_VARS = "START_VARS";
	private static final String END_VARS = "END_VARS";
	private static final String START_MODULES = "START_MODULES";
	private static final String END_MODULES = "END_MODULES";
	
	private static final String PROCESS_ID_DELIMITER = " ";
	/***************************** METHODS *****************************************************************************/

	public ProbeResult parseProbeOutput(Object probeParams,String probeOutput) throws ADException{
		m_probeResult = new ProcessesProbeResult();
		ProcessesProbeParams processesProbeParams = (ProcessesProbeParams)probeParams;
		//assign process filter:
		ProcessFilter processfilter = processesProbeParams.getProcessFilter();
		m_probeResult.setProcessesFilter(processfilter);

		String[] lines = probeOutput.split("\n");
		
		try {
			// The cursor is advanced before a handler runs, so each handler starts on the first
			// line after its START_ marker.
			while (m_numOfLinesParsed < lines.length) {
				String currLine = lines[m_numOfLinesParsed++];
				if (currLine.startsWith(START_BASIC_INFO_SECTION)) { 
					handleBasicSection(lines,processesProbeParams.getParentProcessPWD());
					continue;
				}
				if (currLine.startsWith(START_VARS)) { 
					handleVarsSection(lines, processesProbeParams.getProcessWorkingDirInd(), processesProbeParams.getParentProcessPWD());
					continue;
				}
				if (currLine.startsWith(START_MODULES)) { 
					handleModulesSection(lines);
					continue;
				}
				if (currLine.startsWith(OS_TYPE)) {
					// Any line that is not a section start or OS_TYPE is ignored.
					handlOsType(currLine);
				}
			}
		}
		catch (Throwable cause) {
			throw new ADException("1006005", new String[]{probeOutput},ADException.LOCAL_DETECTOR_RESULT_PARSE_PROBLEM,cause); 
		}
		return m_probeResult;
	}

	/**
	 * "OS_TYPE UNIX" gives 1 and "OS_TYPE WINDOWS" gives 2; other values leave m_osType unchanged.
	 */
	private void handlOsType(String currLine) {
		int osTypeIdx = currLine.indexOf(" ");
		String osType = currLine.substring(osTypeIdx+1).trim();
		if (osType.equals(WINDOWS)) {
			m_osType =  2;
		}
		else if (osType.equals(UNIX)) {
			m_osType =  1;
		}
	}

	/**
	 * Each line is "pid module", and the module is everything after the first space, so names
	 * containing spaces survive. A non-numeric pid throws here and fails the whole parse.
	 */
	private void handleModulesSection(String[] lines) {
		if (m_numOfLinesParsed >= lines.length) {
			return;
		}
		long currPid = -1;
		String currLine = lines[m_numOfLinesParsed].trim();
		while (!currLine.equals(END_MODULES)) {
			if (!currLine.equals("")) {
				currPid = extractPidFromLine(currLine,PROCESS_ID_DELIMITER);
				String moduleFullName = currLine.substring(currLine.indexOf(PROCESS_ID_DELIMITER) + 1).trim(); 
				if(!moduleFullName.equals("")){
					m_probeResult.addModule(currPid, moduleFullName);
				}
			}
			// Without an END_MODULES line the loop stops at the last line; the increment after it
			// then pushes the cursor past the end and ends the outer loop.
			if(m_numOfLinesParsed+1 >= lines.length){
				break;
			}
			currLine = lines[++m_numOfLinesParsed].trim();
		}
		++m_numOfLinesParsed;
	}

	/**
	 * Each line is "pid NAME=value", for example "1234 PWD=/home/x" gives pid 1234, name PWD and
	 * value /home/x. The name is taken from the first space up to the first "=", then trimmed.
	 */
	private void handleVarsSection(String[] lines, boolean workingDirRequested, boolean getParentPWDInd) {
		if (m_numOfLinesParsed >= lines.length) {
			return;
		}
		long currPid = -1;
		String currLine = lines[m_numOfLinesParsed].trim();
		int equalIndx = -1;
		while (!currLine.equals(END_VARS)) {
			if (!currLine.equals("")) {
				currPid = extractPidFromLine(currLine,PROCESS_ID_DELIMITER);
				equalIndx = currLine.indexOf("=");
				String varName = currLine.substring(currLine.indexOf(PROCESS_ID_DELIMITER), equalIndx).trim();
				String varValue = currLine.substring(equalIndx + 1).trim();
				if (!varName.equals("") && !varValue.equals(" ")) {
					m_probeResult.addEnvVar(currPid, varName, varValue);
					// PWD and CWD are matched without regard to case, so either one supplies the
					// process working dir.
					if (workingDirRequested && 
							(varName.equalsIgnoreCase(ProcessesProbeParams.CWD_WORKING_DIR_ENV_VARIABLE) || varName.equalsIgnoreCase(ProcessesProbeParams.PWD_WORKING_DIR_ENV_VARIABLE))) {
						m_probeResult.addProcessWorkingDir(currPid, varValue);
					}
				}
			}
			if(m_numOfLinesParsed+1 >= lines.length){
				break;
			}
			currLine = lines[++m_numOfLinesParsed].trim();
		}
		
		//if process working dir is requested -> update pwd from the parent if current pwd is null and get parent pwd indicator is true.
		if (workingDirRequested && getParentPWDInd) {
			Processes processes = m_probeResult.getProcesses();
			List<Process> processList = processes.getProcesses();
			Iterator<Process> processIter = processList.iterator();
			while (processIter.hasNext()) {
				Process process = processIter.next();
				if (process.getWorkingDir() == null || process.getWorkingDir().equals("")) {
					long ppid = process.getParentPID();
					String parentProcessWorkingDir = m_probeResult.getEnvVar(ppid, ProcessesProbeParams.PWD_WORKING_DIR_ENV_VARIABLE);
					if (parentProcessWorkingDir == null) {
						parentProcessWorkingDir = m_probeResult.getEnvVar(ppid, ProcessesProbeParams.CWD_WORKING_DIR_ENV_VARIABLE);
					}
					if (parentProcessWorkingDir != null) {
						process.setWorkingDir(parentProcessWorkingDir);
					}
				}
			}
		}
		++m_numOfLinesParsed;
	}

	/**
	 * Takes the text before the first delimiter as the pid. If it is not a long, a warning is
	 * logged and GenericDetectorRuntimeException is thrown, which only the basic section catches.
	 */
	private long extractPidFromLine(String currLine,String delimiter) {
		long rc = -1;
		String pidStr = currLine.substring(0, currLine.indexOf(delimiter)).trim();
		if (StringUtils.isLong(pidStr)) {//line starts with pid
			rc = Long.parseLong(pidStr);
		}
		else{
			ADLogger.focalLogger.log(Level.WARNING,"1005146", new Object[]{currLine});
			throw new GenericDetectorRuntimeException(GenericDetectorRuntimeException.PARSE_PROBE_RESULT_FAILED,"1005146", new Object[]{currLine},null);
		}
		return rc;
	}

	/**
	 * Unlike the other sections, a line with a bad pid is dropped here and parsing goes on.
	 */
	private void handleBasicSection(String[] lines, boolean getParentPWDInd) {
		if (m_numOfLinesParsed >= lines.length) {
			return;
		}
		String currLine = lines[m_numOfLinesParsed].trim();
		while (!currLine.equals(END_BASIC_INFO_SECTION)) {
			if (!currLine.equals("")) {
				try{
					parseBasicSectionLine(currLine, getParentPWDInd);
				}
				catch(GenericDetectorRuntimeException ex){
					//skip line
				}
			}
			if(++m_numOfLinesParsed >= lines.length){
				break;
			}
			currLine = lines[m_numOfLinesParsed].trim();
		}
		++m_numOfLinesParsed;
	}

	private void parseBasicSectionLine(String basicSectionLine, boolean getParentPWDInd) {
		// Lines without a comma are ignored and add no process.
		int firstDelim = basicSectionLine.indexOf(",");
		if (firstDelim >= 0) {
			long pid = extractPidFromLine(basicSectionLine,",");
			long ppid = -1;
			String user = null;
			String commandLine = null;
			String processName = null;
			String executable = null;
			String workingDir = null;
			// UNIX lines are "pid,user,command", or "pid,ppid,command" when the parent pwd is
			// requested. The command is everything after the second comma, so it may itself
			// contain commas.
			if (m_osType == 1) {
				ProcessBasicInfoLineElement lineElement = new ProcessBasicInfoLineElement(firstDelim+1,basicSectionLine,",");
				
				//the field after the pid holds the parent pid when parent pwd is requested, otherwise the user.
				String lineValue = lineElement.getValue();
				if (getParentPWDInd) {
					if (!StringUtils.isLong(lineValue)) {//parent pid is not available
						// When a parent pid is expected but not numeric, the whole line is
						// dropped.
						return;
					}
					ppid = Long.parseLong(lineValue);
				}
				else {
					user = lineValue;
				}
				
				if (lineElement.getindexEnd() > -1) {
					commandLine = basicSectionLine.substring(lineElement.getindexEnd() + 1).trim();
				}
			}
			else if (m_osType == 2) {
				// Windows lines are "pid,ppid,user,name,executable,workingDir,command", e.g.
				// "100,4,u1,p1,/bin/p1,/tmp,p1 -x". Each later field is read only if the previous
				// one ended in a comma, so a short line leaves the rest null.
				ProcessBasicInfoLineElement lineElement = new ProcessBasicInfoLineElement(firstDelim+1,basicSectionLine,",");
				// A non-numeric ppid here throws NumberFormatException, which the basic section
				// does not catch, so it fails the whole parse.
				ppid = Long.parseLong(lineElement.getValue());
				if (lineElement.getindexEnd() > -1) {
					lineElement = new ProcessBasicInfoLineElement(lineElement.getindexEnd() + 1,basicSectionLine,",");
					user = lineElement.getValue();
				}

				if (lineElement.getindexEnd() > -1) {
					lineElement = new ProcessBasicInfoLineElement(lineElement.getindexEnd() + 1,basicSectionLine,",");
					processName = lineElement.getValue();
				}
				if (lineElement.getindexEnd() > -1) {
					lineElement = new ProcessBasicInfoLineElement(lineElement.getindexEnd() + 1,basicSectionLine,",");
					executable = lineElement.getValue();
				}
				if (lineElement.getindexEnd() > -1) {
					lineElement = new ProcessBasicInfoLineElement(lineElement.getindexEnd() + 1,basicSectionLine,",");
					workingDir = lineElement.getValue();
				}
				if (lineElement.getindexEnd() > -1) {
					commandLine = basicSectionLine.substring(lineElement.getindexEnd() + 1).trim();
				}
			}
			// The fifth argument is passed as an empty string, and processName, executable and
			// workingDir stay null on UNIX lines.
			m_probeResult.addProcess(new Process(pid,ppid,user,commandLine,"",processName,executable,workingDir));
		}
	}
	

}
