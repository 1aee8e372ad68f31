package com.sydalia.infra.update.core.install;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.ui.UiByteSize;

import java.util.HashMap;

/**
 * checks if there is enough disk space on the servers
 */
public class ServersDiskSpace
{
	public static final int ERROR_SPACE = 21326;

	/**
	 * Bytes required per server, summed over all reports; only read in DISK_SPACE mode.
	 */
	private HashMap<DbServer, Long> m_requirements = new HashMap<DbServer, Long>();

	/**
	 * check if the server has enough disk space
	 * 
	 * @param parameters provide the mode through parameters.getMode()
	 * @param server check the space on this server
	 * @throws PssInternalException
	 */
	public synchronized void check(UpdatesApplyParameters parameters, DbServer server) throws PssInternalException
	{
		if (!parameters.getMode().equals(UpdateClassMode.DISK_SPACE))
			return;

		Long required = m_requirements.get(server);
		// A server with no reported requirement, or a total of zero, is never checked.
		if ((required == null) || (required == 0))
			return;

		// Free space is measured on the server's current directory.
		long free = new FilesHandler(server).freeSpaceBytes(".");
		if (free >= required)
			return; // DO NOT REMOVE - this is the normal flow

		InfraException ex = new InfraException(ERROR_SPACE, "disk space problem");
		ex.setParameter("server", server.getName());
		ex.setParameter("free", UiByteSize.getText(free));
		ex.setParameter("required", UiByteSize.getText(required));
		throw ex;
	}

	/**
	 * called by update classes getDiskSpaceRequirements()
	 * 
	 * @param server
	 * @param size
	 * @throws PssInternalException 
	 */
	public synchronized void reportRequired(DbServer server, long size) throws PssInternalException
	{
		Long current = m_requirements.get(server);
		if (current == null)
			current = 0L;

		long newRequirement = current + size;
		m_requirements.put(server, newRequirement);
	}
}
