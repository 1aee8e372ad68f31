package com.sydalia.api.sharedutil.utilities.fileutilimp;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters files by filename prefix & suffix.
 *  
 */
public class PrefixSuffixFilenameFilter implements FilenameFilter {

	/**
	 * This variable will hold the prefix value
	 */
	protected String m_prefix;

	/**
	 * This variable will hold the suffix value
	 */
	protected String m_suffix;

	/**
	 * This constructor is the place where the prefix and suffix values are
	 * given; they are matched against the lower-cased filename
	 * 
	 * @param prefix
	 *            The filename prefix to accept.
	 * @param suffix
	 *            The filename suffix to accept.
	 */
	public PrefixSuffixFilenameFilter(String prefix, String suffix) {
		m_prefix = prefix;
		m_suffix = suffix;
	}

	/***
	 * ->receive a file name and return true or false by comparing the given
	 * string with the filter value(or condition)
	 */
	@Override
	public boolean accept(File file, String name) {

		// Only the file name is lower-cased, so a prefix or suffix containing upper case letters
		// never matches. An empty prefix or suffix matches everything.
		String fileName = EnhancedString.lower(name);
		boolean result;

		result = fileName.startsWith(m_prefix);

		result = result && fileName.endsWith(m_suffix);

		return result;
	}
}
