/*
 * Transfers one local file to a server through FilesHandler.transferFileAlways, under the file's
 * bare name. The GUI progress message is updated first. Any failure is wrapped into a single
 * InfraException that carries the server and file parameters. Skip depends on the registry's
 * general ignore setting.
 */
package com.sydalia.infra.files.core.actions;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.ui.UiMessage;

public class CopyToServer extends GuiInteractiveWrapperStandardLog
{
	private String m_filePath;
	
	private String m_serverFullName;
	
	private int m_port;

	public CopyToServer(GuiApi guiApi, String filePath, String serverFullName, int port) throws PssInternalException
	{
		super(guiApi, SetupLogger.getLogger());
		
		setIncludeIgnore(false);
		// Ignore is always off. Skip follows the registry's general ignore setting.
		setIncludeSkip(SetupRegistrySettings.getInstance().getSettingGeneralIgnore());

		m_filePath = filePath;
		m_serverFullName = serverFullName;
		m_port = port;
	}

	protected void doUnsafeProcess() throws PssInternalException
	{
		// Only the name without its folder is used as the target name on the server.
		String fileName = new EnhancedFile(m_filePath).getFileWithoutFolder();

		try
		{
			SetupLogger.getLogger().fine("starting transfer of file (" + m_filePath + ") to server (" + m_serverFullName + ")");

			UiMessage uiMessage = new UiMessage(17609);
			uiMessage.setParameter("server-name", m_serverFullName);
			uiMessage.setParameter("file-name", fileName);
			// The progress text names the server and file before the transfer starts, so the user
			// sees what a slow transfer is waiting on.
			GuiApiProgress.updateProgressMessage(getGuiApi(), uiMessage);

			FilesHandler handler = new FilesHandler(m_serverFullName, m_port);
			handler.transferFileAlways(m_filePath, fileName);
			
			SetupLogger.getLogger().fine("finished transfer of file (" + m_filePath + ") to server (" + m_serverFullName + ")");
		}
		catch (Exception e)
		{
			// Every exception, including PssInternalException, is wrapped with error number 17605.
			// The original is kept as the cause.
			InfraException setupException = new InfraException(e, "copy of file(" + m_filePath + ") to server(" + m_serverFullName + ") failed");
			setupException.setErrorNumber(17605);
			setupException.setParameter("server", m_serverFullName);
			setupException.setParameter("file", m_filePath);
			setupException.setLogData("1002205", new Object[] { m_filePath, m_serverFullName });
			
			throw setupException;
		}
	}

	protected void handleSkipIgnore(PssInternalException e)
	{
		SetupLogger.trace("skipped copy of file(" + m_filePath + ") to server(" + m_serverFullName + ")");
	}
}
