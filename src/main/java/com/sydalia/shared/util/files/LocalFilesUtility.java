package com.sydalia.shared.util.files;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.zip.EnhancedZipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Copy, move, delete and list operations on the files of the local machine. It is the local
 * counterpart of {@link FilesHandler}, which uses it when the target server is the local one.
 */
public class LocalFilesUtility
{
	public LocalFilesUtility()
	{
	}
	
	/**
	 * Copies a file, keeping its modification time. The target is replaced if it exists.
	 */
	public void copyFile(String fromFileName, String toFileName) throws PssInternalException {
		
		copyFile(fromFileName, toFileName, true);
	}
	
	/**
	 * Copies a file, keeping its modification time. The target is replaced if it exists.
	 */
	public void copyFile(File from, File to) throws PssInternalException {
		
		copyFile(from.getPath(), to.getPath(), true);
	}
	
	/**
	 * Copies a file. The target is replaced if it exists; the folder of the target must exist.
	 * @param keepModified if set, the target gets the modification time of the source
	 */
	public void copyFile(String fromFileName, String toFileName, boolean keepModified) throws PssInternalException {
		
		File from = new File(fromFileName);
		File to = new File(toFileName);
		try{
			new EnhancedInputStream(new FileInputStream(from)).copyTo(new FileOutputStream(to));
		}
		catch(Exception ex){
			throw new InfraException(ex,"error copying file (" + fromFileName + ") to (" + toFileName + ")");
		}
		if (keepModified)
			to.setLastModified(from.lastModified());
	}
	
	/**
	 * Copies a file, or a folder with all its content, creating the target folders as needed.
	 * @param override if set, existing target files are replaced, otherwise they are left as they are
	 * @param keepModified if set, the copied files get the modification time of their source
	 */
	public void copyFileRecursive(String fromPath, String toPath, boolean override, boolean keepModified) throws PssInternalException {
		
		File from = new File(fromPath);
		if (!from.exists())
			throw new InfraException(null,"unable to copy (" + fromPath + ") since it does not exist");
		
		if (!from.isDirectory()) {
			if (!override && new File(toPath).exists())
				return;
			copyFile(fromPath, toPath, keepModified);
			return;
		}
		
		EnhancedFile.createFolders(toPath);
		for (File child : new EnhancedFile(from).listFilesJreBugBypass())
			copyFileRecursive(child.getPath(), toPath + "/" + child.getName(), override, keepModified);
	}
	
	/**
	 * Moves a file or a folder, replacing the target file if it exists. When it cannot be renamed
	 * (e.g. to another file system), it is copied and the source is deleted.
	 */
	public void moveFile(String fromFileName, String toFileName) throws PssInternalException {
		
		File from = new File(fromFileName);
		File to = new File(toFileName);
		if (!from.exists())
			throw new InfraException(null,"unable to move (" + fromFileName + ") since it does not exist");
		
		if (to.isFile())
			new EnhancedFile(to).delete();
		
		if (from.renameTo(to))
			return;
		
		copyFileRecursive(fromFileName, toFileName, true, true);
		deleteFileRecursive(fromFileName);
	}
	
	/**
	 * Deletes a file, or a folder with all its content. A missing file is not an error.
	 */
	public void deleteFileRecursive(String fileName) throws PssInternalException {
		
		deleteFileRecursive(fileName, false);
	}
	
	/**
	 * Deletes a file, or the content of a folder. A missing file is not an error.
	 * @param contentOnly if set, the folder itself is kept and only its content is deleted
	 */
	public void deleteFileRecursive(String fileName, boolean contentOnly) throws PssInternalException {
		
		File file = new File(fileName);
		if (!file.exists())
			return;
		
		if (file.isDirectory()) {
			for (File child : new EnhancedFile(file).listFilesJreBugBypass())
				deleteFileRecursive(child.getPath(), false);
			if (contentOnly)
				return;
		}
		
		new EnhancedFile(file).delete();
	}
	
	/**
	 * Lists the files of a folder, the oldest modified first.
	 * @return the files, empty if the folder does not exist
	 */
	public File[] listFilesByDate(String folderName) {
		
		File[] files = new File(folderName).listFiles();
		if (files == null)
			return new File[0];
		
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File file1, File file2) {
				return Long.compare(file1.lastModified(), file2.lastModified());
			}
		});
		return files;
	}
	
	/**
	 * Returns the whole content of a file as a string.
	 */
	public String getAllFileData(File file) throws PssInternalException {
		
		return new EnhancedFile(file).getAllData();
	}
	
	/**
	 * Creates the file (replacing an existing one) with the given content.
	 */
	public void createFileWithData(File file, String data) throws PssInternalException {
		
		new EnhancedFile(file).createWithData(data);
	}
	
	/**
	 * Extracts all the content of a local zip file into a folder.
	 */
	public void extractFileLocal(String zipFileName, String toFolder) throws PssInternalException {
		
		new EnhancedZipFile(zipFileName).extractAll(toFolder);
	}
}
