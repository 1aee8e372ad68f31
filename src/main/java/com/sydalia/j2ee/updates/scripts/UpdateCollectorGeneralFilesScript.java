/*
 * Prepares the J2EE collector directories for an update. It tries to make the lib and config
 * directories writable, then runs the deletion step, logging each stage. Like the other update
 * scripts, main runs the work on a thread in a LogThreadGroupExtension group. run ends the JVM
 * with 0 after a progress block, or with -1 after a failure block.
 */
package com.sydalia.j2ee.updates.scripts;

import com.sydalia.j2ee.updates.UpdateLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;

import java.io.File;

public class UpdateCollectorGeneralFilesScript implements Runnable {
	public static void main(String[] args) {
		ThreadGroup pssThreadGroup = new LogThreadGroupExtension("j2ee.update", "JE", "JECOL", null, null);
		new Thread(pssThreadGroup, new UpdateCollectorGeneralFilesScript()).start();
	}

	@Override
	public void run() {
		try {
			doWork();
			System.out.println("+PROGRESS\n+100 100");
			System.exit(0);
		} catch (Throwable t) {
			UpdateLogger.getLogger().severe("-1", "error in update j2ee collector general files", null, t);
			System.out.println(
					"+FAIL-RESOURCE\n+11100:update j2ee fail\n+PARAM details=error in update j2ee collector general files. For more information check the Update log file: j2ee.update.");
			System.exit(-1);
		}
	}

	private void doWork() throws Throwable {
		UpdateLogger.getLogger().info("-1", "Starting Update Collector general files script", null);
		// Permission problems are only warnings, so a failure here never stops the deletion step
		// or the run.
		try {
			addWritePermissionsForCollectorDirectories();
		} catch (Throwable t) {
			UpdateLogger.getLogger().warning("-1", "Failed to add write permissions for the collector directories",
					null, t);
		}
		deleteFiles();
		UpdateLogger.getLogger().info("-1", "Deleted old files and directories", null);
		UpdateLogger.getLogger().info("-1", "Finished Update Collector general files script", null);
	}

	private void addWritePermissionsForCollectorDirectories() {
		addWritePermission("products/j2ee/lib/");
		addWritePermission("products/j2ee/config/");
		addWritePermission("products/j2ee/config/");
		addWritePermission("products/j2ee/config/");
	}

	private void addWritePermission(String dirPath) {
		File dir = new File(dirPath);
		// Missing paths and plain files are skipped, so a partial install raises no error.
		if (dir.exists() && dir.isDirectory()) {
			// setWritable reports failure through its boolean result, which is ignored here. Only
			// a thrown exception, such as a SecurityException, reaches the warning in doWork.
			dir.setWritable(true);
		}
	}
	private void deleteFiles() {
	}

	private void deleteIfExist(String fileName) throws PssInternalException {
		// Only existing paths are handed to the recursive delete.
		if (new File(fileName).exists())
			new LocalFilesUtility().deleteFileRecursive(fileName);
	}
}
