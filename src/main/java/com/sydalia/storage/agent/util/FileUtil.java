package com.sydalia.storage.agent.util;

import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * File utilities of the storage agent. The name cleaning and the gzip object output are shared
 * with the widersky utilities; this class adds the matching object input, the serialized object
 * store, and the file housekeeping the agent tasks need.
 */
public class FileUtil extends com.sydalia.widersky.util.Util {

	/**
	 * Length of a time slice: files written in the same slice share the slice start in their name.
	 */
	private static final long TIME_SLICE_MILLIS = 60 * 1000;

	/**
	 * Opens a gzip object stream written by openObjectOutput; the caller must close it.
	 */
	public static ObjectInputStream openObjectInput(String folderPath, String fileName)
			throws Exception {
		InputStream file = new FileInputStream(folderPath + File.separator + fileName);
		InputStream buffer = new BufferedInputStream(file);
		GZIPInputStream gzipInputStream = new GZIPInputStream(buffer);
		ObjectInputStream input = new ObjectInputStream(gzipInputStream);

		return input;
	}

	/**
	 * Reads back an object stored by writeObjectSerializable; returns null when the file does not
	 * exist yet. A read failure is thrown to the caller.
	 */
	public static Object readObjectSerializable(LogServices logger, String filePath) throws Exception {
		File file = new File(filePath);
		if (!file.exists()) {
			logger.finer("readObjectSerializable: no file " + filePath);
			return null;
		}

		ObjectInputStream input = openObjectInput(file.getParent(), file.getName());
		try {
			return input.readObject();
		} finally {
			input.close();
		}
	}

	/**
	 * Stores the object in the given file, replacing an older one.
	 * @return true if written, false if the write failed (the failure is logged)
	 */
	public static boolean writeObjectSerializable(LogServices logger, Object object, String folderPath, String fileName) {
		try {
			ObjectOutputStream output = openObjectOutput(folderPath, fileName);
			try {
				output.writeObject(object);
				output.flush();
			} finally {
				output.close();
			}
			return true;
		} catch (Exception e) {
			logger.log(1, "writeObjectSerializable failed for " + folderPath + File.separator + fileName, e);
			return false;
		}
	}

	/**
	 * Deletes the files of the folder accepted by the filter and last modified before the given
	 * time (milliseconds).
	 */
	public static void DeleteFilesByDate(File folder, FilenameFilter filter, long olderThan, LogServices logger) {
		File[] files = folder.listFiles(filter);
		if (files == null) {
			return;
		}

		for (File file : files) {
			if (file.lastModified() >= olderThan) {
				continue;
			}
			if (file.delete()) {
				logger.finer("Deleted file: " + file.getPath());
			} else {
				logger.fine("Failed deleting file: " + file.getPath());
			}
		}
	}

	/**
	 * Renames the source file to the target while holding the lock file, so a reader that takes
	 * the same lock never sees a half replaced target. An existing target is replaced.
	 */
	public static void renameFileWithLock(String sourcePath, String targetPath, String lockPath, LogServices logger) throws IOException {
		FileLocker fileLocker = new FileLocker(lockPath);
		fileLocker.lockFile(FileLocker.LOCK_ENTITIES.ENTITY_STORAGE_FILE);
		try {
			File target = new File(targetPath);
			if (target.exists() && !target.delete()) {
				throw new IOException("failed deleting " + targetPath);
			}
			if (!new File(sourcePath).renameTo(target)) {
				throw new IOException("failed renaming " + sourcePath + " to " + targetPath);
			}
			logger.finest("Renamed " + sourcePath + " to " + targetPath);
		} finally {
			fileLocker.releaseFileLock(FileLocker.LOCK_ENTITIES.ENTITY_STORAGE_FILE);
		}
	}

	/**
	 * Start of the current time slice, in milliseconds of the i3 clock.
	 */
	public static long getStartOfTimeSlice() {
		long now = Util.getI3CurrenTime();
		return now - (now % TIME_SLICE_MILLIS);
	}
}
