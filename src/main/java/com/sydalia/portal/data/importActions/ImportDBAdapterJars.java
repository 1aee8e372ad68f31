/*
 * Copies each entry of the imported DB adapter jars directory into the server's jars directory and
 * keeps each file name. A missing import directory counts as success.
 */
package com.sydalia.portal.data.importActions;

import com.sydalia.portal.data.utility.UtilityAction;
import com.sydalia.portal.data.utility.Utils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ImportDBAdapterJars implements UtilityAction {
	private static final Logger m_loggerImportDBAdapterJars = Logger.getLogger(ImportDBAdapterJars.class.getName());

	public boolean executeAction() {
		File exportJarsDir = new File(Utils.STR_ABS_PRECISE_IMPORT_DBAADAPTERS_JARS_DIR_PATH);
		if (!exportJarsDir.exists()) {
			return true;
		}
			
		for (File fileToCopy : exportJarsDir.listFiles()) {
			File targetLocation = new File(Utils.STR_ABS_PRECISE_DBAADAPTERS_JARS_DIR_PATH+"/"+fileToCopy.getName());
			try {
				Utils.copyBinaryFile(fileToCopy, targetLocation);
				m_loggerImportDBAdapterJars.debug("Copy jar:\n " + fileToCopy.getName());
			} catch (IOException e) {
				m_loggerImportDBAdapterJars.debug("Fail to Copy jar:\n " + fileToCopy.getName());
			}
		}
		return true;
	}
}
