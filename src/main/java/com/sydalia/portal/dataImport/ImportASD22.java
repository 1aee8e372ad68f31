/*
 * Runs the whole import from the archive asd_v22_export.zip in the precise import folder. It
 * unzips the archive into a temp subfolder, then runs five import actions in a fixed order (crypt
 * data source folders, adapters XML, DB adapter jars, database import, database update) and stops
 * at the first one that returns false. After all five succeed it deletes the temp folder and
 * copies the archive and the current import log into the history folder under one shared
 * timestamp. It then detaches and closes the import log appender and deletes the original archive
 * and log. The caller reads errorMessageResourceNumber after a false result.
 */
package com.sydalia.portal.dataImport;

import com.sydalia.portal.data.importActions.ImportAdaptersXml;
import com.sydalia.portal.data.importActions.ImportCryptFolders;
import com.sydalia.portal.data.importActions.ImportDBAdapterJars;
import com.sydalia.portal.data.importActions.ImportDBData;
import com.sydalia.portal.data.importActions.UpdateDBData;
import com.sydalia.portal.data.utility.UtilityAction;
import com.sydalia.portal.data.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 *This class is responsible to do import process from ASD22
 *
 */
public class ImportASD22 implements UtilityAction
{ 
	private static final Logger m_loggerImportASD22 = Logger.getLogger(ImportASD22.class.getName());
	
	/**
	 * Message resource code the caller reads after a false result; it keeps the general code
	 * unless the archive is missing, and failures inside the sub-actions leave it unchanged.
	 */
	public String errorMessageResourceNumber = "7528";
	
	public boolean executeAction()
	{
		
			//Check if export file exist and unzip it
			m_loggerImportASD22.info("Check if export file exist and unzip it");
			File zipFile = new File(Utils.STR_ABS_PRECISE_IMPORT + "/" + "asd_v22_export.zip");
			
			if (!zipFile.exists())
			{
				m_loggerImportASD22.info("Zip file does not exist");
				errorMessageResourceNumber = "7532";
				return false;
			}
			
			File outFolder = new File(Utils.STR_ABS_PRECISE_IMPORT + "/temp");
			
			// mkdirs also creates any missing parent folders, and its result is not checked before
			// unzip writes the archive contents here.
			outFolder.mkdirs();
			
			Utils.unzip(zipFile, outFolder);
			m_loggerImportASD22.info("Successfully unziped Export file ");
		
			//Copy Data Source folders
			m_loggerImportASD22.info("Start copy crypt datasource folders ");
			// Each step runs only if every earlier one returned true; a false result returns at
			// once and leaves the temp folder, archive and log in place.
			ImportCryptFolders  importCryptFolders = new ImportCryptFolders();
			if (!importCryptFolders.executeAction())
			{
				return false;
			}
			
			m_loggerImportASD22.info("Successfully copy export crypt datasource folders");
			
			// Update adapters XML
			m_loggerImportASD22.info("Start update adapters XML");
			ImportAdaptersXml importAdaptersXml = new ImportAdaptersXml();
			
			if (!importAdaptersXml.executeAction())
			{
				return false;
			}
			
			m_loggerImportASD22.info("Successfully update export adapters XML updated");
			
			//Copy DBAdapter Jars
			m_loggerImportASD22.info("Start copy DBAdapter Jars");
			ImportDBAdapterJars importDBAdapterJars = new ImportDBAdapterJars();
			
			if (!importDBAdapterJars.executeAction())
			{
				return false;
			}
			
			m_loggerImportASD22.info("Successfully copy export DBAdapters jars");
			
			//Import data to database 
			m_loggerImportASD22.info("Start import darabase");
			
			ImportDBData importDBData = new ImportDBData();
			if (!importDBData.executeAction())
			{
				return false;
			}
			
			m_loggerImportASD22.info("Successfully import darabase");

			//Update data in darabase
			m_loggerImportASD22.info("Start update darabase");
			
			UpdateDBData updateDBData = new UpdateDBData();
			
			if (!updateDBData.executeAction())
			{
				return false;
			}
			
			m_loggerImportASD22.info("Successfully update darabase");			
			
			//Erase temp unzip folder
			m_loggerImportASD22.info("Erase temp unzip folder");
			Utils.deleteDirectory(outFolder);			

			//Move zip and log to history folder
			File logFile;
			// A single timestamp gives the archive copy and the log copy the same prefix in the
			// history folder, in the pattern year-month-day_hour.minute.second.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
			try 
			{
				logFile = new File(Utils.getAppender().getFile());
				
				String timeStamp = simpleDateFormat.format(new Date()); 
				Utils.copyBinaryFile(new File(Utils.STR_ABS_PRECISE_IMPORT + "/" + "asd_v22_export.zip"), new File(Utils.STR_ABS_PRECISE_IMPORT_HISTORY + "/" +  timeStamp + "_" + "asd_v22_export.zip"));
				Utils.copyBinaryFile(logFile,new File(Utils.STR_ABS_PRECISE_IMPORT_HISTORY + "/" +  timeStamp + "_" + "import.log"));
			} 
			catch (IOException e) 
			{
				// A failed copy returns false before the appender is closed and before anything is
				// deleted, so the archive stays where it is.
				m_loggerImportASD22.info("Copy zip file to history folder failed");
				return false;
			}
			
			m_loggerImportASD22.info("Successfully finish import process");	
		
			// The appender is detached and closed before the log file is deleted, so nothing still
			// writes to that file; the message logged afterwards reaches only the remaining
			// appenders.
			Logger.getRootLogger().removeAppender(Utils.getAppender());
			Utils.closeAppender();
			
			logFile.delete();
			zipFile.delete();
			
			m_loggerImportASD22.info("Erase temp zip and log files");
		return true;
	}
}
