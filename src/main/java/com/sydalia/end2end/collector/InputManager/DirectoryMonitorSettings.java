/*
 * Holds the configuration of one monitored input directory. The constructor normalizes every path
 * with File.getPath and turns the file name format into a regular expression. Each settings object
 * creates its own DirectoryMonitorCounters. The charset name is not a constructor argument and is
 * set afterwards through setCharsetName. hashCode uses only the directory, and equals goes on to
 * compare most of the other configuration fields.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.collector.records.AbstractRecordFactory;

import java.io.File;

public class DirectoryMonitorSettings {
	int recordType;
	AbstractRecordFactory recordFactory;
	String directory;
	long sleepTime;
	String fileNameFormat;
	String signatureFileExtension;
	String errorFileExtension;
	String oldFileExtension;
	String recordSeparator;
	String errorFilePath;
	boolean deleteFiles;
	int maxErrorFiles;
	String countersLogName;
	String charsetName;
	/**
	 * Created fresh in the constructor, so counts are kept per settings instance; package access
	 * lets the monitor increment them directly.
	 */
	DirectoryMonitorCounters counters; 	
	
	public DirectoryMonitorSettings(int recordType, AbstractRecordFactory recordFactory, String directory, long sleepTime, String fileNameFormat, String signatureFileExtension, String errorFileExtension, String oldFileExtension, String recordSeparator, String errorFilePath, boolean deleteFiles, int maxErrorFiles, String countersLogName) {
		super();
		this.recordType = recordType;
		this.recordFactory = recordFactory;
		// File.getPath normalizes the separators and drops a trailing one, so "in/dir/" is stored
		// as "in/dir" and compares equal to "in/dir" in equals.
		this.directory = new File(directory).getPath();
		this.sleepTime = sleepTime;				
		// Stored in regex form: a format that had parenthesized parts no longer contains them, and
		// getFileNameFormat returns the rewritten text.
		this.fileNameFormat = makeRegex(fileNameFormat);
		this.signatureFileExtension = signatureFileExtension;
		this.errorFileExtension = errorFileExtension;
		this.oldFileExtension = oldFileExtension;
		this.recordSeparator = recordSeparator;
		this.deleteFiles = deleteFiles;
		this.maxErrorFiles = maxErrorFiles; 
		this.errorFilePath = new File(errorFilePath).getPath();
		counters = new DirectoryMonitorCounters();
		this.countersLogName = new File(countersLogName).getPath();
	}

	/**
	 * Replaces each parenthesized group with ".*". The lazy match keeps groups separate, so
	 * "CDR_(date)_(seq).txt" becomes "CDR_.*_.*.txt" instead of one wildcard from the first "(" to
	 * the last ")". The dot before "txt" is left as it is and still matches any character.
	 */
	private String makeRegex(String fileNameFormat) {
		return fileNameFormat.replaceAll("\\(.*?\\)", ".*");
	}

	public int getRecordType() {
		return recordType;
	}

	public AbstractRecordFactory getRecordFactory() {
		return recordFactory;
	}

	public String getDirectory() {
		return directory;
	}

	public long getSleepTime() {
		return sleepTime;
	}

	public String getFileNameFormat() {
		return fileNameFormat;
	}

	public String getErrorFilePath() {
		return errorFilePath;
	}

	public String getSignatureFileExtension() {
		return signatureFileExtension;
	}

	public String getErrorFileExtension() {
		return errorFileExtension;
	}
	
	public String getOldFileExtension() {
		return oldFileExtension;
	}

	public String getRecordSeparator() {
		return recordSeparator;
	}		
	
	public boolean isDeleteFiles() {
		return deleteFiles;
	}
	
	public int getMaxErrorFiles() {
		return maxErrorFiles;
	}

	@Override
	public int hashCode()
	{
		// Based only on the directory; objects that equals accepts always share a directory, so
		// they also share a hash code.
		return directory.hashCode();
	}
	
	@Override
	public boolean equals(Object other)
	{
		DirectoryMonitorSettings dirSettings = (DirectoryMonitorSettings) other;		
		if (recordType != dirSettings.recordType)
			return false;		
		if (!directory.equals(dirSettings.directory))
			return false;
		if (sleepTime != dirSettings.sleepTime)
			return false;
		if (!fileNameFormat.equals(dirSettings.fileNameFormat))
			return false;			
		if (!signatureFileExtension.equals(dirSettings.signatureFileExtension))
			return false;
		if (!errorFileExtension.equals(dirSettings.errorFileExtension))
			return false;
		if (!oldFileExtension.equals(dirSettings.oldFileExtension))
			return false;					
		// Two non-null separators are compared by text; if either is null, the else branch passes
		// only when both are null.
		if (recordSeparator != null && dirSettings.recordSeparator != null )        
		{
			if(!recordSeparator.equals(dirSettings.recordSeparator))	            	
				return false;
		} else if (recordSeparator != dirSettings.recordSeparator)
			return false;
		if (deleteFiles != dirSettings.deleteFiles)
			return false;
		if (maxErrorFiles != dirSettings.maxErrorFiles)
			return false;
		if (!errorFilePath.equals(dirSettings.errorFilePath))
			return false;
		return true;
	}
	
	public String getLogName() 
	{
		return countersLogName;
	}

	public String getCharsetName() {
		return this.charsetName;
	}
	
	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

}
