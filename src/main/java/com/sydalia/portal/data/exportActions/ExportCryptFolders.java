/*
 * Copies each subdirectory found one level inside the given data-source folders to
 * data_sources/<name> under the export directory. A null array copies nothing and still reports
 * success. The first exception stops the copy, is logged, and returns false.
 */
package com.sydalia.portal.data.exportActions;

import com.sydalia.portal.data.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExportCryptFolders extends ExportAction {
	
	private static final Logger  m_logger = Logger.getLogger(ExportCryptFolders.class.getName());
	public final static String V85_DATA_SOURCES_FOLDER = Utils.ABS_SERVER_PATH + "/webapps/i3v85/WEB-INF/config/data-sources";
	public final static String V9_DATA_SOURCES_FOLDER = Utils.ABS_SERVER_PATH + "/asd_conf/data-sources-crypt";
	private File[] m_dataSourcesFolders;
	
	public ExportCryptFolders(File outputDir, File[] dataSourceDirs) {
		super(outputDir);
		m_dataSourcesFolders = dataSourceDirs;		
	}

	@Override
	public boolean executeAction() {
		try {
			List<File> dataSourcesDirs = new ArrayList<File>();
						
			if (m_dataSourcesFolders != null) {
				for (File dataSourceDir : m_dataSourcesFolders) {
					// Entries that are not directories are skipped, so a missing folder adds
					// nothing to the list.
					if (dataSourceDir.isDirectory()) {
						File[] files = dataSourceDir.listFiles();
						for (File file : files) {
							dataSourcesDirs.add(file);
						}
					}
				}
			}
				
			for (File dir : dataSourcesDirs) {
				// Only directories are copied, and plain files at this level are left out. Two
				// sources that hold a subfolder of the same name both map to one target.
				if (dir.isDirectory()) {
					File targetLocation = new File(m_outputDir+"/"+"data_sources"+"/"+ dir.getName());
					Utils.copyDirectory(dir, targetLocation);
				}
			}
		} catch (Exception e) {
			m_logger.error(e);
			return false;
		}
		return true;
	}
	
}
