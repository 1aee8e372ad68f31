package com.sydalia.api.sharedutil.utilities.fileutilimp;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters old files from none-old files based on the last-modified time. You
 * can place separate period, by the method setBecomeOldValue, or just use the
 * default value.
 *  
 */
public class OldFileFilter implements FileFilter {

	/**
	 * The period define when a file become old
	 */
	protected long m_beforeCurrentTime;

	/**
	 * Create object providing default file become old value is Long.MAX_VALUE
	 */
	public OldFileFilter() {
		// With Long.MAX_VALUE, now minus the period is far negative, so no file is accepted.
		this(Long.MAX_VALUE);
	}

	/**
	 * 
	 * @param beforeCurrentTime
	 *            The period when files become old
	 */
	public OldFileFilter(long beforeCurrentTime) {
		m_beforeCurrentTime = beforeCurrentTime;
	}

	/**
	 * Accept files that were last modified before the given period
	 */
	@Override
	public boolean accept(File file) {
		// A file that does not exist has lastModified 0 and is accepted once the period is shorter
		// than the current time.
		if (file.lastModified() < System.currentTimeMillis()
				- m_beforeCurrentTime) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param beforeCurrentTime
	 *            The period that define when files become old
	 */
	public void setBecomeOldValue(long beforeCurrentTime) {
		// Changes later results of accept on this same instance.
		m_beforeCurrentTime = beforeCurrentTime;
	}

}
