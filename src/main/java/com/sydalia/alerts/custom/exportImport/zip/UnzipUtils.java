package com.sydalia.alerts.custom.exportImport.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipUtils {

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Extracts every entry of a zip file below the destination folder, creating the folders
	 * needed on the way.
	 *
	 * @param zipFilePath Location of the zip file
	 * @param destDir Location of the folder to extract to
	 */
	public static void unzip(String zipFilePath, String destDir) {
		File destFolder = new File(destDir);

		if (!destFolder.exists()) {
			destFolder.mkdirs();
		}

		ZipFile zipFile = null;

		try {
			zipFile = new ZipFile(zipFilePath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names written by ZipUtils use the platform separator, so they are
				// resolved as relative paths below destDir.
				File file = new File(destFolder, entry.getName());
				String destPath = destFolder.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
					throw new IOException("Zip entry is outside of the destination folder: " + entry.getName());
				}

				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}

				File parentFile = file.getParentFile();
				if (parentFile != null && !parentFile.exists()) {
					parentFile.mkdirs();
				}

				InputStream in = zipFile.getInputStream(entry);
				FileOutputStream out = null;

				try {
					out = new FileOutputStream(file);
					byte[] buffer = new byte[BUFFER_SIZE];
					int len = 0;

					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				}
				finally {
					in.close();
					if (out != null) {
						out.close();
					}
				}
			}
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
