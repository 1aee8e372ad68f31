package com.sydalia.insight.loading.fwr2;

import com.sydalia.api.pwdataload.LoadedFilesHandler;
import com.sydalia.api.pwdataload.PWDataLoadException;
import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.shared.io.ComplexFileNameFilter;
import com.sydalia.insight.shared.io.ComplexFileNameFilterFactory;

import java.io.File;
import java.io.IOException;

/**
 * Handles files after their load to PW and cleans processed files from the
 * inLoad directory.
 */
public class FWR2LoadedFilesHandler extends LoadedFilesHandler {

	private String inLoadDirName;

	public FWR2LoadedFilesHandler() throws PWDataLoadException {

		inLoadDirName = Env.get("in-load-files-path",
				"products/insight/FocalPoint/data_files/inLoad/");
	}

	private void cleanInLoadDir(String suffix) {
		String inLoadDirName = Env.get("in-load-files-path",
				"products/insight/FocalPoint/data_files/inLoad/");
		File inLoadDir = new File(inLoadDirName);
		ComplexFileNameFilter cfnXip = ComplexFileNameFilterFactory
				.getInstance().getInvalidEnderFileFilter("xip");
		// Invalid-ender files of the two types, found in the inLoad directory, are taken as failed
		// PW loads.
		String[] failedLoadfiles = inLoadDir.list(cfnXip);
		ComplexFileNameFilter cfnFwr = ComplexFileNameFilterFactory
				.getInstance().getInvalidEnderFileFilter(suffix);
		if ((failedLoadfiles == null) || failedLoadfiles.length == 0) {
			// no failed loads in PW - we can delete inLoad directory
			PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,
					"All FWR files were loaded successfully to PW and are deleted from inLoad dir");
			// With no failed loads, every file of this suffix is removed at once.
			GeneralUtil.deleteFiles(inLoadDirName, cfnFwr);
		} else {
			// Cycling through fwr files in inLoad and delete those that were
			// not included in failedLoadfiles
			String[] fwrFiles = inLoadDir.list(cfnFwr);
			for (int i = 0; i < fwrFiles.length; i++) {
				boolean deleteFwrFile = true;
				// The name up to the first dot is matched as a substring of failed names, so a
				// short name can match a longer failed one and be kept.
				String fwrFileName = fwrFiles[i].substring(0, fwrFiles[i]
						.indexOf('.'));
				for (int j = 0; j < failedLoadfiles.length; j++) {
					if (failedLoadfiles[j].indexOf(fwrFileName) > -1) {
						PsiLog
								.logDebug(
										1024L,
										"FWR file "
												+ fwrFileName
												+ " was not loaded successfully to PW and remains in inLoad dir");
						deleteFwrFile = false;
						break;
						}
					}
				if (deleteFwrFile) {
					PsiLog
							.logDebug(
									1024L,
									"FWR file "
											+ fwrFileName
											+ " was loaded successfully to PW and is deleted from inLoad dir");
					GeneralUtil.safeDelete(inLoadDirName + fwrFiles[i]);
				}
			}
		}
	}


    /**
     *  This function handle archiving of succeeded files.
     *
     * @param      fileName - succeeded file
     */
    public boolean handleFineFiles(String fileName) {
        //delete in-process file from in-load
        Fwr2Utils.deleteInProcessFile(new File(inLoadDirName+fileName));
        PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"3010227",fileName);
        boolean returnVal = super.handleFineFiles(fileName);
        //clean inLoad dir from processed files
        cleanInLoadDir("xml");
        cleanInLoadDir("prf");
        return returnVal;
    }

	/**
	 * This function handle errors return from PW.
	 * 
	 * @param fileName -
	 *            failure file
	 */
	public boolean handleFailLoad(String fileName) throws IOException,
			PWDataLoadException {
		boolean returnVal = super.handleFailLoad(fileName);
		//clean inLoad dir from processed files
		cleanInLoadDir("xml");
		cleanInLoadDir("prf");
		return returnVal;
	}
}
