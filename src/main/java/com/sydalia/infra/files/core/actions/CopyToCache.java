/*
 * Extracts one file into a local cache folder through FilesHandler. An extraction error is
 * tolerated when the target file already exists, because another installation may have put it
 * there first. Skip is allowed only when the registry's general ignore setting permits it.
 */
package com.sydalia.infra.files.core.actions;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;

import java.io.File;

public class CopyToCache extends GuiInteractiveWrapperStandardLog
{
	private String m_fileName;
	
	private String m_toFolder;

	public CopyToCache(GuiApi guiApi, String fileName, String toFolder) throws PssInternalException
	{
		super(guiApi, SetupLogger.getLogger());
		
		setIncludeIgnore(false);
		// Skip is offered only when the registry setting allows it, and ignore is always off.
		setIncludeSkip(SetupRegistrySettings.getInstance().getSettingGeneralIgnore());

		m_fileName = fileName;
		m_toFolder = toFolder;
	}

	protected void doUnsafeProcess() throws PssInternalException
	{
		runSafeMove();
	}

	protected void handleSkipIgnore(PssInternalException e)
	{
		SetupLogger.trace("skipping cache copy of file (" + m_fileName + ")");
	}

	private void runSafeMove() throws PssInternalException
	{
		SetupLogger.getLogger().fine("starting safe move file (" + m_fileName + ") to (" + m_toFolder + ")");
		
		// Create the target folder.
		File toFolderFile = new File(m_toFolder);
		// Creates any missing parent folders. If the folder already exists, nothing happens.
		toFolderFile.mkdirs();
		
		try
		{
			new FilesHandler().extractFile(m_fileName, false, m_toFolder, FileExtractEventType.INSTALL);
		}
		catch (PssInternalException e)
		{
			String stack = e.getMessageStackTrace();
			
			// Only these two error texts are forgiven, and only when the target file is present.
			// Any other failure is rethrown unchanged.
			if (stack.contains("error 2:") || stack.contains("error 17:"))
			{
				String fullPath = m_toFolder + "/" + m_fileName;
				File file = new File(fullPath);
				
				// If the file is absent the extraction really failed, so the original exception
				// propagates.
				if (!file.exists())
				{
					SetupLogger.trace("file " + fullPath + " does not exists - error is provided");
					throw e;
				}
				else
				{
					SetupLogger.getLogger().fine("file might have been moved by another installation, ignoring error: " + fullPath, e);
				}
			}
			else
			{
				throw e;
			}
		}

		SetupLogger.getLogger().fine("finished safe move file (" + m_fileName + ") to (" + m_toFolder + ")");
	}
}
