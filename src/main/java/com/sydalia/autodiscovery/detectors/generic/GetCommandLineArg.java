/*
 * Pulls one command-line argument for the current instance and splits it with this command's regex
 * into instance properties. Unlike the whole-command-line variant, it also runs under parents that
 * are not scan commands. In that case a standard helper is used, and the probe result handed to it
 * stays null. No probe parameters are added, because the value comes from data the parent already
 * holds.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProbeResult;

import org.jdom.Element;

public class GetCommandLineArg extends AbstractCommand implements ProbeCommandChild {
	
	public static final String COMMAND_LINE_ATTRIBUTE = "commandLine";
	private CommandLineHelper m_commandLineHelper;
	
	public GetCommandLineArg(AbstractCommand parentCommand, Element commandElement,
			int commandChildIndex) throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
		// CommandLineStandardHelper covers every parent other than ScanProcesses and ScanServices,
		// so the helper is always set once the constructor finishes.
		if (m_parentCommand instanceof ScanProcesses) {
			m_commandLineHelper = new CommandLineProcessesHelper();
		} else if (m_parentCommand instanceof ScanServices) {
			m_commandLineHelper = new CommandLineServicesHelper();
		} else {
			m_commandLineHelper = new CommandLineStandardHelper();
			
		}
	}

	/**
	 * Since we reuse command line from probe result, we don't need to update probe params.
	 */
	@Override
	public void updateProbeParams(ProbeParams probeParams) {
		//empty method
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType,
			int currInstanceIndex) {
		CommandOutput commandOutputResult = null;
		
		ProbeResult probeResult = null; //stays null when the parent is not a probe command
		if (m_parentCommand instanceof AbstractProbeCommand) {
			probeResult = ((AbstractProbeCommand)m_parentCommand).getProbeResult();
		}
			
		// The instance index and this command's cloned params go to the helper, which returns the
		// argument text that the regex then splits.
		String argValue = m_commandLineHelper.getCommandLineArg(probeResult, 
				currInstanceIndex, getClonedParams());
		String[] instanceProperties = parseByRegexPattern(argValue, getRegex());
		commandOutputResult = getNewCommandOutput();
		commandOutputResult.addCurrInstanceProperties(instanceProperties);
		return commandOutputResult;
	}
}
