package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom.Element;

/**
 * Static helpers for support-file collection: query result access, stream copying, folder creation
 * and zipping a folder tree.
 */
public class SupportUtil {

	/**
	 * gets a cell from a query XML
	 * 
	 * @param response
	 *             a node in the response containing the rows - the row data can be
	 *             found in "r" children, and it's attributes contain the name of
	 *             the columns and the values
	 * @param columnName
	 *             the column name to get. throws an exception if the column name
	 *             is not found in the query
	 * @return the data of the cell
	 */
	public static String getRowColumn(Element response, String columnName) throws PssInternalException {
		// Wraps the retriever failure so callers only deal with the infrastructure exception type.
		try {
			return I3DbQuery.getRowColumn(response, columnName);
		}
		catch (RetrieverException e) {
			throw new InfraException(e, "cannot get column (" + columnName + ") from query result");
		}
	}

	/**
	 * counts the number of rows in a query result, based on a result node returned
	 * from any query
	 * 
	 * @param response
	 *             result node returned from the query
	 * @return number of next rows in the query
	 */
	public static int countAffectedRows(Element response) throws PssInternalException {
		try {
			return I3DbQuery.countAffectedRows(response);
		}
		catch (RetrieverException e) {
			throw new InfraException(e, "cannot count affected rows");
		}
	}

	/**
	 * Adds items from addTable to toTable
	 */
	public static <MyKey, MyValue> void addHashtable(Hashtable<MyKey, MyValue> toTable, Hashtable<MyKey, MyValue> addTable) {
		Iterator<MyKey> iter = addTable.keySet().iterator();
		while (iter.hasNext()) {
			MyKey key = iter.next();
			toTable.put(key, addTable.get(key));
		}
	}

	/**
	 * copies from one stream to the other
	 */
	public static void copyStream(OutputStream target, InputStream source, boolean closeIS, boolean closeOS) throws PssInternalException {
		try {
			// Copies in 4096-byte chunks; read returns -1 only at end of stream, while 0 bytes
			// just writes nothing.
			byte[] buffer = new byte[1024 * 4];
			int n = 0;
			while ((n = source.read(buffer)) != -1) {
				target.write(buffer, 0, n);
			}
			// The streams are closed only when the copy succeeds; after an IOException neither is
			// closed here, whatever the flags say.
			if (closeIS)
				source.close();
			if (closeOS)
				target.close();
		}
		catch (IOException e) {
			throw new InfraException(e, "error copying streams");
		}
	}

	/**
	 * replaces all occurrences of string in text with other text
	 */
	public static String replaceText(String str, String fstring, String rstring) {
		// An empty search string would match at every position and never advance, so the text is
		// returned unchanged.
		if (fstring.isEmpty()) {
			return str;
		}
		int from = 0;
		while (true) {
			int pos = str.indexOf(fstring, from);
			if (pos == -1) {
				break;
			}
			// For example, replacing "a" with "aa" in "aa" gives "aaaa"; searching resumes past
			// each insertion, so it always ends.
			str = (str.substring(0, pos) + rstring) + str.substring(pos + fstring.length());
			// continue after the inserted text so it is not matched again
			from = pos + rstring.length();
		}
		return str;
	}

	/**
	 * makes a directory based on a path, and it's parent directories, if they do
	 * not exist
	 */
	public static void recurseMakeDir(String folder) throws PssInternalException {
		// Only a folder that mkdirs could not create and that still does not exist is an error.
		new EnhancedFile(folder).createFoldersForFile();
		File myFile = new File(folder);
		if (myFile.exists())
			return; // no need to do anything
		// mkdirs can return false when another thread or process created the folder at the same
		// moment, hence the second exists check.
		boolean result = myFile.mkdirs();
		if (!result) {
			if (myFile.exists()) {
				// we have a case where mkdirs returned false but - the folder does exists
				return; // and therefore all is good...
			}
			else {
				throw new InfraException(null, "cannot create folder(" + folder + ")");
			}
		}
	}

	/**
	 * Creates the tree of folders needed to write the "file" After this function
	 * returns, file can be created
	 */
	public static void createFolderForFile(String file) throws PssInternalException {
		// Only '/' is treated as a separator; a path without one makes lastIndexOf return -1 and
		// substring throw.
		String folder = file.substring(0, file.lastIndexOf("/"));
		recurseMakeDir(folder);
	}

	/**
	 * Creates the file, creates the folders in it's tree, and then deletes it
	 */
	public static void checkFile(String toFile) throws PssInternalException {
		SupportLogger.finer("checking file:" + toFile);
		// this creates a temporary file and checks if you have permission to create
		// the file
		new EnhancedFile(toFile).createWithTimestampData();
		// this deletes the temporary file
		new File(toFile).delete();
	}

	/**
	 * @return the current time formatted with '_' instead of separators
	 */
	public static String getTimestampString() {
		// Every separator becomes '_' so the timestamp can be used inside file names.
		String date = PsDateFormat.format(System.currentTimeMillis());
		date = date.replace('-', '_');
		date = date.replace(':', '_');
		date = date.replace(' ', '_');
		date = date.replace('.', '_');
		return date;
	}

	// ######### ZIP SUPPORT
	private static void addFolderToZip(ZipOutputStream Zout, File folder, String fileZipPath) throws PssInternalException {
		File[] files = folder.listFiles();

		// listFiles returns null for a non-directory or an I/O error; such folders add no entries.
		if (files == null) {
			return; // not a folder or cannot be listed
		}

		int len = files.length;

		for (int currentFileIndex = 0; currentFileIndex < len; currentFileIndex++) {
			File currentFile = files[currentFileIndex];
			addFileToZip(Zout, currentFile, fileZipPath);
		}
	}

	/**
	 * The file stream is closed after copying but the output is left open, because it is the
	 * shared zip stream that later entries still need.
	 */
	private static void copyFileToStream(File file, OutputStream out) throws PssInternalException {
		// Copy bytes from file to out stream
		FileInputStream in;
		try {
			in = new FileInputStream(file);
		}
		catch (IOException e) {
			throw new InfraException(e, "cannot get file (" + file.getName() + ")");
		}
		copyStream(out, in, true, false);
	}

	/**
	 * Directories recurse with their name and '/' appended, so entry names mirror the tree below
	 * the root, e.g. "./logs/a.txt".
	 */
	private static void addFileToZip(ZipOutputStream Zout, File file, String fileZipPath) throws PssInternalException {
		if (file.isDirectory()) {
			addFolderToZip(Zout, file, fileZipPath + file.getName() + "/");
			return;
		}
		// putNextEntry closes any previous entry, so entries must be written one after another
		// with no interleaving.
		String zipEntryName = fileZipPath + file.getName();
		ZipEntry entry = new ZipEntry(zipEntryName);

		entry.setTime(file.lastModified());

		try {
			Zout.putNextEntry(entry);
		}
		catch (IOException e) {
			throw new InfraException(e, "cannot write zipentry for file (" + file.getName() + ")");
		}
		try {
			// Copy bytes from file to out stream
			copyFileToStream(file, Zout);
		}
		catch (InfraException e) {
			throw new InfraException(e, "error while adding file(" + file.getPath() + ") to zip file");
		}
	}

	private static void addFolderToZip(ZipOutputStream Zout, String sourceFolder) throws PssInternalException {
		File folder = new File(sourceFolder);
		// Entries are rooted at "./" and the source folder's own name is not included.
		addFolderToZip(Zout, folder, "./");
	}

	/**
	 * This API gets a folder path and compresses the folder's content to a
	 * zip-file and then deletes the folder in its previous location.
	 */
	public static void makeZipAndDeleteSource(String zipName, String sourceFolder) throws PssInternalException {
		SupportLogger.fine("creating zip for folder " + sourceFolder);
		makeZip(zipName, sourceFolder);
		// The folder deleted is the parent of sourceFolder, cut at the last '/', not sourceFolder
		// itself; a path without '/' makes substring throw.
		int lastSlash = sourceFolder.lastIndexOf('/');

		SupportLogger.fine("removing folder " + sourceFolder);
		new LocalFilesUtility().deleteFileRecursive(sourceFolder.substring(0, lastSlash));
	}

	/**
	 * This API gets a folder path and compresses the folder's content to a
	 * zip-file.
	 */
	private static void makeZip(String zipName, String sourceFolder) throws PssInternalException {
		ZipOutputStream Zout;
		try {
			Zout = new ZipOutputStream(new FileOutputStream(zipName));
		}
		catch (IOException e) {
			throw new InfraException(e, "cannot create zip file(" + zipName + ")");
		}

		try {
			SupportUtil.addFolderToZip(Zout, sourceFolder);
		}
		catch (InfraException e) {
			// The zip is closed before the error is rethrown so the file handle is released; a
			// close failure is only logged so the original error wins.
			SupportLogger.fine(e, "Error in adding folder " + sourceFolder + " to zip " + zipName);
			try {
				Zout.close();
			}
			catch (IOException e1) {
				SupportLogger.fine(e1, "Error in closing zip " + zipName);
			}
			throw e;
		}

		// A close failure on success is reported to the caller, since the final zip data may not
		// have been flushed.
		try {
			Zout.close();
		}
		catch (IOException e) {
			throw new InfraException(e, "error closing zip file(" + zipName + ")");
		}
	}

}
