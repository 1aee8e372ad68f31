/*
 * Accepts a file name only when its last three characters equal the given string, so "a.000"
 * passes for "000"; names shorter than three characters never pass.
 */
package com.sydalia.sybase.harvester;

import java.io.File;
import java.io.FilenameFilter;

public class HarvesterFilter implements FilenameFilter {	
	
		private final String filePref;

		public HarvesterFilter(String filePref) {
			this.filePref = filePref;
		}
		@Override
		public boolean accept(File dir, String name) {
			boolean out = false;
			if (name.length() >= 3 && name.substring(name.length()-3, name.length()).equals(filePref)){
				out = true;
			}
			return out;
				
		}	
}
