/*
 * Backs up the J2EE instrumenter config directory and, where they exist, Ignore.xml, collector.xml
 * and the collector init file, each into a sibling copy with a _V90x suffix. main starts run on a
 * new thread inside a LogThreadGroupExtension group. run calls doWork and turns its outcome into a
 * printed status block and a JVM exit code. All paths resolve against the process working
 * directory.
 */
package com.sydalia.j2ee.updates.scripts;

import com.sydalia.j2ee.updates.UpdateLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;

import java.io.File;

public class UpdateBABackupFilesScript implements Runnable {

	public static void main(String[] args) {
		ThreadGroup pssThreadGroup = new LogThreadGroupExtension("j2ee.update", "JE", "JECOL", null, null);
		new Thread(pssThreadGroup, new UpdateBABackupFilesScript()).start();
	}

	@Override
	public void run() {
		try {
			doWork();
			System.out.println("+PROGRESS\n+100 100");
			// System.exit stops the JVM here, so no other thread keeps the process alive after the
			// success block is printed.
			System.exit(0);
		} catch (Throwable t) {
			UpdateLogger.getLogger().severe("-1", "error in update j2ee BA", null, t);
			System.out.println(
					"+FAIL-RESOURCE\n+11100:update j2ee fail\n+PARAM details=error in update j2ee BA. For more information check the Update log file: j2ee.update.");
			System.exit(-1);
		}
	}

	private void doWork() throws Throwable {
		UpdateLogger.getLogger().info("-1", "Starting Update BA Backup script", null);
		new LocalFilesUtility().copyFileRecursive("products/j2ee/config/instrumenter",
				"products/j2ee/config/instrumenter_backup_V90x", false, true);
		UpdateLogger.getLogger().info("-1", "Handled instrumenter config.", null);
		// Ignore.xml sits inside the directory copied just above, so this writes a second backup
		// of it beside the original.
		backupIfExist("products/j2ee/config/instrumenter/Ignore.xml",
				"products/j2ee/config/instrumenter/Ignore_backup_V90x.xml");
		UpdateLogger.getLogger().info("-1", "Handled Ignore.xml.", null);
		UpdateLogger.getLogger().info("-1", "Handled collector config.", null);
		backupIfExist("products/j2ee/config/collector.xml", "products/j2ee/config/collector_backup_V90x.xml");
		UpdateLogger.getLogger().info("-1", "Handled collector.xml.", null);
		backupIfExist("products/j2ee/bin/psje_j2c_init.xml", "products/j2ee/bin/psje_j2c_init.xml_V90x");
		UpdateLogger.getLogger().info("-1", "Handled Collector INIT file.", null);
		UpdateLogger.getLogger().info("-1", "Finished Update BA Backup script", null);
	}

	private void backupIfExist(String from, String to) throws PssInternalException {
		// A missing source file is skipped silently instead of failing the run.
		if (new File(from).exists())
			new LocalFilesUtility().copyFile(from, to, true);
	}
}
