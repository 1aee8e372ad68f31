/*
 * Writes collector records into load XML files through a LoadBuilder, one rowset per file, with
 * subclasses supplying the table name, the column names and each record's values. The first
 * addRecord after construction, or after a flush, calls init, which opens a new uniquely named
 * file in loadFolder; later records append rows to that file. flushIfNeeded closes the file once
 * maxRecordsInFile rows have been added, and flushAll closes it and creates an empty stamp file
 * with the same name ending in xok. While outputDir holds maxFilesInDir entries or more, no new
 * file is opened, and incoming records are counted as received but dropped.
 */
package com.sydalia.end2end.collector.OutputManager;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.Sequence;
import com.sydalia.shared.loader.LoadBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

public abstract class AbstractLoadBuilderOutputManager extends AbstractOutputManager {
	private LoadBuilder loadBuilder;
	protected long maxRecordsInFile;
	protected long maxFilesInDir;
	/**
	 * Rows added since the current file was opened; flushAll resets it to zero, and flushIfNeeded
	 * compares it against maxRecordsInFile.
	 */
	protected int totalRecordsInCurrentFile = 0;
	protected AppLogger logger = null;
	private String loadFolder;
	private String prefixFileForLoadName;
	protected String fileForLoadName;
	private String stampFileForLoadName;
	private String outputServerName;
	protected String outputDir;
	protected boolean ignoreDup;
	/**
	 * Entry count of outputDir from the latest limit check; it stays 0 while maxFilesInDir is 0,
	 * because the directory is then not listed.
	 */
	protected long latestDirFileCount;
	protected FileOutputManagerCounters counters;

	public AbstractLoadBuilderOutputManager(String loadFolder, String prefixFileForLoadName, String serverName)
			throws Exception {
		this.loadFolder = loadFolder;
		this.prefixFileForLoadName = prefixFileForLoadName;
		this.ignoreDup = false;
		this.outputServerName = serverName;
		this.latestDirFileCount = 0;
		counters = new FileOutputManagerCounters();
	}

	public void setIgnoreDup(boolean ignoreDup) {

		this.ignoreDup = ignoreDup;

	}

	public void addRecordString(String recordStr, long instanceId) throws Exception {
		// do nothing

	}

	@Override
	public void addRecord(AbstractCollectorRecord rec) throws Exception {
		counters.recordsReceived.inc();

		// If loadBuilder is null it means the thread needs to be initialized
		if (loadBuilder == null) {
			// The directory is checked only when a new file would be opened, so a file that is
			// already open keeps receiving rows after the limit is reached.
			if (ReachedMaxNumOfFiles())
				return;
			init();
		}
		try {
			// Exceptions from building the value list or adding the row are logged, not rethrown,
			// so the caller keeps going and the counters below still advance.
			loadBuilder.addRowToRowset(getValuesList(rec));
		} catch (Exception ex) {
			logger.severe(ex);
		}
		counters.recordsWritten.inc();
		totalRecordsInCurrentFile++;

	}

	public void addRecords(Collection<AbstractCollectorRecord> records) throws Exception {
		for (AbstractCollectorRecord rec : records)
			addRecord(rec);

	}

	private boolean ReachedMaxNumOfFiles() {
		// A limit of 0 turns the check off.
		if (maxFilesInDir == 0)
			return false;
		File testDir = new File(outputDir);
		// listFiles returns null when outputDir is not a readable directory, and that counts as 0
		// entries. With maxFilesInDir 10, a directory with 10 entries, xok stamp files included,
		// blocks new files, while 9 entries still allow one.
		latestDirFileCount = testDir.listFiles() == null ? 0 : testDir.listFiles().length;
		if (latestDirFileCount >= maxFilesInDir) {
			logger.severe("9550203", "Reached maximum files in directory", outputDir, Long.toString(maxFilesInDir));
			return true;
		}
		return false;
	}

	public void flushAll() throws Exception {
		if (loadBuilder == null) {
			logger.fine("flushAll has null loadBuilder - Check if the Max files in the output dir was not reached");
			return;
		}
		counters.filesWritten.inc();
		// The stream is flushed and closed before the stamp file is created, so the stamp appears
		// only once the load file is complete; clearing loadBuilder makes the next addRecord open
		// a new file.
		loadBuilder.flushStream();
		loadBuilder.closeHandler();
		loadBuilder = null;
		totalRecordsInCurrentFile = 0;
		File stampFile = new File(loadFolder + stampFileForLoadName);
		try {
			stampFile.createNewFile();
		} catch (IOException ex) {
			logger.severe(ex);
		}
	}

	public boolean flushIfNeeded() throws Exception {
		// With maxRecordsInFile 1000, the flush happens on the first call after the 1000th row,
		// and the return value tells whether it happened; a limit of 0 makes every call flush.
		if (totalRecordsInCurrentFile >= maxRecordsInFile) {
			flushAll();
			return true;
		} else
			return false;
	}

	public abstract String getTableName();

	public abstract List<Object> getColumnsNamesList();

	public abstract List<Object> getValuesList(AbstractCollectorRecord rec);

	@Override
	protected void doTask() throws Exception {
		// Do nothing

	}

	@Override
	protected boolean init() throws Exception {
		setLogger();
		// The name joins prefix, server name, a sequence number, the current thread's hash code
		// and the epoch milliseconds, and ends in _load.xml, so two files opened by different
		// threads or at different moments get different names.
		fileForLoadName = prefixFileForLoadName + "_" + outputServerName + "_"
				+ Sequence.getInstance().getSequence() + "_"
				+ Thread.currentThread().hashCode() + "_" + Long.toString(System.currentTimeMillis()) + "_load.xml";
		loadBuilder = new LoadBuilder(new FileOutputStream(loadFolder + fileForLoadName), false);
		// The last three characters, xml, are removed and xok is appended, so ..._load.xml becomes
		// ..._load.xok; the same stamp name is also passed to addRowset.
		stampFileForLoadName = fileForLoadName.substring(0, fileForLoadName.length() - "xml".length()) + "xok";
		loadBuilder.addRowset(getTableName(), getColumnsNamesList(), false, false, true, ignoreDup, false, false, false,
				stampFileForLoadName);
		return true;
	}

	@Override
	public void stop() {
		// Just override method

	}

	public boolean isInitialized() {
		if (loadBuilder == null)
			return false;
		return true;
	}

	/**
	 * Path of the counters file dumpStatistics writes.
	 */
	public abstract String getStatisticsFilePath();

	/**
	 * Text of the output statistics, as written to the counters file.
	 */
	public abstract String getStatisticBuffer();
}
