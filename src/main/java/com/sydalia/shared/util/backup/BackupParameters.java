package com.sydalia.shared.util.backup;

import com.sydalia.shared.util.files.I3Paths;

import java.io.File;

/**
 * Paths and file name parts shared by backup and recovery; the name parts combine into names such
 * as daily_backup_registry_2024-01-31-10-15-00.zip.
 */
public class BackupParameters 
{
	/// The default registry source path
	/// This string contains the registry source in which the data will be backup'ed
	public static final String DEFAULT_REGISTRY_SOURCE_PATH = I3Paths.toOsFormat("./products/i3fp/registry") + File.separatorChar ;

	/// The default registry specific source path
	/// This string contains the registry specific source in which the data will be backup'ed
	public static final String DEFAULT_REGISTRY_SPECIFIC_SOURCE_PATH = I3Paths.toOsFormat("./products/i3fp/main/registry_proxies")  + File.separatorChar ;
	
	/// The default events db source path
	public static final String DEFAULT_EVENTS_DB_SOURCE_PATH = I3Paths.toOsFormat("./products/i3fp/events") + File.separatorChar  + File.separatorChar + "db" + File.separatorChar ;
	
	/// The default backup folder
	/// This string contains the default backup folder in which the zip files are beening saved
	public static final String DEFAULT_BACKUP_FOLDER = I3Paths.toOsFormat("./products/i3fp/backup") + File.separatorChar;

	/// This Indicates that the backup is a complete day backup
	public static final String DAILY_BACKUP_FILE_PREFIX = "daily_backup" ;
	
	/// This File Prefix is for general files
	public static final String BACKUP_FILE_PREFIX = "backup" ;

	/// The extension for the zip file
	public static final String ZIP_FILE_EXTENSION = ".zip" ;

	/// The registry file type
	public static final String DEFAULT_REGISTRY_FILE_TYPE = "registry";
	
	/// the registry specific proxy file type
	public static final String DEFAULT_REGISTRY_SPECIFIC_FILE_TYPE = "registry_specific";

	/// the default db file type
	public static final String DEFAULT_DB_TYPE = "db";

	/// The buffer size used when reading and writing zip data
	public static final int DATA_BLOCK_SIZE = 4096;
	
	/**
	 * Suffix of the per-type temporary folder recovery uses, e.g. backup_registry_temporary inside
	 * the backup folder.
	 */
	public static final String DEFAULT_REGISTRY_TEMP ="temporary";
	

}
