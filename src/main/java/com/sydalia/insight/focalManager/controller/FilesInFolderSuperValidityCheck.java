package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.FileListFilter;
import com.sydalia.shared.util.time.I3Time;

import java.io.File;
import java.text.NumberFormat;

import org.jdom.Element;

/**
 * This class will check if there are too many aged files in the folder.
 *
 */

class FilesInFolderSuperValidityCheck extends ValidityCheck {
	protected String fileExtension;
	protected String fileStarter = "";
	protected String folderPath;
	/**
	 * At least this many aged files fail the check; the default 1 means any single aged file
	 * fails.
	 */
	protected int minNumOfErrfiles = 1;
	protected long filesAgingTime;

	/** empty, needed by ValidityCheck */
	public FilesInFolderSuperValidityCheck() {

	}

	/** needed by ValidityCheck */
	public FilesInFolderSuperValidityCheck(Element checkElm) {
		super(checkElm);
	}

	/**
	 * The run check method. Fails if the folder holds at least minNumOfErrfiles
	 * matching files older than filesAgingTime.
	 */
	public void runCheck() {
		if(!super.checkDependencies()) {
			return;
		}

		try {
			File loadXmlPath = new File(folderPath);
			// Matches files older than filesAgingTime milliseconds. listFiles returns null if
			// folderPath is not a readable directory, and the length access then throws into
			// errorRunningValidityCheck.
			File [] invalidFiles = loadXmlPath.listFiles(new FileListFilter(fileStarter, fileExtension,
			                                                                I3Time.getTime() - filesAgingTime, 0L));

			// check if we've got more error files than we're allowed to
			if (invalidFiles.length >= minNumOfErrfiles) {
				// get get the hours to show
				long hoursChecked = filesAgingTime / 3600000L;
				String hours = "0";
				// Ages under one hour are shown as a fraction. For example, 1800000 ms gives
				// "0.5"; 7200000 ms gives "2", truncated to whole hours.
				if (hoursChecked == 0) {
					hours = NumberFormat.getInstance().format(filesAgingTime / 3.6e6F);
				} else {
					hours = Long.toString(hoursChecked);
				}

				getErrorBlock().setMsgParamsValues(new String[]{String.valueOf(invalidFiles.length), hours, loadXmlPath.getPath()});
				setFailStatus();
			}
			else {
				// check was OK, mark as successful check
				setSuccessStatus();
			}

		} catch (Exception e) {
			errorRunningValidityCheck(e);
		}
	}

	/**
	 * this check must run always
	 *
	 * @return true if relevant
	 */
	public boolean isRelevant() {
		return true;
	}
}
