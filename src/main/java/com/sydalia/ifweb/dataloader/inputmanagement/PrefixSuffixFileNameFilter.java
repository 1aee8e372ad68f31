package com.sydalia.ifweb.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Description of the PrefixSuffix Filter Implementation class.
 */

public class PrefixSuffixFileNameFilter implements FilenameFilter, Configurable {
		  
	/**
	 * ending of the triggring file.
	 */
	private String ender;
	
	/**
	 * Prefix of the triggering file.
	 */
	private String prefix;
	
	public PrefixSuffixFileNameFilter(){
	}
	
	/** CTOR
	 * @param ender String is a suffix of the staging file name
	 */
	public PrefixSuffixFileNameFilter(String ender, String prefix){
		this.ender = ender;
		this.prefix = prefix;
	}
	
	public void init(Conf conf) {
		ender = conf.getConf("files").getString("signature-file-ext");
		// Only the prefix is lowercased, so it matches the lowercased name in accept; the suffix
		// is compared as configured, so an uppercase extension in the configuration never matches.
		prefix = conf.getConf("files").getString("file-name-prefix").toLowerCase();
	}
	/**
	 * @see java.io.FilenameFilter#accept(File, String)
	 */
	public boolean accept(File dir, String name){
		// Matching ignores the case of the file name; init must run first or a null ender or
		// prefix throws here.
		String lowerName = name.toLowerCase();
		if (lowerName.endsWith(ender) && lowerName.startsWith(prefix))
			return true;
		else 
			return false;
	}
}
