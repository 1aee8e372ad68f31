package com.sydalia.alerts.custom.exportImport.zip;

import com.sydalia.alerts.custom.exportImport.driver.DriverExportAlerts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Ziping a folder recursively
	 *
	 * @param sourceDir Location of the source folder
	 * @param zipFilePath Location of generated zip file
	 */
	public static void zipFolder(String sourceDir, String zipFilePath) {
		// Parent directories of the target zip are created first so the FileOutputStream can open
		// it.
		File parentFile = new File(zipFilePath).getParentFile();

		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}

		List<String> fileList = new ArrayList<String>();
		generateFileList(sourceDir, new File(sourceDir), fileList);
		ZipOutputStream zos = null;

		try {
			zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
			DriverExportAlerts.getLogger().log(3, "3511113", new Object[]{zipFilePath});

			FileInputStream in = null;

			for (String file : fileList) {
				// Entry names are paths relative to sourceDir and use the platform separator.
				ZipEntry ze = new ZipEntry(file);
				zos.putNextEntry(ze);

				try {
					in = new FileInputStream(sourceDir + File.separator + file);
					byte[] buffer = new byte[BUFFER_SIZE];
					int len = 0;

					while ((len = in.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}
				}
				finally {
					// If FileInputStream throws, in still holds the stream of the previous file or
					// null, so close then acts on that stream or throws NullPointerException.
					in.close();
				}
			}

			// Only the last entry is closed explicitly; putNextEntry closes the entry before it.
			zos.closeEntry();

			DriverExportAlerts.getLogger().log(3, "3511114");
		}
		catch (Exception ex) {
			DriverExportAlerts.getLogger().log(1, "3511115", new Object[]{sourceDir});
			// Every failure is logged with the source folder and rethrown unchecked.
			throw new RuntimeException(ex);
		}
		finally {
			try {
				if (zos != null) {
					zos.close();
				}
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Traverse a directory and get all files, and add the file into fileList
	 *
	 * @param sourceFolderPath Location of the source folder
	 * @param node file or directory
	 */
	private static void generateFileList(String sourceFolderPath, File node, List<String> fileList) {
		// A plain file given as the root yields an entry name cut from its own path.
		if (node.isFile()) {
			fileList.add(generateZipEntry(sourceFolderPath, node.toString()));
		}

		if (node.isDirectory()) {
			// node.list returns null when the directory cannot be read, which makes the loop throw
			// NullPointerException.
			String[] subNote = node.list();

			for (String filename : subNote) {
				generateFileList(sourceFolderPath, new File(node, filename), fileList);
			}
		}
	}

	/**
	 * Format the file path for zip
	 *
	 * @param sourceFolderPath Location of the source folder
	 * @param file file path
	 *
	 * @return Formatted file path
	 */
	private static String generateZipEntry(String sourceFolderPath, String file) {
		// Drops the source folder prefix plus one separator character, for example "./temp" with
		// "./temp/a.csv" gives "a.csv"; a sourceDir ending in a separator loses the first
		// character of the name.
		return file.substring(sourceFolderPath.length() + 1, file.length());
	}

}
