/*
 * Copies the J2EE instrumenter config directory to instrumenter_backup_V90x. Where they exist, it
 * also copies Ignore.xml, collector.xml and the collector init file to backup names beside them;
 * the collector.xml copy is named collector.xml_backup_V90x.xml. main runs the work on a thread in
 * a LogThreadGroupExtension group. run prints a progress block and exits 0 on success. On any
 * Throwable it logs, prints a failure block and exits -1. Paths are relative to the working
 * directory.
 */
package com.sydalia.j2ee.updates.scripts;

import com.sydalia.j2ee.updates.UpdateLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;

import java.io.File;

/**
 * Goals:
 * 1. If an old collector exists ==> make a backup of it in order to merge later.
 */

public class UpdateCollectorBackupScript implements Runnable {

	public static void main(String[] args) {
		ThreadGroup pssThreadGroup = new LogThreadGroupExtension("j2ee.update", "JE", "JECOL", null, null);
		new Thread(pssThreadGroup, new UpdateCollectorBackupScript()).start();
	}

	@Override
	public void run() {
		try {
			doWork();
			System.out.println("+PROGRESS\n+100 100");
			System.exit(0);
		} catch (Throwable t) {
			// Any Throwable, including Errors, ends here. Backups written before the failure are
			// left in place.
			UpdateLogger.getLogger().severe("-1", "error in update j2ee BA", null, t);
			System.out.println(
					"+FAIL-RESOURCE\n+11100:update j2ee fail\n+PARAM details=error in update j2ee BA. For more information check the Update log file: j2ee.update.");
			System.exit(-1);
		}
	}

	private void doWork() throws Throwable {
		UpdateLogger.getLogger().info("-1", "Starting Update BA Backup script", null);
		// The directory copy has no existence check, unlike the single-file backups below, so its
		// behaviour on a missing source depends on LocalFilesUtility.
		new LocalFilesUtility().copyFileRecursive("products/j2ee/config/instrumenter",
				"products/j2ee/config/instrumenter_backup_V90x", false, true);
		UpdateLogger.getLogger().info("-1", "Handled instrumenter config.", null);
		backupIfExist("products/j2ee/config/instrumenter/Ignore.xml",
				"products/j2ee/config/instrumenter/Ignore_backup_V90x.xml");
		UpdateLogger.getLogger().info("-1", "Handled Ignore.xml.", null);
		UpdateLogger.getLogger().info("-1", "Handled collector config.", null);
		backupIfExist("products/j2ee/config/collector.xml",
				"products/j2ee/config/collector.xml_backup_V90x.xml");
		UpdateLogger.getLogger().info("-1", "Handled collector.xml.", null);
		backupIfExist("products/j2ee/bin/psje_j2c_init.xml", "products/j2ee/bin/psje_j2c_init.xml_V90x");
		UpdateLogger.getLogger().info("-1", "Handled Collector INIT file.", null);
		UpdateLogger.getLogger().info("-1", "Finished Update BA Backup script", null);
	}

	private void backupIfExist(String from, String to) throws PssInternalException {
		// Absent files are skipped without logging or error.
		if (new File(from).exists())
			new LocalFilesUtility().copyFile(from, to, true);
	}
}
