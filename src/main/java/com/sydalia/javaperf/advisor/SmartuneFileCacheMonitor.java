/*
 * Caps the size of a file cache directory by deleting the oldest files first. The constructor
 * finds the directory under the configured home property, creates it if it is absent, and takes
 * the size limit in megabytes from an AdvisorConfigurator. It then clears that configurator from
 * AdvisorCache, so later callers load a fresh one. purgeCache() sorts the files by last-modified
 * time and sums their sizes. It then deletes from the oldest file until the total is at or under
 * the byte limit. setMaxCacheSizeMB keeps the megabyte and byte values in step.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.cache.AbstractCacheMonitor;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class SmartuneFileCacheMonitor extends AbstractCacheMonitor
{
	private static final Trace trace = Trace.getInstance(SmartuneFileCacheMonitor.class);
	private int cacheSizeMB = 10;
	/**
	 * The default of 10 MB gives 10,485,760 bytes; the constructor replaces it with the configured
	 * size.
	 */
	private int cacheSizeBytes = cacheSizeMB * 1024 * 1024;
	private File cacheDir;

	public SmartuneFileCacheMonitor() throws Exception
	{
		super();
		setName("SmartuneFileCacheMonitor");
		// Falls back to the current directory when the home property is unset; the path ends in
		// cache/smartune.
		cacheDir =
			new File(BootstrapProperties.getInstance().getProperty("indepth.j2ee.home", ".") + File.separator + "cache" + File.separator
				+ "smartune");
		if (!cacheDir.exists())
		{
			// mkdir() creates only the last level, so the parent cache directory must already
			// exist.
			cacheDir.mkdir();
		}

		AdvisorConfigurator ac = AdvisorCache.getAdvisorConfigurator(null);
		setMaxCacheSizeMB(ac.getSmartuneCacheSize());
		trace.log(TraceLevel.DEBUG, "SmartuneFileCacheMonitor CREATED SIZEMB=" + getMaxCacheSizeMB());
		// remove the AdvisorConfigurator from the cache so that
		// the caller will use a fresh instance from the DB
		AdvisorCache.clearAdvisorConfigurator();
	}

	public void purgeCache()
	{
		// listFiles() returns null when the path is not a directory or cannot be read; that case
		// and an empty directory both return early.
		File[] fileList = cacheDir.listFiles();
		if (fileList == null || fileList.length < 1)
		{
			// do nothing
			return;
		}

		// sort the list based on lastmodified date - oldest first
		Arrays.sort(fileList, new Comparator()
		{
			// Compares with explicit -1/0/1 rather than subtracting, because the difference of two
			// long timestamps does not fit an int.
			public int compare(Object lo, Object ro)
			{
				File l = (File) lo;
				File r = (File) ro;
				long lmod = l.lastModified();
				long rmod = r.lastModified();
				if (lmod > rmod)
					return 1;
				if (lmod < rmod)
					return -1;
				return 0;
			}
		});
		// delete oldest files until we have reclaimed enough space to go under
		// the limit
		long totalLength = 0;
		// First pass: sum the sizes of all files to get the starting total.
		for (int i = 0; i < fileList.length; i++)
		{
			File f = fileList[i];
			totalLength += f.length();
			trace.log(TraceLevel.DEBUG, "SmartuneFileCacheMonitor FOUND item=" + i + " lastMod=" + new Date(f.lastModified()) + " size="
				+ f.length() + " fname=" + f.getName());
		}
		trace.log(TraceLevel.DEBUG, "SmartuneFileCacheMonitor TOTAL");
		trace.log(TraceLevel.DEBUG, "SmartuneFileCacheMonitor TOTAL num_items=" + fileList.length + " total_size=" + totalLength);
		trace.log(TraceLevel.DEBUG, "SmartuneFileCacheMonitor TOTAL");

		// Example with a 10 MB limit and files of 4, 5 and 6 MB, oldest first: the total is 15,
		// deleting 4 leaves 11, deleting 5 leaves 6, and the loop stops.
		for (int i = 0; i < fileList.length; i++)
		{
			if (totalLength <= cacheSizeBytes)
			{
				break; // we are done or we have deleted all files
			}

			File f = fileList[i];
			// The running total is lowered before the delete call, so the loop's stop test uses
			// the size expected after deletion.
			totalLength -= f.length();
			trace.log(TraceLevel.DEBUG,
				"SmartuneFileCacheMonitor DELETING item=" + i + " lastMod=" + new Date(f.lastModified()) + " size=" + f.length()
					+ " total=" + totalLength + " fname=" + f.getName());
			f.delete();
		}
	}

	public synchronized int setMaxCacheSizeMB(int sz)
	{
		cacheSizeMB = sz;
		// Int arithmetic, so only values below 2048 MB give a positive byte limit.
		cacheSizeBytes = sz * 1024 * 1024;
		return sz;
	}

	public int getMaxCacheSizeMB()
	{
		return cacheSizeMB;
	}

	public File getCacheDir()
	{
		return cacheDir;
	}
};
