/*
 * Represents one target server while its support folder is built in two stages driven by
 * ServerHandler. The first stage checks that the agent answers and gathers installation, instance,
 * log and filter data into m_data. Between stages, handleCrossServers and addCrossServerData act
 * only once m_data exists. The second stage has m_data write the folder. getHostName asks the
 * agent once and caches the answer.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.StringStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;

public class Server 
{
    private DbServer 			m_server;
	private ServerHandler		m_handler;
	private SupportType			m_supportType;
	private String				m_hostName = null;
	private Data				m_data;
    
	public Server(DbServer server, ServerHandler handler, SupportType supportType)
	{
		m_server = server;
		m_handler = handler;
		m_supportType = supportType;
	}

	private void verifyServerUp() throws PssInternalException
	{
		boolean serverUp = new CommunicationVerifier().isAgentUp("/server_id/" + m_server.getId());
		
		if (serverUp)
		{
			return;
		}
		
		// A down server ends the first stage with this exception, which ServerHandler records so
		// the server is reported as failed.
		InfraException e = new InfraException(null, "server " + m_server.getName() + " is down");
		e.setErrorNumber(12101);
		throw e;
	}

    public void buildSupportFolder(String supportFolder, Mode mode, boolean firstStage) throws PssInternalException 
    {		
    	if (firstStage)
    	{
	    	SupportLogger.fine("creating zip for server " + m_server.getName() + "folder " + supportFolder);
	    	
	    	verifyServerUp();
	    	
			m_data = new Data();
			
	    	// A full run gathers twice: first with configuration mode EXPRESS and real mode FULL,
	    	// then FULL with FULL. An express run gathers only the second, EXPRESS with EXPRESS.
	    	if (mode.equals(Mode.FULL))
	    	{
	    		m_data.append(getRequiredData(Mode.EXPRESS, mode));
	    	}
	    	
	    	m_data.append(getRequiredData(mode, mode));
    	}
    	else
    	{
    		// Relies on m_data from an earlier first-stage call; ServerHandler reuses the same
    		// Server object for both stages.
    		m_data.buildSupportFolder(this, supportFolder, m_handler);
    	}
    }
    
    private Data getRequiredData(Mode configurationMode, Mode realMode) throws PssInternalException
    {
		Data data = new Data();
		
		Installations installations = new Installations(this, configurationMode, realMode, m_supportType);
		data.append(installations.getRequiredData());
		
		Instances instances = new Instances(this, configurationMode, realMode, m_supportType);
		data.append(instances.getRequiredData());
		
		Logs logs = new Logs(this, configurationMode, realMode);
		data.append(logs.getRequiredData());
		
		Filters filters = new Filters(this, configurationMode, realMode);
		data.append(filters.getRequiredData());
		
		return data;
    }
    
    public DbServer getDbServer()
    {
    	return m_server;
    }
    
    public String getHostName() throws PssInternalException
    {
    	if (m_hostName != null)
    	{
    		return m_hostName;
    	}
    	
    	try
    	{
	    	// The request sends a placeholder body because only the reply is needed.
	    	InputStream dummyIn = new ByteArrayInputStream("dummy".getBytes("UTF-8"));
	    	ClientData data = new ClientData(dummyIn);
	    	ClientRequestor req = new ClientRequestor("in-get-hostname", "/server_id/" + m_server.getId());
	    	
			data = req.sendAndReceive(data);
	    	StringStream sin = new StringStream(data.getReturnedInputStream());
	    	m_hostName = sin.loadAllToString();
			
	    	// Trailing CR and LF characters are cut one at a time, so a reply of "host\r\n"
	    	// becomes "host".
	    	while(m_hostName.endsWith("\r") || m_hostName.endsWith("\n"))
	    	{
	    		m_hostName = m_hostName.substring(0,m_hostName.length()-1);
	    	}
    	}
    	catch (Exception e)
    	{
    		SupportLogger.warning(e, "cannot get hostname of (" + m_server.getName() + ")");
    		m_hostName = m_server.getName();
    	}
    	
    	return m_hostName;
    }
    
    public ServerHandler getServerHandler()
    {
    	return m_handler;
    }

    public void handleCrossServers(Collection<ServerHandler> allServers) throws PssInternalException
	{
		// m_data stays null if the first stage stopped before creating it, so such a server is
		// skipped here.
		if (m_data != null)
		{
			m_data.handleCrossServers(allServers, m_server);
		}
	}

    public void addCrossServerData(Data data) throws PssInternalException
    {
		if (m_data != null)
		{
			m_data.append(data);
		}
    }
}
