/*
 * Answers file-info lookups against a per-server listing of the "logs" folder, held in a map keyed
 * by server. The first lookup for a server lists that folder recursively and caches the result, so
 * later lookups on the same server reuse it.
 */
package com.sydalia.infra.agents.core.response;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.Files;
import com.sydalia.shared.util.files.FilesHandler;

import java.util.HashMap;

public class ServersFiles 
{
	private HashMap<DbServer, Files> m_servers = new HashMap<DbServer, Files>();
	
	public ServersFiles() throws PssInternalException
	{
	}
		
	public FileInfo getFileInfo(DbServer server, String file) throws PssInternalException
	{
		// The path is normalised first so the key matches how the listing names its files.
		EnhancedFile fileFile = new EnhancedFile(file);
		file = fileFile.getStandardName(false, false);
				
		Files serverLogs = m_servers.get(server);
		if (serverLogs == null)
		{
			serverLogs = new FilesHandler(server).listFilesRecursive("logs");
			m_servers.put(server, serverLogs);
		}
		
		// The path must start with "logs/", optionally after "./". For example, "./logs/a/b.log"
		// becomes "logs/a/b.log" and then "a/b.log", which is the key looked up in the listing.
		if (file.startsWith("./"))
		{
			file = file.substring(2);
		}
		file = file.substring(5); // remove logs/
		
		// Returns null when the file is not in the listing.
		FileInfo info = serverLogs.getMapFiles().get(file);
		
		return info;
	}	
}
