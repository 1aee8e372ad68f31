package com.sydalia.portal.data.exportActions;

import com.sydalia.portal.data.utility.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Packs everything under the output directory into the export zip file in the export folder.
 * Entry names are relative to the output directory, the layout the import unzips.
 */
public class ExportZipFile extends ExportAction {

	private static final Logger m_logger = Logger.getLogger(ExportZipFile.class.getName());

	private String m_zipFileName;

	public ExportZipFile(File outputDir, String zipFileName) {
		super(outputDir);
		m_zipFileName = zipFileName;
	}

	@Override
	public boolean executeAction() {
		File exportDir = new File(Utils.STR_ABS_PRECISE_EXPORT);
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		File zipFile = new File(exportDir, m_zipFileName);
		ZipOutputStream zipOut = null;
		try {
			zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
			addToZip(zipOut, m_outputDir, "");
		} catch (Exception e) {
			m_logger.error("Failed to create zip file " + zipFile.getAbsolutePath(), e);
			return false;
		} finally {
			if (zipOut != null) {
				try {
					zipOut.close();
				} catch (Exception e) {
					m_logger.error(e);
				}
			}
		}
		return true;
	}

	private void addToZip(ZipOutputStream zipOut, File dir, String entryPrefix) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String entryName = entryPrefix + file.getName();
			if (file.isDirectory()) {
				zipOut.putNextEntry(new ZipEntry(entryName + "/"));
				zipOut.closeEntry();
				addToZip(zipOut, file, entryName + "/");
			} else {
				zipOut.putNextEntry(new ZipEntry(entryName));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						zipOut.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
				zipOut.closeEntry();
			}
		}
	}
}
