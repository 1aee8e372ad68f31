/*
 * Accepts names whose lower-cased form ends with the given suffix.
 */
package com.sydalia.api.sharedutil.utilities.fileutilimp;

public class SuffixFilenameFilter extends PrefixSuffixFilenameFilter {

	public SuffixFilenameFilter(String suffix) {
		super("", suffix);
	}

}
