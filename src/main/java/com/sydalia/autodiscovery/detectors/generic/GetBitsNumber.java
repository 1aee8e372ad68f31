package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.FilesProbeParams;
import com.sydalia.autodiscovery.probes.FilesProbeResult;
import com.sydalia.autodiscovery.probes.ProbeParams;

import org.jdom.Element;

/**
 * <p><b>Title</b>: 				GetBitsNumber.java</p>
 * <p><b>Description</b>:			Retrieves from a given file the file's 32-64
 * 									bits-related information.
 */

public class GetBitsNumber extends AbstractScanFileChild
{
	public GetBitsNumber(AbstractCommand parentCommand, Element commandElement, 
			int commandChildIndex) throws GenericDetectorException
	{
		super(parentCommand, commandElement, commandChildIndex);
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) 
	{
		CommandOutput commandOutput = getNewCommandOutput();
		
		// The parent must be a probe command whose result is a FilesProbeResult. Otherwise the
		// cast fails.
		FilesProbeResult probeResult = (FilesProbeResult)((AbstractProbeCommand)m_parentCommand).getProbeResult();
		
		String absoluteFileName = getAbsoluteFileName();
		StringBuffer actualFileSB = new StringBuffer();
		// The probe reports a bits value for the file through this buffer. The buffer's contents
		// are not used here.
		int bitsNumber = probeResult.getBitsNumber(absoluteFileName, actualFileSB);
		
		// A value of zero or below means no result, so the output then holds no property at all.
		if (bitsNumber > 0)
		{
			/*
			 * the result serves as the output
			 */
			commandOutput.addCurrInstanceProperty(String.valueOf(bitsNumber));
		}

		return commandOutput;
	}

	/**
	 * Adds a parameter to be fetch by the FilesProbe
	 * on the 32-64-bits-related information for the specified
	 * file.
	 * @param probeParams the params to be added to the file probe
	 */
	@Override
	public void updateProbeParams(ProbeParams probeParams)
	{
		// The probe params must be FilesProbeParams, or the cast fails.
		FilesProbeParams filesProbeParams = (FilesProbeParams)probeParams;
		String absoluteFileName = getAbsoluteFileName();
		
		// Registers the request for this file, so the probe result later holds the value that run0
		// reads.
		filesProbeParams.addGetBitsNumberEntry(absoluteFileName);
	}
}
