/*
 * Checks whether a folder has at least the required amount of free space and fails the step when
 * it does not. The free amount in megabytes comes from one of three sources, chosen in
 * doUnsafeProcess: a request to the GUI, a new FilesHandler built from the server name and port,
 * or an existing ServerConnection. On a shortage it throws an InfraException that carries the
 * server, folder, free and required figures. The base wrapper then runs handleSkipIgnore when the
 * user skips the check.
 */
package com.sydalia.infra.files.core.actions;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.transport.ServerConnection;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestFreeSpace;

import java.io.File;

public class CheckFreeSpace extends GuiInteractiveWrapperStandardLog
{
	/**
	 * Error number set on the exception that reports a shortage.
	 */
	public static final int RESOURCE = 17603;
	
	private GuiApi m_guiApi;
	
	private String m_serverFullName;
	
	private int m_port;
	
	private String m_folder;
	
	/**
	 * The size asked for, treated as bytes: doUnsafeProcess divides it by 1024 twice to get
	 * m_requiredMega.
	 */
	private long m_required;
	private long m_requiredMega;
	
	private long m_freeMega;

	/**
	 * True only for the constructor without a port. In that mode the free space comes from the GUI
	 * instead of from the server.
	 */
	private boolean m_useGuiApi;
	
	private ServerConnection m_connection;
	
	/**
	 * Shared by every constructor. Ignore is switched off for all modes. Abort/terminate and error
	 * handling are switched off only in GUI mode.
	 */
	private void init(GuiApi guiApi, String serverFullName, int port, ServerConnection connection, String folder, long required, boolean useGuiApi)
	{
		m_guiApi = guiApi;
		m_serverFullName = serverFullName;
		m_port = port;
		m_folder = folder;
		m_required = required;
		m_connection = connection;
		m_useGuiApi = useGuiApi;
		
		setIncludeIgnore(false);
		
		if (m_useGuiApi)
		{
			setAbortTerminate(false);
			setHandleErrors(false);
		}
	}
	
	public CheckFreeSpace(GuiApi guiApi, String serverFullName, int port, String folder, long required)
	{
		super(guiApi, SetupLogger.getLogger());
		
		init(guiApi, serverFullName, port, null, folder, required, false);
	}
	
	public CheckFreeSpace(GuiApi guiApi, String serverFullName, int port, ServerConnection connection, String folder, long required) throws PssInternalException
	{
		super(guiApi, SetupLogger.getLogger());
		
		init(guiApi, serverFullName, port, connection, folder, required, false);
	}
	
	/**
	 * Checks the process's current folder, given as ".", on the server and port read from
	 * SiteConfigParms. That "." is later swapped for the database installation folder in the error
	 * parameters.
	 */
	public CheckFreeSpace(GuiApi guiApi, long required) throws PssInternalException
	{
		super(guiApi, SetupLogger.getLogger());
		
		File currentFolder = new File(".");
		String folder = currentFolder.getPath();
		SiteConfigParms parms = new SiteConfigParms();
		
		init(guiApi, parms.getI3FPServerAddress(), parms.getI3FPServerPort(), null, folder, required, false);
	}
	
	/**
	 * GUI mode: the port is set to 0 and no connection is used, so the free space is read through
	 * m_guiApi only.
	 */
	public CheckFreeSpace(GuiApi guiApi, String fullName, String installationFolder, long requiredSpace)
	{
		super(guiApi, SetupLogger.getLogger());
		
		init(guiApi, fullName, 0, null, installationFolder, requiredSpace, true);
	}

	protected void doUnsafeProcess() throws PssInternalException
	{
		if (m_useGuiApi)
		{
			NotifyRequestFreeSpace notify = new NotifyRequestFreeSpace();
			m_freeMega = m_guiApi.signalUserAction(notify, null).getFreeSpace().getSpaceMb();
		}
		else if (m_connection == null)
		{
			// FilesHandler reports kilobytes, so dividing by 1024 gives megabytes. For example,
			// 2,097,152 KB becomes 2048 MB.
			m_freeMega = new FilesHandler(m_serverFullName, m_port).freeSpaceKilobytes(m_folder) / 1024;
		}
		else
		{
			m_freeMega = m_connection.getFreeSpaceMb(m_folder);
		}
		
		// Integer division truncates. For example, 1,572,864,000 bytes gives 1500 MB, while
		// 1,500,000 bytes gives 1 MB, not 1.43.
		m_requiredMega = m_required / 1024 / 1024;
		
		SetupLogger.getLogger().fine("checking free space on server (" + m_serverFullName + ") folder (" + m_folder + ") free (" + m_freeMega + "M) required (" + m_requiredMega + "M)");
		
		if (m_freeMega < m_requiredMega)
		{
			InfraException setupException = new InfraException(null, "required free space is " + m_requiredMega + " mega. free space is " + m_freeMega + " mega");
			setupException.setErrorNumber(RESOURCE);
			setupException.setParameter("server", m_serverFullName);
			setupException.setParameter("free", Long.toString(m_freeMega));
			setupException.setParameter("required", Long.toString(m_requiredMega));

			String folder = m_folder;
			
			// A "." folder means nothing to the user, so the installation folder of the matching
			// DbServer is shown instead. If no server is found, "." is kept.
			if (m_folder.equals("."))
			{
				DbServer dbServer = DbServer.loadByFullNameAndPort(m_serverFullName, m_port, false, false);
				
				if (dbServer != null)
				{
					folder = dbServer.getInstallationFolder();
				}
			}
			
			setupException.setParameter("folder", folder);
			
			setupException.setLogData("1002202",
					new Object[]{m_serverFullName, Long.toString(m_requiredMega), Long.toString(m_freeMega)});
			
			throw setupException;
		}
	}

	protected void handleSkipIgnore(PssInternalException e)
	{
		SetupLogger.trace("free space requirement ignored. server(" + m_serverFullName + ") free(" + m_freeMega + ") required(" + m_requiredMega + ").");
	}
}
