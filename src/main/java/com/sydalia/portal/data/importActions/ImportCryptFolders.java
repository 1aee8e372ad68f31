/*
 * Copies the imported crypt directory into the server's crypt directory through
 * Utils.copyDirectoryWithoutOverrideFiles. An IOException is logged and yields false; otherwise
 * the result is true.
 */
package com.sydalia.portal.data.importActions;

import com.sydalia.portal.data.utility.UtilityAction;
import com.sydalia.portal.data.utility.Utils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ImportCryptFolders implements UtilityAction {
	private static final Logger m_loggerImportCryptFolders = Logger.getLogger(ImportCryptFolders.class.getName());

	public boolean executeAction() {
		try {
			Utils.copyDirectoryWithoutOverrideFiles(new File(Utils.STR_ABS_PRECISE_IMPORT_CRYPTE_DIR_PATH), new File(Utils.STR_ABS_CRYPTE_DIR_PATH));		
		} catch (IOException e) {
			m_loggerImportCryptFolders.error(e);
			return false;
		}
		return true;
	}
}
