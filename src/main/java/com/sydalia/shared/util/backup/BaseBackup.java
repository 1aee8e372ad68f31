/*
 * Package-private abstract base that implements CanBackup and Recoverable and leaves both
 * backupData overloads abstract for subclasses.
 */
package com.sydalia.shared.util.backup;

import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

abstract class BaseBackup implements CanBackup, Recoverable {

	@Override
	public abstract boolean backupData(String backupFolder, String fullPathRepositoryName, String fileType) throws PssInternalException;

	@Override
	public abstract boolean backupData(File backupFolder,File backupRepository,String fileType);
}
