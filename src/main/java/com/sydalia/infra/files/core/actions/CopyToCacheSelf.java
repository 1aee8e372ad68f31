/*
 * First copies a file and its ".rsa" companion from a source folder into the relative
 * "distribution" folder. It then runs the parent cache extraction on the file.
 */
package com.sydalia.infra.files.core.actions;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.requests.progress.GuiApi;

import java.io.File;

public class CopyToCacheSelf extends CopyToCache
{
	/**
	 * Static, so all instances share it: only one copy-and-extract sequence runs at a time within
	 * this JVM.
	 */
	private static volatile Object m_lock = new Object();

	private String m_sourceFolder;
	
	/**
	 * Kept here as well because the parent's field of the same name is private.
	 */
	private String m_fileName;
	
	public CopyToCacheSelf(GuiApi guiApi, String sourceFolder, String fileName, String toFolder) throws PssInternalException
	{
		super(guiApi, fileName, toFolder);

		m_sourceFolder = sourceFolder;
		m_fileName = fileName;
	}

	protected void doUnsafeProcess() throws PssInternalException
	{
		// The order matters: both copies must land in "distribution" before the parent extraction
		// runs.
		synchronized (m_lock)
		{
			copyToDistributionFolder("");
			copyToDistributionFolder(".rsa");
			
			super.doUnsafeProcess();
		}
	}

	private void copyToDistributionFolder(String extension) throws PssInternalException
	{
		String from = m_sourceFolder + File.separator + m_fileName + extension;
		String to = "distribution" + File.separator + m_fileName + extension;
		
		// Three attempts in total, with no pause between them. Failures take retries to 2, then 1,
		// then 0, and the third failure throws error 17602.
		int retries = 3;
		
		while (true)
		{
			try
			{
				SetupLogger.getLogger().fine("start to copy file (" + from + ") to (" + to + ")");
				
				new LocalFilesUtility().copyFile(from, to);
				SetupLogger.getLogger().fine("finish to copy file  (" + from + ") to (" + to + ")");
	
				break;
			}
			catch (InfraException e)
			{
				--retries;
				
				// Retry until the attempts are used up.
				if (retries == 0)
				{
					InfraException setupException = new InfraException(e, "failed copying file (" + m_fileName + ")from installation path (" + m_sourceFolder + ")");
					setupException.setErrorNumber(17602);
					setupException.setParameter("from", from);
					setupException.setParameter("to", to);
					setupException.setParameter("internal", e.getMessage());
					throw setupException;
				}
			}
		}
	}
}
