/*
 * Builds one result row describing a log file on a server, for an agent's response. The
 * constructor does all the lookups once: it resolves the server, translates the numeric log id
 * into the agent's language, and reads the file's size and time through the shared ServersFiles
 * cache. toXml only renders that stored state, and gives no row for a file that could not be
 * found.
 */
package com.sydalia.infra.agents.core.response;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class LogData 
{
	public static final String LOG_ID 				= "ID";
	public static final String LOG_FILE				= "FILE";
	public static final String LOG_SIZE 			= "SIZE";
	public static final String LOG_MODIFIED			= "TIME";
	public static final String LOG_SERVER_ID		= "SERVER_ID";
	public static final String LOG_SERVER_NAME 		= "SERVER";

	private String     m_id;
	private String     m_file;
	private long       m_size;
	private long       m_modifiedTime;
	private boolean    m_exists;
	private boolean	   m_gotInfo;
	
	private DbServer m_server;
		
	public LogData(ServersFiles serversFiles, AgentWithStatus agent, String logId, String logFile, String serverName) throws PssInternalException
	{
		// A null serverName means the log lives on the agent's own server; otherwise the server of
		// that name is loaded under the same proxy as the agent's server.
		DbServer agentServer = agent.getServer();
		if (serverName == null)
		{
			m_server = agentServer;
		}
		else
		{
			m_server = DbServer.loadByProxyAndName(agentServer.getProxy(), serverName, false, true);
		}
		
		// Set logId
		try
		{
			final int id = Integer.parseInt(logId);
			m_id = new UiMessage(id).getText(agent.getLanguage(), false);
		}
		catch(Exception e)
		{
			AgentsLogger.getLogger().config("1001605", "cannot translate - ignoring", null, e);
			m_id = "Log File";
		}
		
		m_file = logFile;
		m_gotInfo = false;
		
		FileInfo info;
		
		try
		{
			// A failed lookup returns early with m_exists still false, so toXml yields null for
			// this log.
			info = serversFiles.getFileInfo(m_server, m_file);
		}
		catch(InfraException e)
		{
			AgentsLogger.getLogger().fine("error getting file (" + m_file + ") info from server (" + m_server.getName() + ")", e);
			m_gotInfo = false;
			return;
		}
		
		m_gotInfo = true;
		// info is null when the file is not in the server's listing of its logs folder; that case
		// is treated the same as a file that does not exist.
		if (info != null && info.exists())
		{
			m_exists = true;
			m_size = info.getSize();
			m_modifiedTime = info.getModifiedTime();
		}
		else
		{
			m_exists = false;
		}
	}
			
	/**
	 * Returns null for a missing log, so callers must skip null rows. Otherwise the child elements
	 * are written in a fixed order, with the time in GMT and the size in bytes as a decimal
	 * string.
	 */
	public Element toXml() throws PssInternalException
	{
		if (!m_exists)
		{
			return null;
		}
		
		final Element log = new Element("row");
		log.addContent(new Element(LOG_ID).setText(m_id));
		log.addContent(new Element(LOG_FILE).setText(m_file));
				
		String modified = "";
		String size = "";
		
		if (m_gotInfo)
		{
			modified = PsDateFormat.formatGMT(m_modifiedTime);
			size = Long.toString(m_size);		
		}
		
		log.addContent(new Element(LOG_MODIFIED).setText(modified));
		log.addContent(new Element(LOG_SERVER_ID).setText(Integer.toString(m_server.getId())));
		log.addContent(new Element(LOG_SERVER_NAME).setText(m_server.getName()));
		log.addContent(new Element(LOG_SIZE).setText(size));
		// IVP is always written as "false" for every log row.
		log.addContent(new Element("IVP").setText(Boolean.toString(false)));
		
		return log;
	}
}
