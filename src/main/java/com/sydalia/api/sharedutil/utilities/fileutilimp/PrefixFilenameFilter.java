package com.sydalia.api.sharedutil.utilities.fileutilimp;

/**
 * Filters files by filename prefix. 
 *  
 */
public class PrefixFilenameFilter  extends PrefixSuffixFilenameFilter{
	
	/**
	 * 
	 * @param prefix The filename prefix to accept. It is matched against the lower-cased filename.
	 */
	public PrefixFilenameFilter(String prefix) {
		// The prefix must be lower case to match anything with letters in it.
		super(prefix, "");
	}

	
}
