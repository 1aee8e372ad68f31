/*
 * Holds the settings shared by every UpdateInstaller.invoke call of one apply run: the mode, the
 * GUI handle, the class temp folder, the disk-space collector, the CD data and the language. The
 * constructor also creates a progress tracker saved into the GUI session and a recovery
 * action-item list for the given update ids. Only getters follow, so nothing changes after
 * construction.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;

public class UpdatesApplyParameters
{
	private UpdateClassMode m_mode;
	private GuiApi m_guiApi;
	/**
	 * Passed to loadClass; the attached installer copies each update's jar under a subfolder named
	 * after the update id and clears its class cache when this folder changes.
	 */
	private String m_tempFolderForClasses;
	private String m_cdVersion;
	private ServersDiskSpace m_diskSpace;
	private UiLanguage m_language;
	private String m_cdPath;
	/**
	 * Receives each server's action items from UpdateInstaller in INSTALL mode.
	 */
	private RecoverActionItems m_items;


	private ProgressServersInstallations	m_progress;

	public UpdatesApplyParameters(UpdateClassMode mode, GuiApi guiApi, String tempFolderForClasses, ServersDiskSpace diskSpace, String cdVersion, UiLanguage language, String cdPath, UpdatesIds updatesIds) throws PssInternalException
	{
		super();
		m_mode = mode;
		m_guiApi = guiApi;
		m_tempFolderForClasses = tempFolderForClasses;
		m_diskSpace = diskSpace;
		m_cdVersion = cdVersion;
		m_language = language;
		m_cdPath = cdPath;

		// Construction itself writes the tracker into the session of guiApi.
		m_progress = new ProgressServersInstallations();
		m_progress.saveToSession( guiApi );
		
		m_items = new RecoverActionItems(updatesIds);
	}

	public ProgressServersInstallations getProgress()
	{
		return m_progress;
	}

	public UpdateClassMode getMode()
	{
		return m_mode;
	}

	public GuiApi getGuiApi()
	{
		return m_guiApi;
	}

	public String getTempFolder()
	{
		return m_tempFolderForClasses;
	}

	public ServersDiskSpace getDiskSpace()
	{
		return m_diskSpace;
	}

	public String getCdVersion()
	{
		return m_cdVersion;
	}

	public String getCdPath()
	{
		return m_cdPath;
	}

	public UiLanguage getLanguage()
	{
		return m_language;
	}


	public RecoverActionItems getRecoverActionItems()
	{
		return m_items;
	}

}
