/*
 * Gets the value of a named environment variable for each process found by a ScanProcesses parent.
 * updateProbeParams asks the processes probe to collect that variable. run0 later looks it up by
 * the current process's PID and splits the value with this command's regex.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProcessesProbeParams;
import com.sydalia.autodiscovery.probes.ProcessesProbeResult;

import org.jdom.Element;

public class GetEnvVar extends AbstractCommand implements ProbeCommandChild {
	
	private static final String ENV_VAR_NAME_ATTRIBUTE = "name";

	public GetEnvVar(AbstractCommand parentCommand, Element commandElement, int commandChildIndex) 
			throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
	}

	@Override
	public void updateProbeParams(ProbeParams probeParams) {
		String envVar = getParam(ENV_VAR_NAME_ATTRIBUTE);
		
		((ProcessesProbeParams)probeParams).addEnvVarToGet(envVar);
		
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType,
			int currInstanceIndex) {
		// This cast ties the command to a ScanProcesses parent, and run0 throws ClassCastException
		// under any other parent.
		ScanProcesses parentCommand = (ScanProcesses)m_parentCommand;
		
		// get PID
		com.sydalia.autodiscovery.detectors.Process process = parentCommand.getProcess(currInstanceIndex);
		// The probe result's environment data is keyed by PID, not by instance index, so the index
		// is first mapped to its process.
		long pid = process.getPID();
		
		String envVarName = getParam(ENV_VAR_NAME_ATTRIBUTE);
		ProcessesProbeResult processesProbeResult = (ProcessesProbeResult)parentCommand.getProbeResult();
		String currEnvVarValue = processesProbeResult.getEnvVar(pid, envVarName);
		
		String[] instanceProperties = parseByRegexPattern(currEnvVarValue, getRegex());
		
		CommandOutput commandOutput =  getNewCommandOutput();
		commandOutput.addCurrInstanceProperties(instanceProperties);
		
		return commandOutput;
	}
	
	
	

}
