package com.sydalia.infra.agents.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.OsProcessByAd;
import com.sydalia.shared.util.os.OsProcessesByAd;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.LinkedList;
import java.util.Map;

/**
 * Finds the stuck processes of a server: processes running from the server's installation folder,
 * other than the infrastructure processes, whose parent is no longer a process of the
 * installation. Such a process was left behind when the agent that started it went down.
 */
public class StuckProcesses
{
	/**
	 * Message code of the stuck processes message.
	 */
	public static final int CODE_STUCK_PROCESSES = 11102;
	
	private DbServer m_dbServer;
	
	public StuckProcesses(DbServer dbServer)
	{
		m_dbServer = dbServer;
	}
	
	/**
	 * Returns null when the server has no stuck processes, otherwise the stuck processes message
	 * naming the server. With withProcesses the message also lists the stuck processes under the
	 * "processes" parameter.
	 */
	public UiMessage check(boolean withProcesses) throws PssInternalException
	{
		LinkedList<OsProcessByAd> stuck = getStuckProcesses();
		
		if (stuck.isEmpty())
		{
			return null;
		}
		
		UiMessage message = new UiMessage(CODE_STUCK_PROCESSES, "stuck processes");
		message.setParameter("server", m_dbServer.getName());
		
		if (withProcesses)
		{
			StringBuilder processes = new StringBuilder();
			for (OsProcessByAd process : stuck)
			{
				processes.append(process.getPid());
				processes.append(": ");
				processes.append(process.getCommandLine());
				processes.append('\n');
			}
			message.setParameter("processes", processes.toString());
		}
		
		return message;
	}
	
	private LinkedList<OsProcessByAd> getStuckProcesses() throws PssInternalException
	{
		OsProcessesByAd processes = new OsProcessesByAd(m_dbServer, "ad-i3-processes-probe");
		processes.retainOnlyI3InstallationProcesses();
		
		// Parents are looked up among all the installation processes, infrastructure included,
		// since the listener starts the other processes.
		Map<Long, OsProcessByAd> installationProcesses = processes.getProcesses();
		
		processes.retainOnlyNonInfra();
		
		LinkedList<OsProcessByAd> stuck = new LinkedList<OsProcessByAd>();
		for (OsProcessByAd process : processes)
		{
			if (!installationProcesses.containsKey(process.getParentPid()))
			{
				stuck.add(process);
			}
		}
		
		return stuck;
	}
}
