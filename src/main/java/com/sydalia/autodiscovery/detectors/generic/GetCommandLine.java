/*
 * Extracts properties from a process or service command line that the parent scan command has
 * already collected, by running this command's regex over it. The helper is picked once in the
 * constructor from the parent's type. run0 then reads the parent's probe result for the current
 * instance, so this command adds nothing to the probe request.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProbeResult;

import org.jdom.Element;

public class GetCommandLine extends AbstractCommand implements ProbeCommandChild {
	private CommandLineHelper m_commandLineHelper;
	
	public GetCommandLine(AbstractCommand parentCommand, Element commandElement, int commandChildIndex) 
	throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
		
		// The helper depends only on the parent type: a ScanProcesses parent reads process command
		// lines, and a ScanServices parent reads service command lines.
		if (m_parentCommand instanceof ScanProcesses) {
			m_commandLineHelper = new CommandLineProcessesHelper();
		} else if (m_parentCommand instanceof ScanServices) {
			m_commandLineHelper = new CommandLineServicesHelper();
		}
	}

	/**
	 * Since we reuse command line from probe result, we don't need to update probe params.
	 */
	public void updateProbeParams(ProbeParams probeParams) {
		// empty method
	}
	
	protected CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) {
		CommandOutput commandOutputResult = null;
		
		// run0 relies on the parent being an AbstractProbeCommand, and the cast throws
		// ClassCastException for any other parent.
		ProbeResult probeResult = ((AbstractProbeCommand)m_parentCommand).getProbeResult();
		String argValue = m_commandLineHelper.getCommandLine(probeResult, currInstanceIndex, getClonedParams());
		
		String[] instanceProperties = parseByRegexPattern(argValue, getRegex());
		commandOutputResult = getNewCommandOutput();
		commandOutputResult.addCurrInstanceProperties(instanceProperties);
		
		return commandOutputResult;
	}
}
