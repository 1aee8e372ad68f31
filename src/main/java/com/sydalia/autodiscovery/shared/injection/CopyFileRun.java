/*
 * Runs one multi-file injection as a Runnable: run hands the stored files, target directory and
 * ASCII flag to the injector and keeps any exception for getExceptionThrown, unless
 * setTimeoutOccured(true) was called first.
 */
package com.sydalia.autodiscovery.shared.injection;

/**
 * A runnable task for an injector.
 *
 */
public class CopyFileRun implements Runnable 
{

	private Exception m_lastExceptionThrown;
	private AbstractFileInjector m_fileInjector;
	private boolean m_isAscii;
	private String [] m_sourceFiles;
	private String m_targetDir;
	private boolean m_timeoutOccured;
	
	public CopyFileRun(FileInjector injector,String [] sourceFiles,String targetDir, boolean isAscii)
	{	
		m_timeoutOccured = false;
		// Throws ClassCastException unless the injector extends AbstractFileInjector.
		m_fileInjector = (AbstractFileInjector)injector;
		m_sourceFiles = sourceFiles;
		m_targetDir = targetDir;
		m_isAscii = isAscii;
	}

	public void run()
	{
		try
		{
			m_fileInjector.injectFiles(m_sourceFiles,m_targetDir,m_isAscii);
		}
		catch (Exception e)
		{
			if( ! m_timeoutOccured )
			{
				m_lastExceptionThrown = e;
			}
			
		}

	}

	public Exception getExceptionThrown()
	{
		return m_lastExceptionThrown;
	}
	
	public void setTimeoutOccured(boolean timeoutOccured)
	{
		m_timeoutOccured = timeoutOccured;
	}
}
