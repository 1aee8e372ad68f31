/*
 * Orders manual-schema template files by the text before the first underscore in their names,
 * ranked by position in a fixed prefix list, so customizeScripts emits them in that sequence.
 */
package com.sydalia.shared.dbms.install;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class ManualSchemaScriptFileComparator implements Comparator<File> {
	
	/**
	 * A prefix's index in this list is its rank. Matching is exact, so ISDN ranks separately from
	 * IS.
	 */
	private static final ArrayList<String> sortedManualScriptsPrefixes = new ArrayList<String>();
    
	static {
		sortedManualScriptsPrefixes.add("DBA");
		
	    sortedManualScriptsPrefixes.add("IN1");
		
		sortedManualScriptsPrefixes.add("PW");
		sortedManualScriptsPrefixes.add("IN2");
		
		sortedManualScriptsPrefixes.add("IN3");
		sortedManualScriptsPrefixes.add("IN4");
		
		sortedManualScriptsPrefixes.add("FS");
		sortedManualScriptsPrefixes.add("PU");
		sortedManualScriptsPrefixes.add("OR");
		sortedManualScriptsPrefixes.add("SQ");
		sortedManualScriptsPrefixes.add("TP");
		sortedManualScriptsPrefixes.add("DN");
		sortedManualScriptsPrefixes.add("WW");
		sortedManualScriptsPrefixes.add("JE");
		sortedManualScriptsPrefixes.add("SP");
		sortedManualScriptsPrefixes.add("ST");
		sortedManualScriptsPrefixes.add("SY");
		sortedManualScriptsPrefixes.add("RS");
		sortedManualScriptsPrefixes.add("UD");
		
		sortedManualScriptsPrefixes.add("IS");
		
		sortedManualScriptsPrefixes.add("ISDN");
		sortedManualScriptsPrefixes.add("ISJE");
		sortedManualScriptsPrefixes.add("ISSP");
		sortedManualScriptsPrefixes.add("ISSQ");
		sortedManualScriptsPrefixes.add("ISWW");
		sortedManualScriptsPrefixes.add("ISOR");		
	}
	
	@Override
	public int compare(File o1, File o2) {
		String file1Prefix = o1.getName().substring(0, o1.getName().indexOf("_"));
		String file2Prefix = o2.getName().substring(0, o2.getName().indexOf("_"));
		
		if(sortedManualScriptsPrefixes.indexOf(file1Prefix) == sortedManualScriptsPrefixes.indexOf(file2Prefix)) {
			return 0;
		}
		
		if(sortedManualScriptsPrefixes.indexOf(file1Prefix) > sortedManualScriptsPrefixes.indexOf(file2Prefix)) {
			return 1;
		}
		
		return -1;
	}
}
