/*
 * Runnable that, once the database manager reports ready, archives the registry folders and then a
 * database dump; a registry failure skips the dump, and any Throwable is logged as a warning
 * rather than rethrown.
 */
package com.sydalia.shared.util.backup;

import com.sydalia.infra.db.manage.DbDump;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.File;

public class BackupTask implements Runnable {

	@Override
	public void run() {
		try {
			if (!PmdbManager.getInstance().isReady()) {
				SetupLogger.getLogger().fine("pmdb not ready skipping backup");
				return;
			}
			MainThread.setMainThread(true);
			backup();
			backupDb();
		} catch (Throwable e) {
			SetupLogger.getLogger().warning("1000908","backup failed",null,e);
		}	
	}

	/**
	 * Dumps with flag true to main.out and flag false to infra.out inside a stamped folder,
	 * archives that folder under the db type, and deletes it in finally even if a step fails.
	 */
	private void backupDb() throws PssInternalException {
		String folderName = "./products/i3fp/backup/" + new EnhancedTime().getTimeForFileName();
		new File(folderName).mkdirs();
		try {
			new DbDump(true, folderName + "/main.out").dump();
			new DbDump(false, folderName + "/infra.out").dump();
			new BackupService().backupDb(folderName);
		}	finally {
			new LocalFilesUtility().deleteFileRecursive(folderName);
		}
	}

	public static void backup() throws PssInternalException {
		BackupService backup = new BackupService();
		backup.backupRegistry();
	}
}
