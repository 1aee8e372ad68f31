/*
 * Base for child commands that contribute file paths to a probe. During metadata setup it adds a
 * collection parameter "fileName", built from the parent's "name" and "folder" templates, so
 * binding yields only the absolute paths whose placeholders resolved. Subclasses pass the bound
 * values on through updateProbeParams.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.shared.util.StringUtils;

import org.jdom.Element;

public abstract class AbstractScanFileChild extends AbstractCommand implements ProbeCommandChild {
	public static final String ABSOLUTE_FILE_NAME = "fileName";

	public AbstractScanFileChild(AbstractCommand parentCommand, Element commandElement, int commandChildIndex) throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
	}

	/**
	 * Runs inside the super constructor; m_parentCommand is already set by then, so the parent's
	 * templates can be read.
	 */
	protected void initMetaData(Element commandElement) {
		super.initMetaData(commandElement);
		String absoluteFileNameTemplate = getAbsoluteFileNameTemplate();
		if (absoluteFileNameTemplate != null) {
			// Marked as a collection, so names with unresolved properties are dropped instead of
			// failing the whole binding.
			addParamMetaData(ABSOLUTE_FILE_NAME, absoluteFileNameTemplate, true);
		}
	}

	public abstract void updateProbeParams(ProbeParams probeParams);
	
	public String getAbsoluteFileName() {
		return getParam(ABSOLUTE_FILE_NAME); 
	}
	
	private String getAbsoluteFileNameTemplate() {
		// Example: folder "${home}/conf" and name "a.xml,b.xml" give
		// "${home}/conf/a.xml,${home}/conf/b.xml". With no folder, the name template is returned
		// unchanged.
		String fileNameTemplate = m_parentCommand.getTemplateParam("name");
		String folderTemplate = m_parentCommand.getTemplateParam("folder");
		if (folderTemplate != null) {
			String[] fileNamesTemplate = StringUtils.stringToArray(fileNameTemplate, ",");
			String[] absoluteFileNamesTemplate = new String[fileNamesTemplate.length]; 
			for (int i = 0; i < fileNamesTemplate.length; i++) {
				if (folderTemplate.endsWith("/")) {
					absoluteFileNamesTemplate[i] = folderTemplate + fileNamesTemplate[i];
				} else {
					absoluteFileNamesTemplate[i] = folderTemplate + "/" + fileNamesTemplate[i];
				}
			}
			fileNameTemplate = StringUtils.getConcatenatedString(absoluteFileNamesTemplate, ",");
		}
		return fileNameTemplate;
	}
}
