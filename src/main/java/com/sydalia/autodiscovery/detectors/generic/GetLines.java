/*
 * Collects the lines of a file, gathered by the parent file scan, that match a filter, and turns
 * them into instance properties. updateProbeParams registers the file, the filter and the comment
 * marker (default "#") with the files probe. run0 reads the matching lines back from the files
 * probe result, using the same file name and filter.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.FilesProbeParams;
import com.sydalia.autodiscovery.probes.FilesProbeResult;
import com.sydalia.autodiscovery.probes.ProbeParams;

import org.jdom.Element;

public class GetLines extends AbstractScanFileChild {
	
	private static final String FILTER = "filter";
	private static final String COMMENT_CHAR = "commentChar";
	private static final String DEFAULT_COMMENT_CHAR = "#";

	public GetLines(AbstractCommand parentCommand, Element commandElement, int commandChildIndex) 
	throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType,
			int currInstanceIndex) {
		CommandOutput commandOutput = getNewCommandOutput();
		
		FilesProbeResult probeResult = (FilesProbeResult)((AbstractProbeCommand)m_parentCommand).getProbeResult();
		String absoluteFileName = getAbsoluteFileName();
		String filter = getParam (FILTER);
		
		StringBuffer actualFileSB = new StringBuffer();
		String lines = probeResult.getLines(absoluteFileName, filter, actualFileSB);
		
		// Both null and an empty string mean no matching lines, so the output is returned without
		// properties.
		if (lines != null && !lines.equals("")) {
			String[] outputValues = parseByRegexPattern(lines, getRegex());
			commandOutput.addCurrInstanceProperties(outputValues);
		}
		
		return commandOutput;
	}

	@Override
	public void updateProbeParams(ProbeParams probeParams) {
		FilesProbeParams filesProbeParams = (FilesProbeParams)probeParams;
		
		String filter = getParam(FILTER);
		String absoluteFileName = getAbsoluteFileName();
		String commentChar = getParam(COMMENT_CHAR, DEFAULT_COMMENT_CHAR);
		
		filesProbeParams.addGetLinesEntry(absoluteFileName, filter, -1, commentChar);
	}

}
