/*
 * A fixed set of five update modes. Each carries message resource ids for its in-progress,
 * complete, failed and not-started states and GUI or CLI failure summaries, plus a progress
 * percent range and two flags. DISK_SPACE covers 0 to 50 percent and PREPARE covers 50 to 100,
 * while INSTALL covers the full 0 to 100. The installers compare against these instances with
 * equals.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class UpdateClassMode extends Code
{
	public static final int ERROR_PREPARE_FAILED_GUI = 21342; 
	public static final int ERROR_INSTALL_FAILED_GUI = 21319;
	
	public static final int ERROR_PREPARE_FAILED_CLI = 21351; 
	public static final int ERROR_INSTALL_FAILED_CLI = 21352;
	
	/**
	 * RESTART_INSTALL and RESTART both set only-one-update to true and record no database start.
	 * RESTART has -1 for every resource id.
	 */
	public static final UpdateClassMode RESTART_INSTALL = new UpdateClassMode("RESTART_INSTALL", -1, -1, 21331, -1, ERROR_INSTALL_FAILED_GUI, ERROR_INSTALL_FAILED_CLI, 0, 1, false, true);
	public static final UpdateClassMode RESTART = new UpdateClassMode("RESTART", -1, -1, -1, -1, -1, -1, 0, 1, false, true);
	/**
	 * ServersDiskSpace.check acts only in this mode.
	 */
	public static final UpdateClassMode DISK_SPACE = new UpdateClassMode("DISK_SPACE", 21333, 21334, 21335, 21336, ERROR_PREPARE_FAILED_GUI, ERROR_PREPARE_FAILED_CLI, 0, 50, false, false);
	public static final UpdateClassMode PREPARE = new UpdateClassMode("PREPARE", 21329, 21330, 21331, 21332, ERROR_PREPARE_FAILED_GUI, ERROR_PREPARE_FAILED_CLI, 50, 100, true, false);
	/**
	 * The only mode in which ServerUpdatesInstaller records the completion of an install.
	 */
	public static final UpdateClassMode INSTALL = new UpdateClassMode("INSTALL", 21316, 21317, 21318, 21328, ERROR_INSTALL_FAILED_GUI, ERROR_INSTALL_FAILED_CLI, 0, 100, true, false);

	private int m_inProgressResource;
	private int m_completeResource;
	private int m_failedResource;
	private int m_failedSummaryResourceGui;
	private int m_failedSummaryResourceCli;
	private int m_notStartedResource;
	private int m_progressStartupPercent;
	private int m_progressCompletePercent;
	private boolean m_isDbUpdateStart;
	private boolean m_isOnlyOneUpdate;

	/**
	 * The argument order differs from the field order. The not-started resource is the fourth
	 * argument, and the summary arguments fill the GUI and CLI failure fields.
	 */
	public UpdateClassMode(String code, 
			int inProgressResource, 
			int completeResource, 
			int failedResource,
			int notStartedResource,
			int summaryResourceGui,
			int summaryResourceCli,
			int progressStartupPercent,
			int progressCompletePercent,
			boolean isDbUpdateStart,
			boolean isOnlyOneUpdate)
	{
		super(code);
		
		m_inProgressResource = inProgressResource;
		m_completeResource = completeResource;
		m_failedResource = failedResource;
		m_failedSummaryResourceGui = summaryResourceGui;
		m_failedSummaryResourceCli = summaryResourceCli;
		m_notStartedResource = notStartedResource;
		m_progressStartupPercent = progressStartupPercent;
		m_progressCompletePercent = progressCompletePercent;
		m_isDbUpdateStart = isDbUpdateStart;
		m_isOnlyOneUpdate = isOnlyOneUpdate;
	}

	public boolean isOnlyOneUpdate()
	{
		return m_isOnlyOneUpdate;
	}

	public int getInProgressResource()
	{
		return m_inProgressResource;
	}
	public int getCompleteResource()
	{
		return m_completeResource;
	}
	public int getFailedResource()
	{
		return m_failedResource;
	}
	public int getNotStartedResource()
	{
		return m_notStartedResource;
	}
	public int getProgressStartupPercent()
	{
		return m_progressStartupPercent;
	}
	public int getProgressCompletePercent()
	{
		return m_progressCompletePercent;
	}
	
	/**
	 * For example, PREPARE gives 21342 in GUI mode and 21351 otherwise.
	 */
	public int getFailedSummaryResource(GuiApi guiApi)
	{
		if (GuiApi.isGuiMode(guiApi))
			return m_failedSummaryResourceGui;
		
		return m_failedSummaryResourceCli;
	}
	public boolean isDbUpdateStart()
	{
		return m_isDbUpdateStart;
	}
}
