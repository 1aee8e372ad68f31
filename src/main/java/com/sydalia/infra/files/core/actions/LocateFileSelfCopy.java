/*
 * Finds a file on the installation media and checks the media version, recording the folder where
 * the file was found. If the file is not found, it throws an error whose number depends on whether
 * the path looks user-supplied. The path, source and installer folders from DistributionSource are
 * attached to that error.
 */
package com.sydalia.infra.files.core.actions;

import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;

import java.io.File;

public class LocateFileSelfCopy extends GuiInteractiveWrapperStandardLog
{
	private String m_cdPath;
	
	private String m_fileName;
	
	private String m_sourceFolder;
	
	private String m_cdVersion;

	public LocateFileSelfCopy(GuiApi guiApi, String cdPath, String fileName, String cdVersion) throws PssInternalException
	{
		super(guiApi, SetupLogger.getLogger());
		
		setIncludeIgnore(false);
		// Skip follows the registry's general ignore setting. Ignore is always off.
		setIncludeSkip(SetupRegistrySettings.getInstance().getSettingGeneralIgnore());

		m_cdPath = cdPath;
		m_fileName = fileName;

		m_cdVersion = cdVersion;
	}

	protected void doUnsafeProcess() throws PssInternalException
	{
		// A null path skips the search and goes straight to the error.
		if (m_cdPath != null && locateFolderInCd())
		{
			verifySourceFolderVersion();
		}
		else
		{
			InfraException e = new InfraException(null, "cannot find file in CD");
			
			// 17601 is used for a real path. 17596 is used when there is no path or it still holds
			// the placeholder text.
			if (m_cdPath != null && !m_cdPath.equals("--- this field should be updated by the user ---"))
			{
				e.setErrorNumber(17601);
			}
			else
			{
				e.setErrorNumber(17596);
			}
			
			e.setParameter("file", m_fileName);

			// With no path given, the distribution root is reported in its place.
			if (m_cdPath == null)
			{
				e.setParameter("path", DistributionSource.getInstance().getFolderRoot());
			}
			else
			{
				e.setParameter("path", m_cdPath);
			}
			
			e.setParameter("source", DistributionSource.getInstance().getFolderRoot());

			e.setParameter("installer", DistributionSource.getInstance().getFolderInstaller());

			throw e;
		}
	}
	
	public static String getDefaultVersionFile()
	{
		return "ver9.6.3.txt";
	}

	/**
	 * Looks for a marker file in the folder where the file was found. For example, version "9.6.3"
	 * gives "ver9.6.3.txt", and a null version uses the default name.
	 */
	private void verifySourceFolderVersion() throws PssInternalException
	{
		String versionFile;
		
		if (m_cdVersion == null)
		{
			versionFile = getDefaultVersionFile();
		}
		else
		{
			versionFile = "ver" + m_cdVersion + ".txt";
		}

		if (!new File(m_sourceFolder + "/" + versionFile).exists())
		{
			InfraException e = new InfraException(null, "wrong CD version");
			e.setErrorNumber(17588);
			e.setParameter("path", m_cdPath);
			e.setParameter("version", m_cdVersion);
			throw e;
		}
	}

	private boolean locateFolderInCd() throws PssInternalException
	{
		// Candidates are tried in this order: the path itself, then its "distribution" folder,
		// then "I3/distribution". The first match wins, and m_sourceFolder keeps that candidate.
		m_sourceFolder = m_cdPath;

		String path = m_sourceFolder + File.separator + m_fileName;
		SetupLogger.getLogger().finest("checking path " + path);
		if (new File(path).exists())
		{
			return true;
		}

		m_sourceFolder = m_cdPath + File.separator + "distribution";

		path = m_sourceFolder + File.separator + m_fileName;
		SetupLogger.getLogger().finest("checking path " + path);
		if (new File(path).exists())
		{
			return true;
		}

		// If nothing matches, m_sourceFolder is left at this last candidate.
		m_sourceFolder = m_cdPath + File.separator + "I3" + File.separator + "distribution";

		path = m_sourceFolder + File.separator + m_fileName;
		SetupLogger.getLogger().finest("checking path " + path);
		if (new File(path).exists())
		{
			return true;
		}

		return false;
	}

	protected void handleSkipIgnore(PssInternalException e)
	{
		SetupLogger.trace("skipping locating of file (" + m_fileName + ")");
	}

	/**
	 * Valid only after a successful run. Otherwise it holds the last candidate tried, or null.
	 */
	public String getSourceFolder()
	{
		return m_sourceFolder;
	}
}
