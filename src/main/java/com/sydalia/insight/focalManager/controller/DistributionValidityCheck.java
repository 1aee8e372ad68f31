package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.PsiConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.jdom.Element;

/**
 * This class will check that all file in the distribution are OK.
 * The files are read from the 'etc/dist_files.txt' file.
 */
class DistributionValidityCheck extends ValidityCheck {
	/** Default constructor */
	public DistributionValidityCheck() {}

	/** Default constructor with data */
	public DistributionValidityCheck(Element checkElm) {
		super(checkElm);
	}

	/**
	 * This function check that all files exist and that files are not empty
	 * on disk.
	 */
	public void runCheck() {
		// Each line of dist_files.txt is a path. The first missing path, or an existing
		// zero-length regular file, fails the check and stops reading. A zero-length directory
		// entry passes.
		BufferedReader in = null;
		if(!super.checkDependencies()) {
			return;
		}

		try {
			String line = null;
			in = new BufferedReader(new FileReader(PsiConstants.ETC_DIR + "dist_files.txt"));

			// go through the files and check each of them
			while ((line = in.readLine()) != null) {
				// get a file-handler on the file
				File distFile = new File(line);

				// if the file does not exist, the whole check fails
				// or probloms with the size
				if ((distFile.exists() == false) || ((distFile.isFile()) && (distFile.length() == 0))) {
					getErrorBlock().setMsgParamsValues(new String[]{distFile.getPath()});
					setFailStatus();

					// close the file & exit
                    GeneralUtil.safeClose(in);
					// The reader is closed here before returning early, because the close below is
					// skipped on this path.
					return;
				}
			}

			// all files were checked and were OK. set the check as successful
			setSuccessStatus();
		} catch (Exception e) {
			errorRunningValidityCheck(e);
		}

		// be sure that we're closing the file anyway...
		if (in != null) {
            // Reached after success or an exception, so the reader is closed on both paths.
            GeneralUtil.safeClose(in);
		}
	}

	/**
	 * @return true: the file existance is always checked.
	 */
	public boolean isRelevant() {
		return true;
	}
}
