/*
 * Creates timestamped zip archives of folders and restores a folder from the newest archive of a
 * type. backupData checks the source and the repository, trims old archives through
 * deleteOldFiles, names the archive daily_backup_ for the first one of the day and backup_
 * otherwise, then walks the source through compressFolder and compressSubFile. recovery copies the
 * newest archive into a temporary folder, archives the current content with backupData, removes
 * the target folder and extracts the copy with unZip, which resolves each entry through
 * entryTargetFile. Archive names end in a yyyy-MM-dd-HH-mm-ss stamp that both the retention sort
 * and timestampOf depend on. Instances hold no fields; the static logger is the only shared state.
 */
package com.sydalia.shared.util.backup;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.registry.ReqParameters;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.jdom.Element;

public class BackupService
{
	/// The log topic used to log events of this component
	private static Logger m_logger = LogService.loadLoggerUniqueComponent("com.sydalia.shared.util.backup","IN","FP","IN");

	public BackupService()
	{

	}
	
	/**
	 * backupRegistryProxy runs first, so an exception from it propagates before backupRegistryMain
	 * is attempted.
	 */
	public void backupRegistry() throws PssInternalException {
		backupRegistryProxy();
		backupRegistryMain();
	}
	
	/**
	 * Archives DEFAULT_REGISTRY_SOURCE_PATH into the default backup folder under the "registry"
	 * type.
	 */
	public void backupRegistryProxy() throws PssInternalException {
		backupData(BackupParameters.DEFAULT_REGISTRY_SOURCE_PATH
				, BackupParameters.DEFAULT_BACKUP_FOLDER
				, BackupParameters.DEFAULT_REGISTRY_FILE_TYPE);

	}
	
	/**
	 * Archives DEFAULT_REGISTRY_SPECIFIC_SOURCE_PATH into the default backup folder under the
	 * "registry_specific" type.
	 */
	public void backupRegistryMain() throws PssInternalException {
		backupData(BackupParameters.DEFAULT_REGISTRY_SPECIFIC_SOURCE_PATH
				, BackupParameters.DEFAULT_BACKUP_FOLDER
				, BackupParameters.DEFAULT_REGISTRY_SPECIFIC_FILE_TYPE);

	}
	
	/**
	 * Restores both folders in turn, each from the newest archive found for its type; each
	 * recovery first archives the current content, so the repository gains new archives in the
	 * process.
	 */
	public void recoverRegistry() throws PssInternalException {
		recovery(BackupParameters.DEFAULT_BACKUP_FOLDER
				, BackupParameters.DEFAULT_REGISTRY_SOURCE_PATH
				, BackupParameters.DEFAULT_REGISTRY_FILE_TYPE);
		recovery(BackupParameters.DEFAULT_BACKUP_FOLDER
				, BackupParameters.DEFAULT_REGISTRY_SPECIFIC_SOURCE_PATH
				, BackupParameters.DEFAULT_REGISTRY_SPECIFIC_FILE_TYPE);
	}
	
	/**
	 * Here the argument is the folder to archive, not the repository; the zip goes to the default
	 * backup folder under the "db" type, so deleteOldFiles applies the db limits.
	 */
	public void backupDb(String backupFolder) throws PssInternalException {
		backupData(backupFolder,BackupParameters.DEFAULT_BACKUP_FOLDER,BackupParameters.DEFAULT_DB_TYPE);
	}

	/**
	 * backupFolder is the source to archive and fullPathRepositoryName is the folder that receives
	 * the zip. The source must exist, be a directory and be readable, and the repository must
	 * already exist, be a directory and be writable; otherwise an InfraException is thrown before
	 * anything is written.
	 */
	public void backupData(String backupFolder,String fullPathRepositoryName,String fileType) throws PssInternalException {
		m_logger.finer("Starting backup process....");
		m_logger.finer("Backuping registry from " + backupFolder + " to " + fullPathRepositoryName);
		File folder = new File(backupFolder);
		if (!folder.exists()) {
			throw new InfraException(null,"BackUp Failed : the requested path "+ backupFolder + " for backup doesn't exist.");
		}
		if (!folder.isDirectory()) {
			throw new InfraException(null,"BackUp Failed : the requested path for backup is not a directory");
		}
		if (!folder.canRead()) {
			throw new InfraException(null,"BackUp Failed : the requested path for backup has no read permissions");
		}
		File backupRepository = new File(fullPathRepositoryName);
		if (backupRepository.exists()) {

			if (!backupRepository.isDirectory()) {
				throw new InfraException(null,"BackUp Failed : the backup repository for backup is not a directory");
			}
			if (!backupRepository.canWrite()) {
				throw new InfraException(null,"BackUp Failed : the requested path for backup can not be read");
			}
			try {
				// Retention runs before the new archive is written, so afterwards the repository
				// can hold one archive more than the configured limit; a cleanup failure is only
				// logged and does not stop the backup.
				deleteOldFiles(fullPathRepositoryName, fileType);
			} catch (Exception e1) {
				m_logger.finer("Failed to delete old files in " + fullPathRepositoryName);
			}

			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				File dailyBackupRepository = new File(fullPathRepositoryName);
				// The filter prefix ends with the first ten characters of the stamp, the
				// yyyy-MM-dd part, so it matches today's daily archives of this type; when none is
				// found, this archive becomes the day's daily_backup_ file.
				File [] dailyBackupRepositoryListOfFiles = dailyBackupRepository.listFiles(new FileNameFilterImplementation(BackupParameters.DAILY_BACKUP_FILE_PREFIX
						+ "_" + fileType 
						+ "_" + df.format(new Date()).substring(0,10)));
				File backupFile;
				if (dailyBackupRepositoryListOfFiles.length == 0) {//this is the first daily time we do complete backup
					// The name pattern is repository, separator, daily_backup_, type, underscore,
					// stamp and .zip; two backups of one type within the same second produce the
					// same name and the later one overwrites the earlier.
					backupFile = new File( fullPathRepositoryName 
							+ ReqParameters.getSystemSeparator() 
							+ BackupParameters.DAILY_BACKUP_FILE_PREFIX 
							+ "_" + fileType 
							+ "_" + df.format(new Date())
							+ BackupParameters.ZIP_FILE_EXTENSION);
				}
				else {
					backupFile = new File( fullPathRepositoryName 
							+ ReqParameters.getSystemSeparator() 
							+ BackupParameters.BACKUP_FILE_PREFIX 
							+ "_" + fileType 
							+ "_" + df.format(new Date())
							+ BackupParameters.ZIP_FILE_EXTENSION);
				}
				FileOutputStream fos 	= new FileOutputStream( backupFile );  
				ZipOutputStream out 			= new ZipOutputStream( fos );   
				m_logger.finer("Starting compresssing...");
				compressFolder(folder,out);
				// Closing finishes the last entry and writes the zip directory; this is reached
				// only after the whole tree has been written.
				out.close();
				m_logger.finer("Backup process succeeded.cleanning and  exiting backup process.");
			}
			catch (IOException e) {
				throw new InfraException(e,"Failed to create output zip file");
			}
		}
		else
		{
			throw new InfraException(null,"BackUp Failed : the requested path " + fullPathRepositoryName +" doesn't exist.existing backup process.");
		}

	} // end of backupData() method 

	/**
	 * Adds the files listed by listFilesJreBugBypass to out, descending into subfolders through
	 * compressSubFile. An empty folder adds nothing and is only logged, not treated as an error.
	 */
	public void compressFolder(File folder, ZipOutputStream out) throws PssInternalException
	{
		m_logger.finer("handling " + folder.getPath());
		Collection<File> subFiles = new EnhancedFile(folder.getPath()).listFilesJreBugBypass();
		if (subFiles.size() == 0)
		{
			m_logger.finer("Backup Error: Stopping Compress process. the requested path : " + folder.getPath() +" for backup has no files");
			return;
		}
		// The file list is concatenated only when FINEST is enabled, because building it walks
		// every entry.
		if (m_logger.isLoggerLevelEnabled(Level.FINEST)) {
			String list = "";
			for (File subFile: subFiles) {
				list += subFile.getAbsolutePath() + "\n";
			}
			m_logger.finest("list of files in " + folder + ":\n" + list);
		}

		for (File subFile: subFiles) {
			compressSubFile(out, subFile);
		}
	}// end of compressFolder method

	/**
	 * Directories recurse back into compressFolder. Anything that is not a regular file, has a
	 * name rejected by isRequired, or cannot be read is skipped silently.
	 */
	public void compressSubFile(ZipOutputStream out, File file)
	throws InfraException, PssInternalException {
		if (file.isDirectory()) {
			compressFolder(file,out);
			return;
		}
		if (!file.isFile()) 
			return;
		if (!isRequired(file.getName())) 
			return;
		if (!file.canRead()) 
			return;
		try {
			FileInputStream in 	= new FileInputStream(file);							
			// The entry name is the file path as built from the source path, so a source ./dir
			// yields entries like ./dir/a.xml, which unZip later resolves against the working
			// directory; putNextEntry also closes the previous entry.
			ZipEntry entry 				= new ZipEntry(file.getPath());
			out.putNextEntry(entry);
			byte[] buffer = new byte[BackupParameters.DATA_BLOCK_SIZE];
			int bytes_read;
			while((bytes_read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, bytes_read);
			}       	
			in.close();			
		}catch (Exception e) {
			throw new InfraException(e,"compress process failed");
		}

	}
	/**
	 * Rejects names ending in .bat, .exe, .vbs or .tmp, each checked on the name as returned by
	 * EnhancedString.lower.
	 */
	private boolean isRequired(String name) {
		if (EnhancedString.lower(name).endsWith(".bat"))
			return false;
		if (EnhancedString.lower(name).endsWith(".exe"))
			return false;
		if (EnhancedString.lower(name).endsWith(".vbs"))
			return false;
		if (EnhancedString.lower(name).endsWith(".tmp"))
			return false;
		return true;
	}

	/**
	 * Accepts any directory entry, whether file or folder, whose name starts with the prefix; the
	 * directory argument is ignored.
	 */
	public class FileNameFilterImplementation implements FilenameFilter
	{
		String filePrefix ;
		public FileNameFilterImplementation(String iFilePrefix) 
		{
			filePrefix = iFilePrefix; 
		}
		@Override
		public boolean accept(File pathname, String fileName) 
		{
			if (fileName.startsWith(filePrefix)) 
				return true;
			else 
				return false;
		}

	} // End of FileNameFilterImplementation Class
	
	/**
	 * Keeps at most numOfBackupFiles backup_ archives and numOfDailyBackupFiles daily_backup_
	 * archives of the type and deletes the oldest beyond those counts. Limits come from the
	 * registry settings tree and default to 10 and 2 when the type is none of the three known ones
	 * or when the read fails before assigning them. A failed deletion is logged, not thrown, and
	 * the only value returned is true.
	 */
	private  boolean deleteOldFiles(String  fullPathRepositoryName , String  fileType) throws PssInternalException
	{
		int numOfBackupFiles = 0;
		int numOfDailyBackupFiles = 0;
		File backupRepository = new File(fullPathRepositoryName);
		//this is default value, in case can't get value from registry
		numOfBackupFiles = 10;
		numOfDailyBackupFiles = 2;
		try 
		{
			// Any exception from reading the tree or its child values is logged as a warning, and
			// whatever values were assigned before it are kept.
			Element infraBackup = QuickRegistry.getTree("/registry/products/infrastructure/backup/settings/","./infra/backup/cache.xml");
			if (fileType.equalsIgnoreCase(BackupParameters.DEFAULT_REGISTRY_FILE_TYPE)) {
				numOfBackupFiles = XmlUtility.getChildTextAsInteger(infraBackup,"max-backup-registry-files");
				numOfDailyBackupFiles = XmlUtility.getChildTextAsInteger(infraBackup,"max-daily-backup-registry-files");
			}
			else if (fileType.equalsIgnoreCase(BackupParameters.DEFAULT_REGISTRY_SPECIFIC_FILE_TYPE)) {
				numOfBackupFiles 			= XmlUtility.getChildTextAsInteger(infraBackup,"max-backup-registry-specific-files");
				numOfDailyBackupFiles 	= XmlUtility.getChildTextAsInteger(infraBackup,"max-daily-backup-registry-specific-files");
			}
			else if (fileType.equalsIgnoreCase(BackupParameters.DEFAULT_DB_TYPE)) {
				numOfBackupFiles 			= XmlUtility.getChildTextAsInteger(infraBackup,"max-backup-db-files");
				numOfDailyBackupFiles 	= XmlUtility.getChildTextAsInteger(infraBackup,"max-daily-backup-db-files");				
			}
		}
		catch (Exception e)
		{
			m_logger.log(Level.WARNING,"1000905", "unable to retrieve default parameters from registry", (Object[]) null, e);
		}
		// The trailing "2" matches stamps whose year begins with 2, which also keeps the
		// backup_<type>_temporary folder out of the list. Sorting by path orders names with the
		// same prefix by stamp, oldest first; with 12 archives and a limit of 10, indexes 0 and 1
		// are deleted.
		File [] fileList = backupRepository.listFiles(new FileNameFilterImplementation(BackupParameters.BACKUP_FILE_PREFIX + "_" + fileType + "_" + "2"));
		if (fileList.length > numOfBackupFiles) //start daleting old files
		{
			Arrays.sort(fileList);
			for (int i=0;i<fileList.length - numOfBackupFiles ; i++) {
				if (!fileList[i].delete()) {
					m_logger.log(Level.SEVERE,"1000907",
							"Failed to delete old backup files : " + fileList[i].getName(), new Object[]{fileList[i].getName()});
				}
			}
		}
		// The same rule applies to daily archives; with the default limit of 2, a third daily
		// archive causes the oldest one to be deleted.
		File [] fileDailyList = backupRepository.listFiles(new FileNameFilterImplementation(BackupParameters.DAILY_BACKUP_FILE_PREFIX + "_" + fileType + "_" + "2"));
		if (fileDailyList.length > numOfDailyBackupFiles) //start daleting old files
			{
			Arrays.sort(fileDailyList);
			for (int i=0;i<fileDailyList.length - numOfDailyBackupFiles;i++) {
				if (!fileDailyList[i].delete()) {
					m_logger.log(Level.SEVERE,"1000907","Failed to delete old daily backup files : " + fileDailyList[i].getName(),
							new Object[]{fileDailyList[i].getName()});
				}
			}
		}
		return true;
	}
	/*
	 * This method receives as parameters the repository directory (located usually in ./products/i3fp/backup) and the source directory 
	 * (located usually in ./products/i3fp/registry or ./products/i3fp/main/registry_proxy ).
	 * The method copies the latest backup file of the given type into a temporary directory, then backs up the current
	 * registry/registry specific files into the repository.
	 * Then, it unzips the copied backup file in order to overwrite the current
	 * registry/registry specific files with the previous ones.
	 */

	public  boolean recovery(String backupRepositoryDirPath , String dirName2Backup , String fileType) throws PssInternalException
	{
		File tempFile 	= null;
		String strTmpRegistryFileName 	= null;
		// Throws InfraException when the repository is missing, is not a readable directory or
		// holds no matching archive; it returns true once extraction and temporary cleanup have
		// both succeeded.
		File backupRepository = new File(backupRepositoryDirPath);
		if (backupRepository.exists())
		{
			if (!backupRepository.isDirectory())
			{
				m_logger.finer("Stopping Recovery process....the backup repository : " + backupRepositoryDirPath +" for recovery is not a directory");
				throw new InfraException(null, "Recovery Error : the backup repository for recovery is not a directory");
			}

			if (!backupRepository.canRead())
			{
				m_logger.finer("Stopping Recovery process....the backup repository : " + backupRepositoryDirPath +" for Recovery can not be read");
				throw new InfraException(null,"BackUp Error : the requested path for backup can not be read");
			}
			// The temporary folder is repository, separator, backup_, type and _temporary. A
			// leftover from an earlier run is removed first, so createNewFile below can succeed.
			String TempDirName 			= backupRepositoryDirPath + ReqParameters.getSystemSeparator() 
			+ BackupParameters.BACKUP_FILE_PREFIX 
			+ "_" + fileType 
			+ "_" + BackupParameters.DEFAULT_REGISTRY_TEMP;	

			File RegistryTmpDir = new File(TempDirName);
			if (RegistryTmpDir.exists())
			{
				try {
					RegistryUtils.deleteDirContent(RegistryTmpDir); // delete old files content
					RegistryUtils.directoryDeleter(RegistryTmpDir); // delete old directory

				}
				catch (InfraException re)
				{
					throw new InfraException(null, "Recovery Error: Failed to delete temp directory content!!");
				}
			}
			// Both backup_ and daily_backup_ archives are listed and ordered by timestamp; the
			// temporary folder, deleted just above, would otherwise be listed too.
			File [] backupFiles = backupRepository.listFiles(new FileNameFilterImplementation(BackupParameters.BACKUP_FILE_PREFIX + "_" + fileType + "_"));
			File [] dailyBackupFiles = backupRepository.listFiles(new FileNameFilterImplementation(BackupParameters.DAILY_BACKUP_FILE_PREFIX + "_" + fileType + "_"));
			File [] backupRepositoryListOfFiles = new File[backupFiles.length + dailyBackupFiles.length];
			System.arraycopy(backupFiles, 0, backupRepositoryListOfFiles, 0, backupFiles.length);
			System.arraycopy(dailyBackupFiles, 0, backupRepositoryListOfFiles, backupFiles.length, dailyBackupFiles.length);
			Arrays.sort(backupRepositoryListOfFiles, new Comparator<File>() {
				public int compare(File a, File b) {
					return timestampOf(a).compareTo(timestampOf(b));
				}
			});
			int numOfBackupedFiles = backupRepositoryListOfFiles.length ;
			// The newest archive is the last element after sorting; with no archive of either
			// kind, recovery stops before changing anything.
			if (numOfBackupedFiles == 0) {
				throw new InfraException(null,
						"backup repository directory is empty. can't continue recovery process");
			}
			//path of the temporary copy of the latest backup file
			strTmpRegistryFileName 	= backupRepositoryDirPath 
			+ ReqParameters.getSystemSeparator()
			+ BackupParameters.BACKUP_FILE_PREFIX 
			+ "_" + fileType 
			+ "_" + BackupParameters.DEFAULT_REGISTRY_TEMP 
			+ ReqParameters.getSystemSeparator() 
			+ backupRepositoryListOfFiles[numOfBackupedFiles-1].getName();

			m_logger.fine("1000902", "The last backup file is : " + backupRepositoryListOfFiles[numOfBackupedFiles-1], new Object[]{backupRepositoryListOfFiles[numOfBackupedFiles-1]});

			// The result of mkdir is not checked, but canWrite returns false for a missing folder,
			// so a failed creation still ends in an InfraException.
			RegistryTmpDir.mkdir();
			if (!RegistryTmpDir.canWrite())
				throw new InfraException(null,"fail to write to the registry temporary directory");
			//create new temp file with latest backup zip file
			try
			{
				tempFile = new File(strTmpRegistryFileName);
				if (!tempFile.createNewFile()) 
					throw new InfraException(null,"fail to create new registry temporary file");

			} catch (IOException ioe)
			{
				throw new InfraException(ioe,"Recovery IO Error : File Copy failed");
			}
			EnhancedFile backupRepositoryFile = new EnhancedFile(backupRepositoryListOfFiles[numOfBackupedFiles-1].getAbsolutePath());
			// The newest archive is copied before backupData runs, because that call's retention
			// step may delete archives and its new archive would otherwise become the newest.
			backupRepositoryFile.copyToFile(tempFile.getAbsolutePath());
			try
			{
				backupData(dirName2Backup, backupRepositoryDirPath, fileType); //back up the current content
				//which might have new configuration.
			}
			catch (PssInternalException re)
			{
				// If archiving the current content fails, the temporary folder is removed, with
				// errors ignored, and the failure is rethrown, so the target folder is left
				// untouched.
				m_logger.log(Level.SEVERE, "1000903", "Failed to backup registry", (Object[]) null, re);
				try {
					RegistryUtils.deleteDirContent(RegistryTmpDir); // delete old files content
					RegistryUtils.directoryDeleter(RegistryTmpDir); // delete old directory
				}
				catch (Exception e)
				{
				}
				throw new InfraException(re,"Failed to backup registry !!");
			}
			try
			{
				// A target path containing "db" is kept and extracted over; any other target is
				// deleted first, so files missing from the archive do not remain after the
				// restore.
				if (dirName2Backup.indexOf(BackupParameters.DEFAULT_DB_TYPE) == -1) //db folders are not deleted
				{
					File Dir2Delete =  new File(dirName2Backup) ;
					if (Dir2Delete.exists())
					{
						RegistryUtils.directoryDeleter(Dir2Delete); // delete registry directory before extracting the new one..

					}
					Dir2Delete = null;
				}
			}
			catch (Exception e)
			{
				m_logger.log(Level.WARNING,"1000904", "Failed to delete " + dirName2Backup + " directory in recovery process" ,new Object[]{dirName2Backup},e);
				try {
					RegistryUtils.deleteDirContent(RegistryTmpDir); // delete old files content
				}
				catch (InfraException re)
				{
					throw new InfraException(null, "Recovery Error: Failed to delete temp directory content!!");
				}
			}
			// Extraction reads the temporary copy, not the archive in the repository.
			unZip(strTmpRegistryFileName);
			// A failure while removing the temporary folder is reported as an error even though
			// extraction has already finished.
			try {
				RegistryUtils.deleteDirContent(RegistryTmpDir); // delete old files content
				RegistryUtils.directoryDeleter(RegistryTmpDir); // delete old directory
				return true;
			}
			catch (InfraException re)
			{
				throw new InfraException(null, "Recovery Error: Failed to delete directory content!!");
			}
		}
		else
		{
			m_logger.log(Level.SEVERE,"1000906", "Failed to recover repository files : "+ backupRepositoryDirPath +" doesn't exist.can't proceed recovery process.", 
					new Object[]{backupRepositoryDirPath});
			throw new InfraException(null,"Recovery Error : the requested path " + backupRepositoryDirPath + " for recovery doesn't exist");
		}
	} //// end of Backup recovery() method

	/**
	 * For each entry, builds its parent directories under CommunicationRootFolder.getRootFolder(),
	 * then writes the content to the file that entryTargetFile resolves from the entry name
	 * against the working directory, replacing existing files. Returns true, or wraps any
	 * IOException in an InfraException.
	 */
	public boolean unZip(String file2UnZip)
	throws PssInternalException
	{
		FileInputStream fis 	= null;
		FileOutputStream fos 	= null;
		ZipInputStream source 			= null;
		BufferedOutputStream targetStream = null;
		ZipEntry theEntry 				= null;
		StringTokenizer strToken 		= null;
		int byteCount 						= 0;
		int numOfTokens							= 0;
		byte[] buffer 						= new byte[BackupParameters.DATA_BLOCK_SIZE];
		String currentPath 				= null;
		String currentToken 			= null;
		m_logger.finer("Starting to unzip the registry backuped files to the registry directory.....");
		/* The file is the last recent zip file that has been chosen for recovery.
		 * read all contents in order to obtain full structure of source directory and his subdirectories.				
		 */
		try
		{
			fis = new FileInputStream(file2UnZip);
			source	= new ZipInputStream(fis);
			while((theEntry = source.getNextEntry()) != null)
			{
				String fullFileNamePath = theEntry.getName(); 
				// This first call only validates the name: an entry resolving outside the working
				// directory stops extraction before any directory is created for it.
				entryTargetFile(fullFileNamePath);
				// The name is split on the system separator and all tokens except the last are
				// joined back; for ./dir/sub/a.xml there are 4 tokens, and the loop builds
				// ./dir/sub/.
				strToken = new StringTokenizer(fullFileNamePath, (ReqParameters.getSystemSeparator() + "") , false);
				numOfTokens = strToken.countTokens();
				/*
				 * The entry name is handled in two passes: first for building the directory which contains
				 * the file, second for writing the file itself.
				 * first pass is adding all tokens untill the last one to get the path the which the file should be
				 * placed inside
				 */
				for (int counter=1;counter<numOfTokens;counter++)
				{
					currentToken = strToken.nextToken().concat(ReqParameters.getSystemSeparator() + "");
					if (currentPath == null)
						currentPath = currentToken;
					else
						currentPath = currentPath.concat(currentToken);
				}
				currentPath = CommunicationRootFolder.getRootFolder() + ReqParameters.getSystemSeparator() + currentPath;
				File path2Build = new File(currentPath);

				if (!path2Build.exists()) //path belonges to a directory that doesn't exist
				{ 
					path2Build.mkdirs();
				}
				currentPath = null; //re-initaliaze currentPath for next entry
				// second pass is for building the file itself idently to the way it had been compressed
				File f = entryTargetFile(fullFileNamePath);
				// createNewFile returns false for an existing file, which is ignored;
				// FileOutputStream then truncates that file, so the archived content replaces it.
				f.createNewFile();
				fos = new FileOutputStream(f);
				targetStream = new BufferedOutputStream(fos, BackupParameters.DATA_BLOCK_SIZE);
				// ZipInputStream.read returns -1 at the end of the current entry, not of the whole
				// archive, so this loop copies exactly one entry.
				while((byteCount = source.read(buffer, 0, BackupParameters.DATA_BLOCK_SIZE)) != -1)
				{
					targetStream.write(buffer, 0, byteCount); 
				}
				targetStream.flush(); 
				targetStream.close();

			}// end of while of source loop
			source.close();
			m_logger.finer("Finish and succeed to unzip the registry backuped files to the registry directory");
			return true;
		}
		catch (IOException e)
		{
			throw new InfraException(e,"UnZip Error: fail to get file entry from backup zip file !");
		}
	} //end of unZip() method

	/**
	 * Returns the text after the last underscore; because the stamp uses hyphens,
	 * backup_registry_specific_yyyy-MM-dd-HH-mm-ss.zip gives yyyy-MM-dd-HH-mm-ss.zip regardless of
	 * underscores in the type.
	 */
	private static String timestampOf(File file)
	{
		String name = file.getName();
		return name.substring(name.lastIndexOf('_') + 1);
	}

	/**
	 * Resolves entryName in canonical form, which removes "." and ".." segments, and rejects any
	 * result that is neither the working directory nor below it; for example, ../other/a.xml
	 * throws IOException. The base gets a trailing separator so that a sibling such as /app2 is
	 * not taken as inside /app.
	 */
	private static File entryTargetFile(String entryName) throws IOException
	{
		String basePath = new File(".").getCanonicalPath();
		File target = new File(entryName).getCanonicalFile();
		String targetPath = target.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
		{
			throw new IOException("zip entry " + entryName + " is outside of " + basePath);
		}
		return target;
	}
}
