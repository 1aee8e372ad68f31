/*
 * Base for an export run. The constructor picks a working folder under the server temp folder,
 * named with the current time. Then init clears the previous archive and log from the export
 * folder and attaches the shared export appender to the root logger. A subclass supplies the
 * source locations and archive name, and its executeAction calls the protected steps in order:
 * createOutputDir, the copy steps, exportDbData, createZipFile, then clean. Each step wraps an
 * action object built with the working folder and returns that action's result after logging;
 * clean deletes the working folder and then detaches and closes the appender.
 */
package com.sydalia.portal.dataExport;

import com.sydalia.portal.data.exportActions.ExportAdaptersXml;
import com.sydalia.portal.data.exportActions.ExportCryptFolders;
import com.sydalia.portal.data.exportActions.ExportDBAdapterJars;
import com.sydalia.portal.data.exportActions.ExportDBData;
import com.sydalia.portal.data.exportActions.ExportZipFile;
import com.sydalia.portal.data.utility.UtilityAction;
import com.sydalia.portal.data.utility.Utils;

import java.io.File;
import java.util.Date;

import org.apache.log4j.Logger;

public abstract class Export implements UtilityAction
{
	//The working directory for the export process.
	//The path is under the server's temp directory
	protected File m_outputDir;
	protected static final Logger m_logger = Logger.getLogger(Export.class.getName());

	public Export()
	{
		Date now = new Date();
		// Millisecond timestamp: two exports started in the same millisecond share this folder,
		// and the second one's createOutputDir then fails.
		m_outputDir = new File(Utils.STR_ABS_PRECISE_TEMP_DIR_PATH + "/ASD_export_" + String.valueOf(now.getTime()));
		// Runs before any subclass constructor body, so getZipFileName is called on a subclass
		// that is not yet constructed. The subclasses shown return constants, which is what lets
		// this work.
		init();
	}
	/**
	 * Gets the temporary output directory from which the zip file is created.
	 * Every export instance uses a new directory.
	 */
	public File getOutputDirectory()
	{
		return m_outputDir;
	}
	protected abstract String getDBAdapterJarsFolder();
	protected abstract String getCryptFolderLocation();
	protected abstract String getAdaptersXmlLocation();
	protected abstract String getZipFileName();
	protected abstract String getDBTablesFile();
	/**
	 * The main method, executes the whole process.
	 */
	public abstract boolean executeAction();
	/**
	 * Creates the temporary output directory
	 * @return true on success, false otherwise
	 */
	protected boolean createOutputDir()
	{
		// mkdirs also returns false when the folder already exists, so a reused folder counts as a
		// failure.
		if (!m_outputDir.mkdirs())
		{
			m_logger.error("Could not create output dir: [" + m_outputDir + "]");
			return false;
		}
		else
		{
			m_logger.debug("Successfully created output dir at: [" + m_outputDir + "]");
		}
		
		return true;
	}
	
	protected void init(){
		File export_dir = new File(Utils.STR_ABS_PRECISE_EXPORT);
		File export_zip = new File(Utils.STR_ABS_PRECISE_EXPORT + File.separator + this.getZipFileName());
		File export_log = new File(Utils.STR_ABS_PRECISE_EXPORT + File.separator + Utils.EXPORT_LOG_FILE_NAME);
		if(export_dir.isDirectory())
		{
			export_zip.delete();
			export_log.delete();			
		}
		// File.delete removes only an empty folder, so this succeeds only when the zip and log
		// were the folder's only contents. Otherwise the warning is logged and the folder is kept.
		boolean delSuccess =  export_dir.delete(); 
		if(!delSuccess){
			m_logger.warn("Export folder didn't delete");
		}
		export_dir.mkdirs();
		// Creates the export appender only if none is open; one left open by an earlier run or by
		// import is reused as it is.
		Utils.resetExportAppender();
		// The added appender is removed and closed in clean.
		Logger.getRootLogger().addAppender(Utils.getAppender());
	}
	
	
	protected boolean copyAdaptersXml()
	{
		m_logger.info("Start: Copy adapters.xml file ");
		
		File adaptersXml = new File(this.getAdaptersXmlLocation());
		ExportAdaptersXml adaptersAction = new ExportAdaptersXml(m_outputDir, adaptersXml);
		if(!adaptersAction.executeAction()){
			m_logger.error("Failed to copy adapters.xml File");
			return false;
		}
		
		m_logger.info("End: Successfully copied adapters.xml file ");
		return true;
	}
	
	protected boolean copyCryptFolders()
	{
		m_logger.info("Start: Copy crypt folders");
		File cryptFolder = new File(this.getCryptFolderLocation());
		// ExportCryptFolders takes several source folders; exactly one is passed here.
		File [] dataSourcesFolders = new File[1];
		dataSourcesFolders[0] = cryptFolder;
		ExportCryptFolders exportCrypt = new ExportCryptFolders(m_outputDir, dataSourcesFolders);
		if(!exportCrypt.executeAction()){
			m_logger.error("Failed to copy crypt folders");
			return false;
		}
		
		m_logger.info("End: Successfully copied crypt folders");
		return true;
	}
	
	protected boolean copyDBAdapterJars()
	{
		m_logger.info("Start: copy DBAdapters jars");
		File dbAdapterJarsLocation = new File(this.getDBAdapterJarsFolder());
		ExportDBAdapterJars exportDBAdapterJars = new ExportDBAdapterJars(m_outputDir, dbAdapterJarsLocation);
		if(!exportDBAdapterJars.executeAction()){
			m_logger.error("Failed to copy DBAdapters jars");
			return false;
		}
	
		m_logger.info("End: successfully copied DBAdapters jars");
		return true;
	}
	
	protected boolean exportDbData()
	{
		//create DB tables file
		m_logger.info("Start: create DB files from DB data");
	
		ExportDBData dbExport = new ExportDBData(m_outputDir, this.getDBTablesFile());
		if(!dbExport.executeAction())
		{
			m_logger.error("Failed to export DB data.");
			return false;
		}
		
		m_logger.info("End : successfully created DB files from DB data");
		
		return true;
	}
	
	protected boolean createZipFile()
	{
		m_logger.info("Start:  create zip file");
		
		ExportZipFile exportZipFile = new ExportZipFile(this.getOutputDirectory(), this.getZipFileName());
		if(!exportZipFile.executeAction()){
			m_logger.error("Failed to create zip file.");
			return false;
		}
		
		m_logger.info("End: successfully created zip file");	
		return true;
	}
	
	protected boolean clean()
	{
		m_logger.info("Start: delete the output temporary folder");
		
		// If the folder cannot be deleted, the method returns false before detaching, so the
		// appender stays open and attached to the root logger.
		if (Utils.deleteDirectory(m_outputDir)){
			m_logger.info("End: successfully - deletes the temporary output  folder");
		}
		else {
			m_logger.warn("Failed to delete temporary output dir at: [" + m_outputDir + "]");
			return false;
		}
		
		Logger.getRootLogger().removeAppender(Utils.getAppender());
		Utils.closeAppender();
		
		return true;	
	}
}
