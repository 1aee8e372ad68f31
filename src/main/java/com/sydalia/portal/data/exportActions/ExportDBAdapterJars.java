package com.sydalia.portal.data.exportActions;

import com.sydalia.portal.data.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExportDBAdapterJars extends ExportAction {
	private static final Logger m_logger = Logger.getLogger(ExportDBAdapterJars.class.getName());
	
	private List<String> m_filesToExclude;
	
	public final static String V2_2_DB_ADAPTER_JARS_LOCATION = Utils.ABS_SERVER_PATH + "/webapps/DBAdapter/WEB-INF/lib";
	public final static String V9_DB_ADAPTER_JARS_LOCATION = Utils.ABS_SERVER_PATH + "/webapps/DBAdapter/WEB-INF/lib";
	private File m_dataSourcesFolders;
			
	public ExportDBAdapterJars(File outputDir, File dataSourceDirs) {
		super(outputDir);
		init();
		m_dataSourcesFolders = dataSourceDirs;		
	}
	
	/**
	 * Names matched exactly against each file name in the source folder; a listed jar is never
	 * exported, and a different version of it is not matched.
	 */
	private void init() {
		m_filesToExclude = new LinkedList<String>();
		m_filesToExclude.add("ant-1.7.1.jar");
		m_filesToExclude.add("ant-launcher-1.7.1.jar");
		m_filesToExclude.add("axis-1.2.jar");
		m_filesToExclude.add("axis-jaxrpc-1.2-RC3.jar");
		m_filesToExclude.add("axis-saaj-1.4.jar");
		m_filesToExclude.add("commons-discovery-0.4.jar");
		m_filesToExclude.add("concurrent-1.3.4.jar");
		m_filesToExclude.add("jdom-1.1.jar");
		m_filesToExclude.add("jlogger.jar");
		m_filesToExclude.add("log4j-1.2.12.jar");
		
		m_filesToExclude.add("axis.jar");
		m_filesToExclude.add("commons-discovery-0.2.jar");
		m_filesToExclude.add("commons-logging-1.0.4.jar");
		m_filesToExclude.add("jaxrpc.jar");
		m_filesToExclude.add("jdom.jar");
		m_filesToExclude.add("psinUtil.jar");
		m_filesToExclude.add("saaj.jar");
		m_filesToExclude.add("wsdl4j-1.5.1.jar");
		
		m_filesToExclude.add("shared-util.jar");
	}

	/**
	 * Copies every file in the source folder not in the exclude list to outputDir/db_adapter_jars.
	 */
	@Override
	public boolean executeAction() {
		try {
			List<File> filesToCopy = new ArrayList<File>();
			
			// A null source folder or a listFiles result of null raises an unchecked exception
			// here, which the IOException handler does not catch.
			for (File file : m_dataSourcesFolders.listFiles()) {
				if (!m_filesToExclude.contains(file.getName())) {
					filesToCopy.add(file);
				}
			}
			
			File targetLocation = new File(m_outputDir+"/"+"db_adapter_jars");
			if (!targetLocation.exists()) {
				targetLocation.mkdirs();
				m_logger.debug("Created folder: [" + targetLocation + "]");
			}
			
			for (File file : filesToCopy) {
				// Rebuilt from the folder path and file name, so it names the same file that was
				// listed.
				File fileToCopy = new File(m_dataSourcesFolders + "/" + file.getName());
				File targetFile = new File(targetLocation.getPath() +"/"+ file.getName());
				m_logger.debug("Copying jar file from: [" + fileToCopy + "] to [" + targetFile + "]");
				Utils.copyBinaryFile(fileToCopy, targetFile);			
			}		
		} catch (IOException ex) {
			m_logger.error(ex);
			return false;
		}
		return true;
	}
}
