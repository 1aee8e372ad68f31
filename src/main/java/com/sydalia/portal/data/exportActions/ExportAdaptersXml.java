/*
 * Copies the adapters XML file given at construction into an "adapter" folder under the export
 * directory, as adapters.xml. A null or missing source fails at once, and any exception during
 * copying is logged and also yields false.
 */
package com.sydalia.portal.data.exportActions;

import com.sydalia.portal.data.utility.Utils;

import java.io.File;

import org.apache.log4j.Logger;

public class ExportAdaptersXml extends ExportAction {
	
	private static final Logger m_logger = Logger.getLogger(ExportAdaptersXml.class.getName());
	/**
	 * These are two candidate source paths under the server root that a caller can pass as
	 * adapterSourceLocation.
	 */
	public final static String V2_2_ADAPTERS_XML_LOCATION = Utils.ABS_SERVER_PATH + "/webapps/Framework/adapters/adapters.xml";
	public final static String V9_ADAPTERS_XML_LOCATION = Utils.ABS_SERVER_PATH + "/asd_conf/adapters_data/adapters.xml";
	private File m_adaptersXml;
	

	public ExportAdaptersXml(File outputDir, File adapterSourceLocation) {
		super(outputDir);
		m_adaptersXml = adapterSourceLocation;
	}

	@Override
	public boolean executeAction() {
		if (m_adaptersXml == null || !m_adaptersXml.exists()) {
			m_logger.error("adapter.xml file not found at: " + m_adaptersXml);
			return false;
		}
		File outputFile =  new File(m_outputDir + "/" + "adapter");
		try {
			
			// The folder and any missing parents are created on first use, so the copy target has
			// a parent directory.
			if (!outputFile.exists()) {
				outputFile.mkdirs();
				m_logger.debug("Created directory: [" + outputFile + "]");	
			}
			outputFile =  new File(outputFile.getPath() + "/" + "adapters.xml");
			m_logger.debug("Copying file from: [" + m_adaptersXml + "] to: [" + outputFile + "]");
			Utils.copyBinaryFile(m_adaptersXml, outputFile);
			
		} catch (Exception e) {
			m_logger.error(e);
			return false;
		}
		return true;
	}
}
