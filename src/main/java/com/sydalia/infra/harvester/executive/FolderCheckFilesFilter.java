/*
 * Accepts only data files, by extension, whose matching stamp file exists beside them, so a folder
 * listing counts just the data files that are stamped.
 */
package com.sydalia.infra.harvester.executive;

import java.io.File;
import java.io.FilenameFilter;

public class FolderCheckFilesFilter implements FilenameFilter {
    private String m_dataExtension;
    private String m_stampExtension;

    public FolderCheckFilesFilter(String dataExtension, String stampExtension) {
        m_dataExtension = dataExtension;
        m_stampExtension = stampExtension;
    }

    @Override
    public boolean accept(File dir, String name) {
        File currFile = new File(dir,name);
        // Skip files without correct extension
        if (currFile.getPath().endsWith(m_dataExtension)) {

	        // Get matching stamp filename
	        String stampFileName =
	        	currFile.getPath().substring(0, currFile.getPath().length() - (m_dataExtension.length() + 1)) + "." + m_stampExtension;
	        // Drops the extension plus one character for the dot, then adds the stamp extension:
	        // with "dat" and "stp", "/in/a.dat" gives "/in/a.stp".
	        File stampFile = new File(stampFileName);

	        if (stampFile.exists()) {
	            return true;
	        } else {
	            return false;
	        }
        } else {
            return false;
        }
    }
}
