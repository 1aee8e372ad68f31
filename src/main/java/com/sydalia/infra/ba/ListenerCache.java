package com.sydalia.infra.ba;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Values the listener reads from the framework database at startup, kept in a local file so that
 * the listener can still start while the database cannot be reached. Each value is saved when it
 * was read from the database, and read back from the file when the database read failed.
 */
public class ListenerCache
{
	public static final String CACHE_FILE = "infra/listener/etc/listener_cache.properties";
	
	private static final String SSL_SERVERS = "ssl-servers";
	private static final String SEPARATOR = ",";
	
	private static ListenerCache m_instance = null;
	
	private Properties m_values = null;
	
	private ListenerCache()
	{
	}
	
	public static synchronized ListenerCache getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new ListenerCache();
		}
		return m_instance;
	}
	
	public synchronized void setParameter(String name, boolean value) throws PssInternalException
	{
		setValue(name, Boolean.toString(value));
	}
	
	public synchronized void setParameter(String name, int value) throws PssInternalException
	{
		setValue(name, Integer.toString(value));
	}
	
	/**
	 * The cached value; when there is none, the database failure that made the caller ask for it
	 * is thrown.
	 */
	public synchronized boolean getParameterAsBoolean(String name, Exception dbFailure) throws PssInternalException
	{
		return Boolean.parseBoolean(getValue(name, dbFailure));
	}
	
	/**
	 * The cached value; when there is none, the database failure that made the caller ask for it
	 * is thrown.
	 */
	public synchronized int getParameterAsInteger(String name, Exception dbFailure) throws PssInternalException
	{
		return Integer.parseInt(getValue(name, dbFailure));
	}
	
	/**
	 * Ids of the SSL servers this listener consumes, as saved by setSslServers; empty when none
	 * were saved.
	 */
	public synchronized Collection<String> getSslServers() throws PssInternalException
	{
		LinkedList<String> servers = new LinkedList<String>();
		String value = getValues().getProperty(SSL_SERVERS);
		if ((value == null) || (value.length() == 0))
		{
			return servers;
		}
		for (String server : value.split(SEPARATOR))
		{
			servers.add(server);
		}
		return servers;
	}
	
	public synchronized void setSslServers(Collection<Integer> servers) throws PssInternalException
	{
		StringBuilder value = new StringBuilder();
		for (Integer server : servers)
		{
			if (value.length() > 0)
			{
				value.append(SEPARATOR);
			}
			value.append(server);
		}
		setValue(SSL_SERVERS, value.toString());
	}
	
	private String getValue(String name, Exception dbFailure) throws PssInternalException
	{
		String value = getValues().getProperty(name);
		if (value == null)
		{
			InfraException e = new InfraException(dbFailure, "value is not in the listener cache");
			e.setParameter("name", name);
			throw e;
		}
		return value;
	}
	
	private void setValue(String name, String value) throws PssInternalException
	{
		// Written only when changed, so a start with the same values does not rewrite the file.
		if (value.equals(getValues().getProperty(name)))
		{
			return;
		}
		getValues().setProperty(name, value);
		save();
	}
	
	private Properties getValues() throws PssInternalException
	{
		if (m_values != null)
		{
			return m_values;
		}
		
		Properties values = new Properties();
		File file = getFile();
		if (file.exists())
		{
			try
			{
				InputStream in = new FileInputStream(file);
				try
				{
					values.load(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				throw new InfraException(e, "failed reading " + file.getPath());
			}
		}
		m_values = values;
		return m_values;
	}
	
	private void save() throws PssInternalException
	{
		File file = getFile();
		try
		{
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try
			{
				m_values.store(out, "listener cache");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new InfraException(e, "failed writing " + file.getPath());
		}
	}
	
	private File getFile()
	{
		return new File(CommunicationRootFolder.getFullPath(CACHE_FILE));
	}
}
