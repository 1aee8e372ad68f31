/*
 * Drives one server's support work across the stages that SupportManager runs, keeping the error
 * of a failed attempt instead of throwing it. setFirstStage selects the stage before each
 * makeSupport call. A first stage clears the old error and creates a fresh Server. A second stage
 * reuses that Server and is skipped when the first failed. After a successful second stage, later
 * rounds only add this server's progress share.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.Collection;

public class ServerHandler implements Comparable<ServerHandler> 
{
	/**
	 * Progress units per server; SupportManager sizes the bar as servers times this, plus one.
	 */
	public static final int STAGES_AMOUNT = 3;
	
    private DbServer 			m_dbServer;
    private String				m_folder;
    private Mode				m_mode;
    private SupportType			m_supportType;
    private SupportManager		m_manager;
    private boolean				m_firstStage;
	private boolean				m_done = false;
	private Exception			m_error;
	private Server 				m_server;

    public ServerHandler(DbServer server, String folder, Mode mode, SupportManager manager, SupportType supportType)
    {
    	m_dbServer = server;
    	m_folder = folder;
    	m_mode = mode;
    	m_manager = manager;
    	m_supportType = supportType;
    }
    
    public DbServer getDbServer()
    {
    	return m_dbServer;
    }

    public void setFirstStage(boolean first)
    {
    	m_firstStage = first;
    }

    public void makeSupport()
    {
    	if (m_firstStage)
    	{
	    	m_error = null;
    	}
    	else if (m_error != null)
    	{
    		return;
    	}

    	try
    	{
    		makeSupportWorker();

    		// Only a successful second stage marks the server done, since a first-stage success
    		// still needs the cross-server step and the second stage.
    		if (m_firstStage == false)
    		{
    			m_done = true;
    		}
    	}
    	catch (Exception e)
    	{
    		m_error = e;

    		String serverName;
    		
    		try
    		{
    			serverName = m_dbServer.getName();
    		}
    		catch (Exception e2)
    		{
    			// Falls back to the numeric id when reading the name fails, so the warning still
    			// identifies the server.
    			serverName = Integer.toString(m_dbServer.getId());
    		}
    		
    		SupportLogger.warning(e, "failed creating support for server (" + serverName + ")");
    	}
    }
    
	public void makeSupportWorker() throws PssInternalException
	{
		UiMessage message = new UiMessage(12106);
        message.setParameter("server", m_dbServer.getName());

		// A server finished in an earlier round is not rebuilt; in the second stage it adds its
		// whole STAGES_AMOUNT at once to the freshly reset progress bar.
		if (m_done)
		{
			if (m_firstStage == false)
			{
				m_manager.updateProgress(message, STAGES_AMOUNT);
			}
			return;
		}

	    m_manager.updateProgress(message, 0);

		if (m_firstStage)
		{
			m_server = new Server(m_dbServer, this, m_supportType);
		}
		
		m_server.buildSupportFolder(m_folder, m_mode, m_firstStage);
    }
    
    public void handleCrossServers(Collection<ServerHandler> allServers) throws PssInternalException
	{
		m_server.handleCrossServers(allServers);
	}
	
    public void addCrossServerData(Data data) throws PssInternalException
    {
    	m_server.addCrossServerData(data);
    }

	public SupportManager getManager() 
	{
		return m_manager;
	}

	/**
	 * SupportManager's TreeSet orders handlers, and treats them as unique, by comparing their
	 * DbServer objects.
	 */
	@Override
	public int compareTo(ServerHandler o)
	{
		return m_dbServer.compareTo(o.m_dbServer);
	}
	
	@Override
	public int hashCode()
	{
		return m_dbServer.getId();
	}

	public Exception getError() 
	{
		return m_error;
	}

}
