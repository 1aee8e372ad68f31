package com.sydalia.db.loader;

import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.db.loader.conf.LoaderConfiguration;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Manages all operations on prepared files by given instance configuration.
 */
public class PreparedFilesManager
{
	/** Compare if file time is equal. */
	public static int EQ_COMP_OP = 0;

	/** Compare if file time is greater. */
	public static int GT_COMP_OP = 1;

	/** Compare if file time is less. */
	public static int LT_COMP_OP = -1;

	/** Retry count file suffix. */
	public static final String RETRIES_FILE_SUFFIX = ".err";

	/** Corrupted file suffix. */
	public static final String CORRUPTED_FILE_SUFFIX = ".corrupted";

	/** Invalid record file suffix. */
	public static final String INVALID_RECORD_SUFFIX = ".invalid_rec";

	/** Failed file suffix. */
	public static final String FAILED_FILE_SUFFIX = ".failed";

	/** Crashed file suffix. */
	public static final String CRASHED_FILE_SUFFIX = ".crash";


	//STATIC

	/** Data folder name. */
	private static final String DATA_FOLDER = "data";

	/** Folder for storing erroneous files. */
	private static final String ERR_DATA_FOLDER = "error_data";

	/** Skipping file message ID. */
	private static final String SKIP_FILE_MSG = "5500501";

	/** Copy file fail message ID. */
	private static final String FAIL_COPY_FILE_MSG = "5500502";

	/** Delete error file issue message ID. */
	private static final String FAIL_DEL_ERR_FILE_MSG = "5500503";

	/** Moving file to keep file location issue message ID. */
	private static final String FAIL_MOVE_FILE_MSG = "5500504";


	/** Prepared files comparator */
	private static Comparator prepareFileStartOldestComparator = new PrepareFileComparator(true);

	/** Prepared files comparator */
	private static Comparator prepareFileStartNewestComparator = new PrepareFileComparator(false);


	/** Instance logic name. */
	private String server = null;

	/** Instance code. */
	private String instance = null;

	/** Instance data folder. */
	private File dataFolder = null;

	/** Folder for storing erroneous files. */
	private File errorFolder = null;

	/** Folder for keeping successfully loaded files. */
	private File keepFileFolder = null;

	/** Logger. */
	private Logger log = null;

	/** Flag if log level is set to fine. */
	private boolean logFine = false;

	/** Instance configuration. */
	private LoaderConfiguration config = null;

	/**
	 * Default constructor.
	 * @param server Instance logic name.
	 * @param instance Instance code.
	 * @param config Instance configuration.
	 * @param log Logger.
	 */
	public PreparedFilesManager(String server, String instance,
		LoaderConfiguration config, Logger log)
	{
		this.server = server;
		this.instance = instance;
		this.config = config;

		String instanceFolder;
		if (server != null)
		{
			instanceFolder = config.fileLocation() + File.separator
				+ server + File.separator + instance + File.separator;
		}
		else
		{
			instanceFolder = config.fileLocation() + File.separator
				+ instance + File.separator;
		}

		// Data and error folders are only resolved here, never created; a missing data folder
		// makes listFiles return null and so yields no available files.
		dataFolder = new File(instanceFolder + DATA_FOLDER);
		errorFolder = new File(instanceFolder + ERR_DATA_FOLDER);

		// Keep file folder
		if (config.needKeepFiles())
		{
			// Create server and instance folders
			keepFileFolder = new File(config.keepFilesInFolder()
				+ File.separator + server + File.separator + instance);
			// mkdirs may fail or race with another process, so existence is checked again below
			// instead of trusting its return value.
			if (!keepFileFolder.exists())
			{
				keepFileFolder.mkdirs();
			}

			if (!keepFileFolder.exists())
			{
				// A null keep folder makes deleteDataFile fall back to plain deletion, so an
				// unusable keep location never blocks cleanup.
				keepFileFolder = null;
			}
		}

		this.log = log;
		// The fine level is sampled once at construction; later level changes do not turn the fine
		// messages on or off for this manager.
		logFine = log.isLoggerLevelEnabled(Level.FINE);
	}

	/**
	 * Get available files in data folder, which suffice configuration.
	 * Available files are returned by message type (file type).
	 * Cleans invalid files from data folder.
	 * @param message Message id name.
	 * @return List of Object[2], where [0] is message type and
	 * [1] is list of PreparedFile objects of current message type.
	 */
	public List<Object[]> getAvailableFilesList(String message)
	{
		if (logFine)
		{
			log.fine("Get available files list for message " + message);
		}

		List<FileTypeConfiguration> supportedFileTypes = config.getMessageFileTypesConfiguration(message);
		int maxFiles = config.maxFilesToLoad();

		List<Object[]> availableFiles = new ArrayList<Object[]>();
		PreparedFile oldestFile = null;
		int oldestFileTypeIndx = -1;

		Iterator<FileTypeConfiguration> i = supportedFileTypes.iterator();
		while (i.hasNext())
		{
			FileTypeConfiguration currFileTypeConf = i.next();
			String currFileType = currFileTypeConf.type();
			boolean loadLatest = currFileTypeConf.loadLatest();

			// For loadLatest types every file is listed so the newest can be picked; otherwise at
			// most maxFiles files are taken in directory listing order, before sorting.
			List<PreparedFile> typeFiles = getAvailableFilesList(currFileType, currFileTypeConf,
				 // Get all files when only the latest is loaded
				loadLatest ? -1 : maxFiles);


			// If zero files of this type, ignore this type
			if (typeFiles != null)
			{
				Collections.sort(typeFiles,
					loadLatest ? prepareFileStartNewestComparator : prepareFileStartOldestComparator);
				// All but the newest file of a loadLatest type are deleted from the data folder,
				// not merely left out of the result.
				if (loadLatest && typeFiles.size() > 1)
				{
					// Get only latest file and skip all except latest
					ArrayList<PreparedFile> latestFile = new ArrayList<PreparedFile>(1);
					latestFile.add(typeFiles.get(0));

					Iterator<PreparedFile> fi = typeFiles.iterator();
					while (fi.hasNext())
					{
						PreparedFile currFile = fi.next();
						// Identity comparison is intended: the skipped files are all list entries
						// other than the exact head object.
						if (currFile != typeFiles.get(0))
						{
							log.config(SKIP_FILE_MSG, null, new Object[] {
								currFile.name()
							});
							deleteFile(currFile.name());
						}
					}

					// Now single file in list
					typeFiles = latestFile;
				}

				availableFiles.add(new Object[] {
						currFileType, typeFiles
					});
				// Tracks which type entry holds the single oldest head file across all types, so
				// only that one file gets its crash counter raised per call.
				if (oldestFile == null)
				{
					oldestFile = typeFiles.get(0);
					oldestFileTypeIndx = availableFiles.size() - 1;
				}
				else
				{
					if (typeFiles.get(0).older(oldestFile))
					{
						oldestFile = typeFiles.get(0);
						oldestFileTypeIndx = availableFiles.size() - 1;
					}
				}
			}
		}

		// Raising the crash counter before loading means a crash during loading leaves the raised
		// count behind; after onCrashRetries such calls the file goes to the error folder.
		if (oldestFile != null)
		{
			// Handle crash counter of the oldest file;
			// if the retry count is exceeded, the file is not loaded
			if (!handleCrashRetries(oldestFile))
			{
				// Files go to error folder
				// Not available any more
				Object[] typeFiles = availableFiles.get(oldestFileTypeIndx);
				List files = ((List)typeFiles[1]);
				// The oldest file is always the head of its type list, so removing index 0 removes
				// exactly that file; an emptied type entry is dropped so callers never see empty
				// lists.
				files.remove(0);
				if (files.size() == 0)
				{
					availableFiles.remove(oldestFileTypeIndx);
				}
			}
		}
		return availableFiles;
	}


	/**
	 * Get available files in data folder but
	 * only those, which timestamps suffice to given filter condition.
	 * @param message Message id name.
	 * @param timestamp Timestamp in filter condition.
	 * @param compareOp Compare operator of time condition: EQ_COMP_OP, GT_COMP_OP or LT_COMP_OP.
	 * @return List of Object[2], where [0] is message type and
	 * [1] is list of matching PreparedFile objects.
	 */
	public List getAvailableFilesList(String message, Date timestamp, int compareOp)
	{
		if (logFine)
		{
			log.fine("Get available files list for message " + message
				+ " for timestamp " + timestamp);
		}

		List supportedFileTypes = config.getMessageFileTypesConfiguration(message);
		int maxFiles = config.maxFilesToLoad();

		List availableFiles = new ArrayList();
		PreparedFile oldestFile = null;

		Iterator i = supportedFileTypes.iterator();
		while (i.hasNext())
		{
			FileTypeConfiguration typeConf = (FileTypeConfiguration)i.next();
			String type = typeConf.type();
			List typeFiles = getAvailableFilesList(type, typeConf, -1); // All files

			// If zero files of this type, ignore this type
			if (typeFiles != null)
			{
				ArrayList timeFiles = new ArrayList();
				Iterator fi = typeFiles.iterator();
				while (fi.hasNext())
				{
					PreparedFile file = (PreparedFile)fi.next();
					Date fileTimestamp = file.getFileTimestamp();
					// compareOp is tested only by sign, so any negative or positive value works
					// like LT_COMP_OP or GT_COMP_OP. Equality means the timestamps are neither
					// before nor after each other, i.e. equal to the millisecond.
					if ((compareOp < 0 && fileTimestamp.before(timestamp)) ||
						(compareOp > 0 && fileTimestamp.after(timestamp)) ||
						(compareOp == 0 && !fileTimestamp.before(timestamp) && !fileTimestamp.after(timestamp)))
					{
						timeFiles.add(file);
					}
				}

				if (timeFiles.size() > 0)
				{
					availableFiles.add(new Object[] {
						type, timeFiles
					});
				}
			}
		}
		return availableFiles;
	}

	/**
	 * Get available files list data folder for given type.
	 * @param type File type.
	 * @param typeConf File type configuration.
	 * @param maxFiles Maximum files to pick from this type or -1 for all.
	 * @return List of PreparedFile objects or null.
	 */
	public List<PreparedFile> getAvailableFilesList(String type, FileTypeConfiguration typeConf, int maxFiles)
	{
		if (logFine)
		{
			log.fine("Get available files list for type " + type);
		}

		File[] files = dataFolder.listFiles(new PreparedFileFilter(
			config.fileSuffix(), config.stampSuffix(), type));
		if (files != null)
		{
			List<PreparedFile> fileList = new ArrayList<PreparedFile>();
			// maxFiles counts successfully parsed files, so corrupted files skipped here do not
			// use up the limit.
			for (int i = 0; i < files.length && (maxFiles == -1 || fileList.size() < maxFiles); i++)
			{
				try
				{
					PreparedFile file = new PreparedFile(typeConf, files[i], this, log);
					fileList.add(file);
				}
				catch (Exception e)
				{
					log.severe("5500004", null,
						new Object[] { files[i].getName() }, e);
					// A file that cannot be parsed is moved to the error folder with the corrupted
					// suffix and its stamp and retry files are removed, so it is not listed again.
					hanleErroneousFile(files[i].getName(), CORRUPTED_FILE_SUFFIX, false);
				}
			}
			if (fileList.size() == 0)
			{
				// Returns null rather than an empty list; callers rely on null to skip the type.
				return null; // Nothing available
			}
			return fileList;
		}
		return null;
	}

	/**
	 * Increase file crash counter and compare with retry count.
	 * @param file Prepared file.
	 * @return True if current counter does not exceed the configured retry count.
	 */
	public boolean handleCrashRetries(PreparedFile file)
	{
		if (logFine)
		{
			log.fine("Handle failure retries of file " + file.name());
		}

		try
		{
			int retry = file.getCrashRetry(true);
			// The counter is raised before the comparison, so with onCrashRetries = 2 the third
			// call returns false.
			if (retry <= config.onCrashRetries())
			{
				return true;
			}

			// Once retries are used up the file leaves the data folder, so later listings no
			// longer return it.
			hanleErroneousFile(file.name(), CRASHED_FILE_SUFFIX, false);
			return false;
		}
		catch (Exception e)
		{
			log.severe("5500004", null, new Object[] { file.name() }, e);
			hanleErroneousFile(file.name(), CORRUPTED_FILE_SUFFIX, false);
			return false;
		}
	}

	/**
	 * Increase file failure counter and compare with retry count.
	 * @param file Prepared file.
	 * @return True if current counter does not exceed the configured retry count.
	 */
	public boolean handleFailureRetries(PreparedFile file)
	{
		if (logFine)
		{
			log.fine("Handle failure retries of file " + file.name());
		}

		try
		{
			int retry = file.getFailureRetry(true);
			// The same counting as for crashes, but using the separate failure counter and
			// onFailRetries.
			if (retry <= config.onFailRetries())
			{
				return true;
			}

			hanleErroneousFile(file.name(), FAILED_FILE_SUFFIX, false);
			return false;
		}
		catch (Exception e)
		{
			log.severe("5500004", null, new Object[] { file.name() }, e);
			hanleErroneousFile(file.name(), CORRUPTED_FILE_SUFFIX, false);
			return false;
		}

	}

	/**
	 * Handle erroneous file transferral to errors folder
	 * and clean up stamp and retry count files.
	 * If too much files in error folder, delete given.
	 * @param name File name.
	 * @param errorSuffix Suffix to append to erroneous name.
	 * @param copy True if copy file, false if move file to error folder.
	 */
	public void hanleErroneousFile(String name, String errorSuffix, boolean copy)
	{
		if (logFine)
		{
			log.fine("Handle erroneous file " + name);
		}

		String noSuffixName = nameWithoutSuffix(name, config.fileSuffix());

		// If error folder has reached max allowed number of files,
		// clean oldest

		if (!errorFolder.exists())
		{
			errorFolder.mkdirs();
		}
		File[] errorFiles = errorFolder.listFiles();
		if (errorFiles == null)
		{
			errorFiles = new File[0];
		}
		boolean canBeMoved = true;

		// To make room for one more file, the count is brought down to maxErrorFiles - 1. Example:
		// 12 files with a maximum of 10 deletes the 3 oldest.
		if (errorFiles.length >= config.maxErrorFiles())
		{
			canBeMoved = false;
			int numberOfFilesToDelete = errorFiles.length - config.maxErrorFiles() + 1;
			int numberOfDeleted = 0;
			// Sorting by modification time, oldest first, so the oldest error files are evicted
			// first.
			Arrays.sort(errorFiles, fileTimeComparator);

			for (int i = 0; numberOfDeleted < numberOfFilesToDelete && i < errorFiles.length; i++)
			{
				if (logFine)
				{
					log.finest("Deleting error file " + errorFiles[i].getName());
				}

				try
				{
					// Evicted error files go to the keep folder when one is configured, so
					// eviction may be a move rather than a delete.
					deleteDataFile(errorFiles[i]);
					numberOfDeleted++;
				}
				catch (Throwable t)
				{
					log.config(FAIL_DEL_ERR_FILE_MSG, null, new Object[] { errorFiles[i].getPath() }, t);
				}
			}
			// If any eviction failed, the new file is not added, so the error folder never grows
			// past its maximum.
			canBeMoved = (numberOfFilesToDelete == numberOfDeleted);
		}

		// Delete stamp and retries files ref
		if (!copy)
		{
			// In move mode the stamp file is removed first, so the data file stops matching
			// PreparedFileFilter even if the move below fails.
			boolean stampDel = new File(dataFolder, noSuffixName + config.stampSuffix()).delete();
			boolean retriesDel = new File(dataFolder, noSuffixName + RETRIES_FILE_SUFFIX).delete();
			if (logFine)
			{
				log.fine("stamp file deletion: " + stampDel
					+ ", retries file deletion: " + retriesDel);
			}
		}

		if (canBeMoved)
		{
			boolean fileMove = false;
			if (logFine)
			{
				log.fine("Moving erroneous file " + name
						+ " " + ERR_DATA_FOLDER + "/" + name + errorSuffix);
			}

			File moveFile = new File(errorFolder, name + errorSuffix);
			// An earlier file with the same name and suffix is kept; in move mode the data file is
			// simply removed from the data folder.
			if (moveFile.exists())
			{
				// Move not needed
				// Delete data folder file instead
				if (!copy)
				{
					fileMove = new File(dataFolder, name).delete();
				}
			}
			else
			{
				if (copy)
				{
					fileMove = copyFile(new File(dataFolder, name), moveFile);
				}
				else
				{
					fileMove = new File(dataFolder, name).renameTo(moveFile);
				}
			}

			if (logFine)
			{
				log.fine("file move: " + fileMove);
			}
		}
		else
		{
			// Cannot be moved, since maximum count in error folder has been reached
			if (logFine)
			{
				log.fine("Deleting erroneous file " + name + ", since it cannot be moved to " + ERR_DATA_FOLDER + ".");
			}
			// When the error folder is full, the erroneous file is sent to the keep folder or
			// deleted instead of being kept as an error file.
			deleteDataFile(new File(dataFolder, name));
		}
	}

	/**
	 * Moves given {@link File} to the configured keep file location.
	 * If none set, deletes it.
	 * @param dataFile Data {@link File} object.
	 */
	private void deleteDataFile(File dataFile)
	{
		if (logFine)
		{
			log.finer("Deleting data file " + dataFile.getName());
		}

		try
		{
			if (keepFileFolder != null)
			{
				if (logFine)
				{
					log.finer("Moving data file " + dataFile.getName()
						+ " to keep file location " + keepFileFolder);
				}

				File moveTo = new File(keepFileFolder, dataFile.getName());
				// An existing file of the same name in the keep folder is never overwritten; the
				// data file is deleted instead.
				if (!moveTo.exists())
				{
					if (dataFile.renameTo(moveTo))
					{
						return;
					}
				}
			}
		}
		catch (Throwable t)
		{
			log.config(FAIL_MOVE_FILE_MSG, null,
				new Object[] { dataFile.getName(), keepFileFolder }, t);
		}

		// Also reached when the rename fails or throws, so the data file is always removed from
		// its folder whether or not it was kept.
		dataFile.delete();
	}

	/**
	 * Copy file method.
	 * @param src The file to copy.
	 * @param dst The copied file.
	 * @return If file was copied successfully.
	 */
	public boolean copyFile(File src, File dst)
	{
		if (logFine)
		{
			log.finer("Copying file " + src.getName() + " to " + dst.getName());
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dst);

			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = fis.read(buf)) != -1)
			{
				fos.write(buf, 0, i);
			}
			// A copy error is logged without the exception and reported only by returning false; a
			// partly written destination file may be left behind.
			return true;
		}
		catch (Exception e)
		{
			log.config(FAIL_COPY_FILE_MSG, null, new Object[] { src.getName(), dst.getName() });
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException ioe)
			{
			}
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException ioe)
			{
			}
		}
		return false;
	}

	/**
	 * Delete prepared file from data folder.
	 * @param name Data file name.
	 */
	public void deleteFile(String name)
	{
		if (logFine)
		{
			log.fine("Deleting prepared file " + name);
		}

		String noSuffixName = nameWithoutSuffix(name, config.fileSuffix());
		// The stamp file is deleted before the data file so a half-finished delete does not leave
		// a listable data file.
		new File(dataFolder, noSuffixName + config.stampSuffix()).delete();
		new File(dataFolder, noSuffixName + RETRIES_FILE_SUFFIX).delete();
		deleteDataFile(new File(dataFolder, name));
	}

	/**
	 * Get instance configured data suffix.
	 * @return Data file suffix.
	 */
	public String fileSuffix()
	{
		return config.fileSuffix();
	}

	/**
	 * Get instance configured stamp suffix.
	 * @return Stamp file suffix.
	 */
	public String stampSuffix()
	{
		return config.stampSuffix();
	}

	/**
	 * Get instance configured data file folder.
	 * @return Data file folder in configured file location.
	 */
	public File dataFolder()
	{
		return dataFolder;
	}

	/**
	 * Get instance configured error file folder.
	 * @return Error file folder in configured file location.
	 */
	public File errorFolder()
	{
		return errorFolder;
	}

	/**
	 * Remove suffix from given name.
	 * @param name File name.
	 * @param suffix Known suffix.
	 * @return Name without suffix.
	 */
	public static String nameWithoutSuffix(String name, String suffix)
	{
		// The suffix is assumed to be present; the end of the name is cut off without checking,
		// and a name shorter than the suffix throws StringIndexOutOfBoundsException.
		return name.substring(0, name.length() - suffix.length());
	}

	/** Default comparator to list file from oldest to newest. */
	private static Comparator fileTimeComparator = new Comparator()
	{
		public int compare(Object first, Object second)
		{
			try
			{
				long diff = ((File)first).lastModified() - ((File)second).lastModified();
				return (diff < 0) ? -1 : ((diff > 0) ? 1 : 0);
			}
			catch (Throwable t)
			{
				// A failure is treated as "less than", so ordering is undefined for such files
				// rather than aborting the sort.
				return -1;
			}
		}
	};


	/**
	 * Default {@link FilenameFilter} implementation, which takes
	 * the file type, file suffix and stamp suffix configuration
	 * to determine if file is in-scope.
	 */
	private static class PreparedFileFilter implements FilenameFilter
	{

		/** Instance file suffix. */
		String fileSuffix = null;

		/** Instance stamp suffix. */
		String stampSuffix = null;

		/** File type. */
		String type = null;

		/**
		 * Default constructor.
		 * @param fileSuffix Instance file suffix.
		 * @param stampSuffix Instance stamp suffix.
		 * @param type File type.
		 */
		public PreparedFileFilter(String fileSuffix, String stampSuffix, String type)
		{
			this.fileSuffix = fileSuffix;
			this.stampSuffix = stampSuffix;
			this.type = type;
		}

		/**
		 * Check if file name is prepared file of given type,
		 * which has a stamp file in the same folder.
		 */
		public boolean accept(File dir, String fileName)
		{
			// Should start as file's type

			if (!fileName.startsWith(type))
			{
				return false;
			}

			// Should end with data file suffix
			if (!fileName.endsWith(fileSuffix))
			{
				return false;
			}

			// Now check for stamp file

			String prepareStampFileName = nameWithoutSuffix(fileName, fileSuffix) + stampSuffix;
			File stampFile = new File(dir, prepareStampFileName);

			// Skip files, which not have stamp in same folder
			if (stampFile.exists())
			{
				return true;
			}

			return false;
		}

	}


	/**
	 * Compare two prepared files, by their timestamps.
	 */
	private static class PrepareFileComparator implements Comparator
	{
		/** True to order from oldest to newest, false for newest first. */
		boolean startOldest = true;

		PrepareFileComparator(boolean startOldest)
		{
			this.startOldest = startOldest;
		}

		/**
		 * Compare two files by timestamp.
		 */
		public int compare(Object first, Object second)
		{
			// May throw exception
			try
			{
				boolean oneOlderTwo = ((PreparedFile)first).older((PreparedFile)second);
				boolean twoOlderOne = ((PreparedFile)second).older((PreparedFile)first);

				// Both being true would mean equal timestamps only if older is inclusive;
				// otherwise equal files fall to the else branch and sort as "newer".
				if (oneOlderTwo && twoOlderOne)
				{
					return 0;
				}
				else if (oneOlderTwo)
				{
					return startOldest ? -1 : 1;
				}
				else
				{
					return startOldest ? 1 : -1;
				}

			}
			catch (Throwable t)
			{
				// An exception makes the comparison non-symmetric; Collections.sort may then throw
				// IllegalArgumentException.
				return -1;
			}
		}
	}
}
