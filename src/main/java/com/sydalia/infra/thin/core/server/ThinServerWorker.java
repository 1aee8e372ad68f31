/*
 * Handles one accepted SSL connection on a pool thread. It sets a 30-second read timeout, logs the
 * connection, runs the authenticator check, then reads the first byte to choose a protocol
 * handler. A '{' selects ThinServerWorkerNew; any other byte goes to ThinServerWorkerOld together
 * with that byte. Errors after the check are reported to the audit log and rethrown, the stream
 * and socket are closed on both success and error, and run logs any failure with the user name.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.infra.thin.core.server.security.AuditLog;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.exception.InfraException;

import java.io.BufferedInputStream;

import javax.net.ssl.SSLSocket;

public class ThinServerWorker implements Runnable
{
	private	SSLSocket m_client;
	private	String m_user;
	
	public ThinServerWorker(SSLSocket client)
	{
		m_client = client;
	}

	public void run()
	{
		try
		{
			doWork();
		} catch (Throwable e)
		{
			ThinServerLogger.getLogger().warning("1000032", "handle request failed", new Object[]{
				m_user}, e);
		}
	}

	private	void doWork() throws Throwable
	{
		m_user = "unknown";
		// With a 30000 ms socket timeout, a read that blocks longer throws SocketTimeoutException.
		m_client.setSoTimeout(30000);
		String ip = IpUtil.makeAddress(m_client.getInetAddress());
		AuditLog.getInstance().reportConnection(ip);
		// If the check fails, securityCheck closes the socket itself, since the try/finally below
		// has not been entered yet.
		securityCheck(ip, m_client);
		BufferedInputStream buffered = new BufferedInputStream(m_client.getInputStream(), 65536);
		try
		{
			doWorkWrapped(buffered, ip);
		} catch (Throwable e)
		{
			AuditLog.getInstance().reportError(ip, e);
			throw e;
		}finally
		{
			buffered.close();
			m_client.close();
		}
	}

	private	void doWorkWrapped(BufferedInputStream buffered, String ip) throws Exception
	{
		int firstByte = buffered.read();
		if(firstByte == -1)
			throw new InfraException(null, "unexpected EOF");
		if(firstByte == '{')
		{
			new ThinServerWorkerNew(m_client).doWork(buffered, ip);
		}else // old protocol.
		{
			// The byte already read is passed on, because it cannot be pushed back onto the
			// stream.
			new ThinServerWorkerOld(m_client).doWork(buffered, ip, firstByte);
		}
	}
	
	private	void securityCheck(String ip, SSLSocket client) throws Exception
	{
		try
		{
			ThinServerListener.getInstance().getAuthenticator().authenticate(ip, client);
		} catch (Throwable e)
		{
			try
			{
				m_client.close();
			} catch (Exception e2)
			{}
			throw new InfraException(e, "security check failed");
		}
	}
}
