package com.sydalia.api.dataloader.inputmanagement;

import java.io.File;

/**
 * This is a simple class that contains information about the output file
 * Both the location of the file and the limits are kept here.
 */
public class OutputLimitParameters{
	private File	m_directory;
	private long	m_outputMaxFiles;
	private long  	m_outputDirMaxSize;
	
	public OutputLimitParameters(File directory, long outputMaxFiles){
		m_directory			= directory;
		m_outputMaxFiles	= outputMaxFiles;
		// Zero is the directory size limit when only a file count is given.
		m_outputDirMaxSize	= 0;
	}
	
	public OutputLimitParameters(File directory, long outputMaxFiles, long outputDirMaxSize){
		m_directory			= directory;
		m_outputMaxFiles	= outputMaxFiles;
		m_outputDirMaxSize	= outputDirMaxSize;
	}

	public File getDirectory() {
		return m_directory;
	}

	public long getOutputMaxFiles() {
		return m_outputMaxFiles;
	}

	public long getOutputDirMaxSize() {
		return m_outputDirMaxSize;
	}
	

}
