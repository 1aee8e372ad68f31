/*
 * Fetches, through FilesHandler, the recursive list of all files under the server's current folder
 * and keeps it for getFiles. getFiles returns null until load succeeds.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;

import java.util.HashSet;

public class ServerFiles 
{	
	private Server					m_server;
	private HashSet<String>			m_files;
	
	public ServerFiles(Server server)
	{
		m_server = server;
	}
	
	public void load()  throws PssInternalException {
		try
		{
	    	SupportLogger.fine("getting all server files list");
	
	    	m_files = new FilesHandler(m_server.getDbServer()).getAllFilesList(".", true);
	    	
	    	SupportLogger.fine("got all server files list");
		}
		catch (InfraException e)
		{
			throw new InfraException(e, "cannot get file list from server (" + m_server.getDbServer().getName() + ")");
		}
	}
	
	public HashSet<String> getFiles()
	{
		return m_files;
	}
}
