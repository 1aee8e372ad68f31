/*
 * Wraps a socket's input stream so that a read interrupted before the full timeout keeps waiting
 * for the time left instead of failing. Each read attempt sets the socket timeout to the remaining
 * budget, and the budget is measured from the start of that read call.
 */
package com.sydalia.infra.communication.core.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

public class SocketTimeoutSafeInputStream extends InputStream {

	private int m_timeout;
	private InputStream m_input;
	private Socket m_socket;
	private String m_serviceId;
	
	public SocketTimeoutSafeInputStream(String serviceId, InputStream input, Socket socket, int timeout)
	{
		m_input = input;
		m_timeout = timeout;
		m_socket = socket;
		m_serviceId = serviceId;
	}
	
	public int read() throws IOException
	{
		long startTime = System.currentTimeMillis();
		int remainingTimeout = m_timeout;
		while (true)
		{
			try
			{
				// The timeout is reset before every attempt, so a retry waits only for what is
				// left of m_timeout.
				m_socket.setSoTimeout(remainingTimeout);
				return m_input.read();
			} 
			catch (InterruptedIOException e)
			{
				remainingTimeout = handleTimeout(startTime, e);
			}
		}
	}

	public int read(byte[] b) throws IOException
	{
		return read(b,0,b.length);
		
	}
	public int read(byte[] b, int off, int len) throws IOException
	{
		long startTime = System.currentTimeMillis();
		int remainingTimeout = m_timeout;
		while (true)
		{
			try
			{
				m_socket.setSoTimeout(remainingTimeout);
				return m_input.read(b,off,len);
			} 
			catch (InterruptedIOException e)
			{
				remainingTimeout = handleTimeout(startTime, e);
			}
		}
	}

	/**
	 * Throws a new InterruptedIOException naming the timeout and the service once the elapsed time
	 * reaches m_timeout. With a timeout of 0, any interruption throws immediately.
	 */
	private int handleTimeout(long startTime, InterruptedIOException e) throws InterruptedIOException
	{
		long now = System.currentTimeMillis();
		long passed = now - startTime;
		if (passed >= m_timeout)
		{
			throw new InterruptedIOException(e.getMessage()+" (timeout was "+m_timeout+") for service "+m_serviceId);
		}
		// Remaining budget. For example, with a timeout of 5000 ms and an interruption after 2000
		// ms, the next attempt waits 3000 ms.
		return m_timeout - (int)passed;
	}

	public void close() throws IOException
	{
		m_input.close();
	}
}
