/*
 * Hash set that doubles as a seen-before test and is saved to disk as a gzip-compressed serialized
 * object. Subclasses must set fileDirPath and fileName, and the flush interval in minutes, before
 * calling loadTreeset. isExist records new entries and writes the whole set back once the interval
 * has passed and something changed. Shutdown forces a final write.
 */
package com.sydalia.db.collector.shared.cache;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class PersistentHashSet<K> {

	protected HashSet<K> hashSet;
	protected String fileDirPath;
	protected String fileName;
	protected long flushInterval;
	protected long lastFlush;
	protected boolean dirtyFlag;

	protected PersistentHashSet(){
		hashSet = new HashSet<K>();
		lastFlush = System.currentTimeMillis();
		dirtyFlag = false;
	}

	/**
	 * Creates the directory and an empty file on first use. An existing empty file ends in
	 * EOFException, which is ignored, so the set stays empty.
	 */
	protected void loadTreeset() throws CacheException {
		ObjectInput input = null;

		// Create data dir if not exist and load treeset file
		File folder = new File(fileDirPath);
		folder.mkdirs();
		File file = new File(folder, fileName);

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new CacheException("Failed to create persistency file " + fileDirPath + File.separator + fileName, e);
			}
		}
		else {
			try {
				FileInputStream inputFile = new FileInputStream(fileDirPath + File.separator + fileName);
				GZIPInputStream gzip = new GZIPInputStream(inputFile);
				input = new ObjectInputStream(gzip);
				hashSet = (HashSet<K>) input.readObject();
				input.close();
			}
			catch (EOFException e) {
			} catch (Exception e) {
				throw new CacheException("Failed to load data from persistency file " + fileDirPath + File.separator + fileName, e);
			}
		}
	}

	/**
	 * Check-and-insert: returns true if already present, otherwise adds the value, marks the set
	 * dirty and returns false.
	 */
	public synchronized boolean isExist(K hashVal) throws CacheException {
		boolean returnVal;
		if (hashSet.contains(hashVal))
			returnVal = true;
		else {
			returnVal = false;
			hashSet.add(hashVal);
			dirtyFlag = true;
		}
		
		// Elapsed milliseconds are divided into whole minutes. With flushInterval 5, a dirty set
		// is written once at least five full minutes have passed, and with 0 every dirty call
		// writes. lastFlush moves only when a write happens.
		if (((System.currentTimeMillis() - lastFlush) / (1000  * 60)) >= flushInterval) {
			if (dirtyFlag) {
				FlushTree();
				lastFlush = System.currentTimeMillis();
			}
		}
			
		return(returnVal);
	}


	/**
	 * Writes the set even when nothing changed since the last flush.
	 */
	public void Shutdown() throws CacheException{
		FlushTree();

	}

	/**
	 * Overwrites the whole file each time. dirtyFlag is cleared in the finally block even when the
	 * write fails, and the inner CacheException is caught and wrapped again by the outer catch.
	 */
	public synchronized void FlushTree() throws CacheException {
		try {
			OutputStream file = new FileOutputStream(fileDirPath + File.separator + fileName);
			GZIPOutputStream gzip = new GZIPOutputStream(file);
			ObjectOutput output = new ObjectOutputStream(gzip);

			try {
				output.writeObject(hashSet);
			} catch (IOException e) {
				throw new CacheException("Failed to write data to persistency file " + fileDirPath + File.separator + fileName, e);
			}
			finally {
				dirtyFlag = false;
				output.close();
			}
		} catch (Exception e) {
			throw new CacheException("Failed to handle persistency file " + fileDirPath + File.separator + fileName, e);
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFlushInterval() {
		return flushInterval;
	}

	public void setFlushInterval(long flushInterval) {
		this.flushInterval = flushInterval;
	}

	public String getFileDirPath() {
		return fileDirPath;
	}

	public void setFileDirPath(String fileDirPath) {
		this.fileDirPath = fileDirPath;
	}
}
