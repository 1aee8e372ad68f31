/*
 * Pairs a sync file name with its FilePriority so that files can be sorted.
 */
package com.sydalia.shared.util.sync.core;

public class SyncFile implements Comparable<SyncFile>  {

	private String m_fileName;
	private FilePriority m_filePriority;
	
	public SyncFile(String fileName, FilePriority filePriority) {
		m_fileName = fileName;
		m_filePriority = filePriority;
	}

	public String getFileName() {
		return m_fileName;
	}

	public FilePriority getFilePriority() {
		return m_filePriority;
	}
	
	/**
	 * Like compareTo, this orders by priority alone, so two files with equal priority compare as 0
	 * whatever their names.
	 */
	public int compare(SyncFile obj1, SyncFile obj2) {
		return (obj1.getFilePriority().compareTo(obj2.getFilePriority()));
	}

	@Override
	public int compareTo(SyncFile obj1) {
		return (getFilePriority().compareTo(obj1.getFilePriority()));
	}

}
