/*
 * A probe command that asks the files probe about the file named by its parameters and exposes the
 * file name the probe actually found as the local output property _fileName. getFileName joins the
 * folder and name parameters, and run0 looks that name up in the FilesProbeResult.
 * getParsedXMLFile keeps the most recently parsed XML root, so repeated reads of one file skip
 * reparsing.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.probes.FilesProbeParams;
import com.sydalia.autodiscovery.probes.FilesProbeResult;
import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.shared.util.XMLUtils;

import java.io.IOException;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ScanFile extends AbstractProbeCommand {	
	public static final String FILE_NAME = "name";
	public static final String FOLDER = "folder";
	private static final String ACTUAL_FILE_NAME_PROPERTY = "_fileName";
	private static final String[] LOCAL_PROPERTIES = new String[]{ACTUAL_FILE_NAME_PROPERTY};
	
	private Element m_lastFileRootElement = null;
	private String m_lastFileName = null;

	public ScanFile(AbstractCommand parentCommand,Element commandElement,int commandChildIndex) throws GenericDetectorException {
		super(parentCommand,commandElement, commandChildIndex);	
		// Registered after the superclass constructor returns, so the local property exists before
		// any run.
		addLocalOutputProperty(ACTUAL_FILE_NAME_PROPERTY, true);
	}	
	
	protected void initMetaData(Element commandElement) {
		super.initMetaData(commandElement);
		// Marks the name parameter as a collection; setParamIsCollection ignores this when no name
		// parameter was defined.
		m_paramsMetaData.setParamIsCollection(FILE_NAME, true);
	}
	
	/**
	 * Example: folder "/opt/app" and name "conf.xml" give "/opt/app/conf.xml", folder "/opt/app/"
	 * gives the same, and with no folder the name is returned alone.
	 */
	public String getFileName() {
		String fileName = getParam(FILE_NAME);
		//append with folder
		String folder = getParam(FOLDER);
		if(folder != null) {
			if(folder.endsWith("/")) {
				fileName = folder + fileName;
			}
			else {
				fileName = folder + "/" + fileName;
			}
		}
		return fileName;
	}
	
	protected ProbeParams createProbeParams() {
		return new FilesProbeParams();
	}
	
	protected void updateProbeParams(ProbeParams probeParams) {
		//nothing to do here
	}
		
	protected CommandOutput run0(String targetHostName,String targetOSType,int currInstanceIndex) {
		CommandOutput commandOutput = getNewCommandOutput();
		
		// With no probe result, the output carries no _fileName.
		FilesProbeResult filesProbeResult = (FilesProbeResult)getProbeResult();
		
		if(filesProbeResult != null) {
			String fileName = getFileName();
			String actualFileName = filesProbeResult.getActualFileName(fileName);
			commandOutput.addCurrInstanceLocalProperty(ACTUAL_FILE_NAME_PROPERTY, actualFileName);
		}
		return commandOutput;
	}

	protected ProbeResult runProbe0(ProbesManager probesManager,ProbeParams probeParams) throws ADException {
		return probesManager.getFilesProbeResult((FilesProbeParams)probeParams);
	}
	
	public Element getParsedXMLFile(String fileName, String fileContent) throws IOException, JDOMException {
		//we support the root element to be taken for a cached file only if it's exactly the same file
		//only the last parsed file is cached
		if(m_lastFileRootElement == null || !fileName.equals(m_lastFileName)) {
			m_lastFileName = fileName;
			m_lastFileRootElement = XMLUtils.loadElementFromString(fileContent,true);
		}
		return m_lastFileRootElement;
	}
	
	protected String[] getLocalProperties() {
		return LOCAL_PROPERTIES;
	}

	public String getProbeMessageCode() {
		return "ad-files-probe";
	}
}
