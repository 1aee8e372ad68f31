package com.sydalia.insight.stc.sts;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * this class holds tells for each server, which files got transfered to this server
 * it is here to for the consolidation layer analyze only currently IN THE MOMENT
 * created smartLink files, and not also process of older files that some time
 * created. this is needed for performances, and for the scenario where STC has
 * a big backlog of files to process, so everytime a certain server for files
 * got it is the time to process those files and not all of them.
 * this data is against the entire STC servers, so static.
 *
 */
public class StsSmartlinkFiles {

	/**
	 * The map is static and shared by all loaders, so it holds one file list per server for the
	 * whole process.
	 */
	private static Hashtable<String,LinkedList<String>> m_serverFiles = new Hashtable<String,LinkedList<String>>();

	/**
	 * 
	 * @param server - servers file list we want to access
	 * @return - the servers files list
	 */
	public synchronized static LinkedList<String> getServerFiles(String server)
	{
		LinkedList<String> files = m_serverFiles.get(server);
		if(files != null)
		{
			return files;
		}
		else
		{
			files = new LinkedList<String>();
			m_serverFiles.put(server,files);
		}
		return files;
	}

	/**
	 * adds smartlinkd file to a server
	 * @param server - the server to add the file to
	 * @param fileName - the file new name
	 */
	public synchronized static void addServerFile(String server, String fileName) 
	{
		LinkedList<String> files = m_serverFiles.get(server);
		if (files == null)
		{
			files = new LinkedList<String>();
			files.add(fileName);
			m_serverFiles.put(server,files);
		}
		else
		{
			files.add(fileName);
		}
	}

	/**
	 * used when the server finished pulling data and a new pull has started,
	 * so we clean the old array.
	 * a new list replaces the old one, so holders of the old list don't write into the new one.
	 * @param server
	 */
	public synchronized static void cleanServerFiles(String server)
	{
		// A server with no list is left absent; otherwise the list is replaced, not cleared, so a
		// list already handed out keeps its contents.
		LinkedList<String> files = m_serverFiles.get(server);
		if (files != null){
			files = new LinkedList<String>();
			m_serverFiles.put(server, files);
		}
	}
}
