/*
 * Reads one old-protocol message from a stream and exposes its parts: a single version character,
 * then a header parsed into Parameters, then a data block, each read by ThinStreamer with a size
 * limit taken from the registry and reported to the audit log when an IP is known. write sends the
 * same three parts in the same order the constructor reads them. Header fields such as type, id,
 * slice and queue times are fetched on demand. The instance name lookups go through a static
 * id-to-DbInstance cache shared by all packages.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.thin.core.ThinStreamer;
import com.sydalia.infra.thin.core.server.security.AuditLog;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.thin.InterfaceThinPackageOld;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;

public class ThinPackageOld implements InterfaceThinPackageOld , InterfaceThinServerData
{
	private	static final char VERSION = 'A';
	/**
	 * Shared by every package on every thread; readers use whatever map is current without
	 * locking, while updateCache swaps in a new map, and volatile makes the swap visible to other
	 * threads.
	 */
	private	static volatile HashMap<Integer, DbInstance> m_cache = new HashMap<Integer, DbInstance> ();
	private	Parameters m_header;
	private	byte[] m_data;
	/**
	 * Number of m_data bytes that write sends and getDataAsString decodes; the constructor sets it
	 * to the full length read.
	 */
	private	int m_dataSizeForSend;
	private	String m_ip;
	
	public ThinPackageOld(InputStream input, String ip) throws PssInternalException
	{
		m_ip = ip;
		// The version byte has to be consumed first, because the header and data follow it on the
		// stream.
		checkVersion(input);
		ThinRegistrySettings settings = ThinRegistrySettings.getInstance();
		int headerMaxSize = settings.getSettingInt("header-size-limit");
		int dataMaxSize = settings.getSettingInt("data-size-limit");
		// read header.
		byte[] headerBuffer = ThinStreamer.readAmountAndBuffer(input, headerMaxSize);
		reportBuffer(headerBuffer);
		String header = EnhancedString.fromBytes(headerBuffer);
		m_header = Parameters.fromStringWithSeparator(header);
		// read data.
		m_data = ThinStreamer.readAmountAndBuffer(input, dataMaxSize);
		m_dataSizeForSend = m_data.length;
		this.reportBuffer(m_data);
	}
	
	public String getIp()
	{
		return m_ip;
	}
	
	private	void reportBuffer(byte[] buffer)
	{
		// Packages built with a null IP are not reported to the audit log.
		if(m_ip != null)
			AuditLog.getInstance().reportBytes(m_ip, buffer.length);
	}
	
	public	void write(OutputStream output) throws PssInternalException
	{
		// Same order as the constructor reads: version, header, data.
		writeVersion(output);
		String header = m_header.toStringWithSeparator(false);
		byte[] buffer = EnhancedString.getBytes(header);
		ThinStreamer.writeAmountAndBuffer(output, buffer, buffer.length);
		ThinStreamer.writeAmountAndBuffer(output, m_data, m_dataSizeForSend);
	}
	
	private	void writeVersion(OutputStream output) throws PssInternalException
	{
		try
		{
			output.write(VERSION);
		} catch (Exception e)
		{
			throw new InfraException(e, "failed writing version");
		}
	}
	
	private	void checkVersion(InputStream input) throws PssInternalException
	{
		int versionInt;
		try
		{
			// read returns one byte as 0 to 255, or -1 at end of stream.
			versionInt = input.read();
		} catch (Exception e)
		{
			InfraException infraException = new InfraException(e, "failed reading version");
			// A socket read timeout arrives as an InterruptedIOException (SocketTimeoutException
			// is a subclass), and the flag lets callers tell a timeout apart from other read
			// failures.
			if(e instanceof InterruptedIOException)
				infraException.setInternalData("stream_timeout", "true");
			throw infraException;
		}
		if(versionInt == -1)
			throw new InfraException(null, "unexpected EOF");
		char version = (char)versionInt;
		if(version != VERSION)
			throw new InfraException(null, "invalid version " + version);
	}
	
	public byte[] getData() throws PssInternalException
	{
		return m_data;
	}
	
	public String getDataAsString() throws PssInternalException
	{
		return EnhancedString.fromBytes(m_data, 0, m_dataSizeForSend);
	}
	
	public Parameters getHeader()
	{
		return m_header;
	}
	
	public int getInstanceId() throws PssInternalException
	{
		return m_header.getParameterValueAsInteger("id", true);
	}
	
	public String toString()
	{
		String data;
		try
		{
			data = getDataAsString();
		} catch (Exception e)
		{
			data = "data is not string";
		}
		return "header:\n" + m_header +
		" data:" + data;
	}

	public String getType() throws PssInternalException
	{
		String type =
			m_header.getParameterValue("type", true);
		return type;
	}

	public String getTypeVersion() throws PssInternalException
	{
		String typeVersion =
			m_header.getParameterValue("type-version", true);
		return typeVersion;
	}

	public int getSliceSize() throws PssInternalException
	{
		return m_header.getParameterValueAsInteger("slice-size", true);
	}

	public long getSliceTime() throws PssInternalException
	{
		return m_header.getParameterValueAsLong(
				"slice-time", true);
	}

	/**
	 * Type followed by instance id, e.g. type "x" and id 12 give "x12"; ThinServerQueue uses this
	 * key to decide which instance a package belongs to.
	 */
	public String getKey() throws PssInternalException
	{
		return getType() + getInstanceId();
	}

	public String getInstanceName() throws PssInternalException
	{
		DbInstance dbInstance = getDbInstance();
		return dbInstance.getName();
	}

	public String getInstanceServerName() throws PssInternalException
	{
		DbInstance dbInstance = getDbInstance();
		return dbInstance.getServer().getName();
	}

	/**
	 * A cache hit returns with no database access; on a miss the instance is loaded through the
	 * local DB server's proxy and then added with updateCache.
	 */
	private DbInstance getDbInstance() throws PssInternalException
	{
		int instanceId = getInstanceId();
		DbInstance dbInstance = m_cache.get(instanceId);
		if(dbInstance != null)
			return dbInstance;
		DbProxy proxy = new SiteConfigParms().getLocalDbServer().getProxy();
		dbInstance = DbInstance.loadByProxyAndTranslatedId(proxy, instanceId, true);
		updateCache(instanceId, dbInstance);
		return dbInstance;
	}

	// copy-on-write: the shared map is replaced, never modified in place.
	private void updateCache(int instanceId, DbInstance dbInstance)
	{
		// Sized one above the current map so the new entry fits.
		HashMap<Integer, DbInstance> cache = new HashMap<Integer, DbInstance> (m_cache.size() + 1);
		cache.putAll(m_cache);
		cache.put(instanceId, dbInstance);
		m_cache = cache;
	}

	public long getQueueTime() throws PssInternalException
	{
		return getHeader().getParameterValueAsLong("queue-time", true);
	}

	@Override
	public boolean isNewConsumer()
	{
		return false;
	}
}
