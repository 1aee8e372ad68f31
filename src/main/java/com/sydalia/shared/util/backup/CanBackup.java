/*
 * Backup contract with two overloads: string paths, which may throw PssInternalException, and File
 * objects, which declare no checked exception.
 */
package com.sydalia.shared.util.backup;

import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

public interface CanBackup {
	
	public boolean backupData(String backupFolder, String fullPathRepositoryName,String fileType)  throws PssInternalException;
	public boolean backupData(File backupFolder,File backupRepository,String fileType);

}
