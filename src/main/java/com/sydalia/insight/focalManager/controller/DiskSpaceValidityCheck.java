package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.shared.util.communication.ListenerPortsData;
import com.sydalia.shared.util.files.FilesHandler;

import org.jdom.Element;

/**
 * This class will check the amount of free disk space
 * on the Focal installation folder.
 *
 */
class DiskSpaceValidityCheck extends ValidityCheck {
	/** Minimum allowed disk space on installation folders */
	private int minDiskSpace = 0;

	/** reads the minimum allowed disk space */
	public DiskSpaceValidityCheck() {
		minDiskSpace = Env.get("tac-min-free-disk-space-mg",EnvDefaults.TAC_MIN_FREE_DISK_SPACE_MG);
	}

	/** reads the minimum allowed disk space */
	public DiskSpaceValidityCheck(Element checkElm) {
		super(checkElm);
		minDiskSpace = Env.get("tac-min-free-disk-space-mg",EnvDefaults.TAC_MIN_FREE_DISK_SPACE_MG);
	}

	/**
	 * This class will check if the disk free space is more than the amount specified
	 * in tac-min-free-disk-space-mg, in Megabytes.
	 */
	public void runCheck() {
		long freeDiskSpace = 0L;
		if(!super.checkDependencies()) {
			return;
		}

		try {
			int localhostPort = new ListenerPortsData().getProductPort("IN");

			freeDiskSpace = new FilesHandler("localhost", localhostPort).freeSpace(".");

			// minDiskSpace is in megabytes and freeDiskSpace is compared as kilobytes. For
			// example, 100 MB needs more than 102400, and exactly equal fails. The 1024L keeps the
			// multiplication in long.
			if (freeDiskSpace > (minDiskSpace * 1024L)) {
				setSuccessStatus();
			} else {
				// The reported value is freeDiskSpace/1024, i.e. megabytes under the same kilobyte
				// reading.
				getErrorBlock().setMsgParamsValues(new String[]{String.valueOf((freeDiskSpace/1024))});
				setFailStatus();
			}
		} catch (Exception e) {
			errorRunningValidityCheck(e);
		}
	}

	/**
	 * disk space validation must run always
	 *
	 * @return true if relevant
	 */
	public boolean isRelevant() {
		return true;
	}
}
