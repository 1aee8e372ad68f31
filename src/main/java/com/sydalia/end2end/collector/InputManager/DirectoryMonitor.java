/*
 * Polls one directory in a loop and processes each data file whose name matches the configured
 * pattern and has its signature file beside it. Each pass lists those files, sorts them oldest
 * first by modification time and hands each one to a RecordsFileReader. A file that is read
 * successfully is either deleted along with its signature or renamed with the old-file extension.
 * A failed file is moved to an error location or deleted, depending on a limit on error files.
 * Counters on the settings record each outcome, and init must build the helpers before doTask
 * runs.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.CollectorLoopTask;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

public class DirectoryMonitor extends CollectorLoopTask
{
	private DirectoryMonitorSettings dirSet;
	private FilenameFilter filter;
	private FilenameFilter errorFilter;
	private ModificationTimeComparator mtc;
	private RecordsFileReader recordsFileReader;

	public DirectoryMonitor(DirectoryMonitorSettings dirSet, AppLogger appLogger)
	{
		// The settings' sleepTime is passed to the loop superclass; nothing else is set up until
		// init runs.
		super(dirSet.sleepTime);
		this.dirSet = dirSet;
		this.logger = appLogger;
	}

	public void setLogger() throws Exception
	{
	}

	/**
	 * Builds the filters, comparator and reader from dirSet only once. Later calls return
	 * immediately until refreshConf clears the flag, and doTask needs these objects to exist.
	 */
	public boolean init() throws Exception
	{
		if (bAlreadyInit)
			return bAlreadyInit;

		setLogger();

		logger.config("Starting monitoring directory '" + dirSet.directory + "'");
		filter = new FileFilter(dirSet);
		errorFilter = new ErrorFileFilter(dirSet);

		mtc = new ModificationTimeComparator();

		recordsFileReader = new RecordsFileReader(dirSet.getRecordSeparator(), dirSet.getRecordFactory(), 
				dirSet.getCharsetName(), dirSet.counters, logger);

		bAlreadyInit = true;
		return true;
	}
	
	protected void beforeLoop() throws Exception
	{
		// A missing directory is created along with its parents; if it still does not exist, only
		// a warning is logged and nothing is thrown.
		File dataDir = new File(dirSet.getDirectory());
		if (!dataDir.exists() || !dataDir.isDirectory())
		{
			dataDir.mkdirs();
			if (!dataDir.exists() || !dataDir.isDirectory())
				logger.warning("9010038", dataDir.getPath());
		}
	}

	protected void afterLoop() throws Exception
	{
		logger.config("Stopped monitoring directory '" + dirSet.getDirectory() + "'");
	}

	/**
	 * Delete results are ignored, and the signature name is derived by swapping the data file's
	 * extension.
	 */
	private void deleteFileAndSignature(String sFileName)
	{
		File f = new File(sFileName);
		f.delete();
		f = new File(getSignatureFileName(sFileName));
		f.delete();
	}

	/**
	 * Renames the data file and then its signature, trying each up to three times and deleting it
	 * after the third failure. With moveFilePath null the extension is appended in place, so
	 * /in/a.dat with extension old becomes /in/a.dat.old; with moveFilePath /err it becomes
	 * /err/a.dat.old.
	 */
	private void addExtensionToFileAndSignature(String sFileName, String sExtension, String moveFilePath)
	{
		File fFrom1 = new File(sFileName);
		File fFrom2 = new File(sFileName);
		File fTo1;
		if (moveFilePath != null)
			fTo1 = new File(moveFilePath, fFrom1.getName() + "." + sExtension);
		else
			fTo1 = new File(fFrom1.getAbsolutePath() + "." + sExtension);
		
		if (!fFrom1.renameTo(fTo1))
			if (!fFrom1.renameTo(fTo1))
				if (!fFrom1.renameTo(fTo1))
				{
					fFrom1 = null;
					logger.severe("9550201","failed to move file " + sFileName + " to error folder the file will be deleted");
					deleteFileAndSignature(sFileName);
				}

		fFrom2 = new File(getSignatureFileName(sFileName));
		File fTo2;
		if (moveFilePath != null)							// case of copying errors to an error file
			fTo2 = new File(moveFilePath, fFrom2.getName() + "." + sExtension);
		else
			fTo2 = new File(fFrom2.getAbsolutePath() + "." + sExtension);

		if (!fFrom2.renameTo(fTo2))
			if (!fFrom2.renameTo(fTo2))
				if (!fFrom2.renameTo(fTo2))
				{
					logger.severe("9550201","failed to move file " + getSignatureFileName(sFileName) + " to error folder the file will be deleted");
					deleteFileAndSignature(getSignatureFileName(sFileName));
				}
	}

	private String getSignatureFileName(String sDataFileName)
	{
		return E2EUtils.changeFileExtention(sDataFileName, dirSet.getSignatureFileExtension());
	}

	public static class ModificationTimeComparator implements Comparator<File>
	{
		public int compare(File f1, File f2)
		{
			// Long.compare orders files oldest first, without the overflow that subtracting two
			// long times and casting to int could cause.
			return Long.compare(f1.lastModified(), f2.lastModified());
		}
	}

	private static class FileFilter implements FilenameFilter
	{
		DirectoryMonitorSettings dirSet;
		Pattern filePattern;

		public FileFilter(DirectoryMonitorSettings dirSet)
		{
			this.dirSet = dirSet;
			filePattern = Pattern.compile(dirSet.getFileNameFormat(), Pattern.CASE_INSENSITIVE);
		}

		/**
		 * The whole name must match the pattern, ignoring case, and the signature file must
		 * already exist in the same directory, so a data file is picked up only once its signature
		 * is present.
		 */
		public boolean accept(File dir, String sDataFileName)
		{
			if (filePattern.matcher(sDataFileName).matches())
			{
				return new File(dir, E2EUtils.changeFileExtention(sDataFileName, dirSet.getSignatureFileExtension())).exists();
			}
			else
				return false;
		}
	}

	private static class ErrorFileFilter implements FilenameFilter
	{
		DirectoryMonitorSettings dirSet;

		public ErrorFileFilter(DirectoryMonitorSettings dirSet)
		{
			this.dirSet = dirSet;
		}

		public boolean accept(File dir, String sDataFileName)
		{
			// endsWith is case-sensitive; this filter is used to count the error files already
			// present.
			return sDataFileName.endsWith(dirSet.getErrorFileExtension());
		}
	}

	/**
	 * Each file's outcome is handled separately, so one bad file does not stop the others. If the
	 * directory cannot be listed, listFiles returns null and the sort throws, which the outer
	 * catch logs.
	 */
	protected void doTask()
	{
		try
		{
			File dataDir = new File(dirSet.getDirectory());
			File[] files = dataDir.listFiles(filter);
			Arrays.sort(files, mtc);
			for (int i = 0; i < files.length; i++)
			{
				File f = files[i];
				boolean isFileOK;
				try
				{
					// A thrown exception counts as a failed file, just like a false result.
					isFileOK = recordsFileReader.processFile(f);
				}
				catch (Exception ex)
				{
					logger.severe(ex);
					isFileOK = false;
				}
				if (!isFileOK)
				{
					createErrorFileIfAllowed(f.getAbsolutePath(), dirSet.getErrorFileExtension(), dirSet.getMaxErrorFiles(), dirSet.getErrorFilePath());
					logger.severe("9550201","error reading file");
					logger.fine("error reading file '" + f.getAbsolutePath() + "'");
					dirSet.counters.badFiles.inc();
				}
				else
				{
					dirSet.counters.goodFiles.inc();
					if (dirSet.isDeleteFiles())
					{
						deleteFileAndSignature(f.getAbsolutePath());
					}
					else
					{
						addExtensionToFileAndSignature(f.getAbsolutePath(), dirSet.getOldFileExtension(), null);
					}
				}
			}
		}
		catch(Exception ex)
		{
			logger.severe("9550202","Error processing files",dirSet.getDirectory());
			logger.severe(ex);
		}
	}

	private void createErrorFileIfAllowed(String filePath, String errorFileExtension, int maxErrorFiles, String errorFilePath)
	{
		// A limit of zero turns error files off: the failed file is deleted instead.
		if (maxErrorFiles == 0)
		{
			deleteFileAndSignature(filePath);
			dirSet.counters.errorFilesNotWritten.inc();
			return;
		}
		File dataDir;
		if (errorFilePath != null)
			dataDir = new File(errorFilePath);
		else
			dataDir = new File(dirSet.getDirectory());
		File[] files = dataDir.listFiles(errorFilter);

		// If the error location cannot be listed, the failed file is deleted and counted as not
		// written.
		if (files==null)
		{
			deleteFileAndSignature(filePath);
			dirSet.counters.errorFilesNotWritten.inc();
			return;
		}

		// Counts files already ending with the error extension. With a limit of 5, four present
		// means the file is moved, and five means it is deleted.
		if (files.length < maxErrorFiles)
		{
			addExtensionToFileAndSignature(filePath, dirSet.getErrorFileExtension(), errorFilePath);
			dirSet.counters.errorFilesWritten.inc();
		}
		else
		{
			deleteFileAndSignature(filePath);
			dirSet.counters.errorFilesNotWritten.inc();
		}
	}

	public DirectoryMonitorSettings getDirectorySettings()
	{
		return dirSet;
	}

	public void runIVP(AbstractInstanceInfo instanceID, String agent, ArrayList<IVPResult> ivpResult,
			boolean printInstInfo)
	{
		//no ivp in DirectoryMonitor
	}

	public void dumpStatistics() throws Exception
	{
		String logName = dirSet.getLogName();
		dirSet.counters.dump(logName);
	}

	public void refreshConf() throws Exception
	{
		// Clears the flag so init rebuilds the filters and reader from the current dirSet.
		bAlreadyInit = false;
		init();
	}
}
