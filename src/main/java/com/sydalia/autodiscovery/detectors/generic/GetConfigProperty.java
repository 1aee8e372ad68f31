/*
 * Reads one named property from a configuration file collected by the parent file scan. In the
 * probe phase, updateProbeParams registers the file, the property name, the delimiter (default
 * "=") and the comment marker (default "#") with the files probe. run0 later looks the property up
 * in the files probe result and runs the regex over its value. Both methods take the file name and
 * property name from the same params, so the lookup matches what was requested.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.FilesProbeParams;
import com.sydalia.autodiscovery.probes.FilesProbeResult;
import com.sydalia.autodiscovery.probes.ProbeParams;

import org.jdom.Element;

public class GetConfigProperty extends AbstractScanFileChild {
	
	private static final String PARAM_NAME = "name";
	private static final String COMMENT_CHAR = "commentChar";
	private static final String DELIMITER_CHAR = "delimiter";
	private static final String DEFAULT_DELIMITER = "=";
	private static final String DEFAULT_COMMENT_CHAR = "#";

	public GetConfigProperty(AbstractCommand parentCommand,
			Element commandElement, int commandChildIndex) 
	throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType,
			int currInstanceIndex) {
		CommandOutput commandOutput = getNewCommandOutput();
		
		FilesProbeResult probeResult = (FilesProbeResult)((AbstractProbeCommand)m_parentCommand).getProbeResult();
		String absoluteFileName = getAbsoluteFileName();
		String paramName = getParam (PARAM_NAME);
		
		StringBuffer actualFileSB = new StringBuffer();
		String paramValue = probeResult.getConfigFileProperty(absoluteFileName, paramName, actualFileSB);
		
		// A missing property comes back as null and leaves the output with no properties instead
		// of parsing null.
		if (paramValue != null) {
			String[] outputValues = parseByRegexPattern(paramValue, getRegex());
			
			commandOutput.addCurrInstanceProperties(outputValues);
		}
		
		return commandOutput;
	}

	@Override
	public void updateProbeParams(ProbeParams probeParams) {
		FilesProbeParams filesProbeParams = (FilesProbeParams)probeParams;
		
		String absoluteFileName = getAbsoluteFileName();
		String paramName = getParam(PARAM_NAME);
		// The property name is wrapped in a one-element array because the entry takes a list of
		// names.
		String[] paramNames = new String[] {paramName};
		String delimiter = getParam(DELIMITER_CHAR, DEFAULT_DELIMITER);
		String commentChar = getParam(COMMENT_CHAR, DEFAULT_COMMENT_CHAR);
		
		filesProbeParams.addGetConfigPropertiesEntry(absoluteFileName, paramNames, null, delimiter, commentChar);
	}

}
