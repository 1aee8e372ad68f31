package com.sydalia.pulse.pulsefocal.snmp;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;

/**
 * The error stream of the SNMP agent: the agent writes its errors to the piped writer, and a
 * reading thread passes every line it gets from the other end of the pipe to the focal log.
 */
public class PulseSNMPerrorStream implements Runnable
{
	private PipedWriter m_pipedWriter;

	private PipedReader m_pipedReader;

	private Thread m_readThread = null;

	private static LogServices rLogger = FocalController.rLogger;

	public PulseSNMPerrorStream() throws IOException
	{
		m_pipedWriter = new PipedWriter();
		m_pipedReader = new PipedReader(m_pipedWriter);
	}

	/**
	 * The writing end of the pipe, handed to the SNMP agent as its error log.
	 */
	public PipedWriter getPipedWriter()
	{
		return m_pipedWriter;
	}

	/**
	 * Starts the thread that reads the agent errors from the pipe.
	 */
	public void startRead()
	{
		m_readThread = new Thread(this, "PulseSNMPerrorStream");
		m_readThread.setDaemon(true);
		m_readThread.start();
	}

	/**
	 * Stops the reading thread if it is still running.
	 */
	public void InteruptIfActive()
	{
		if (m_readThread != null && m_readThread.isAlive())
		{
			m_readThread.interrupt();
		}
	}

	public void run()
	{
		BufferedReader reader = new BufferedReader(m_pipedReader);
		try
		{
			String line;
			while (!Thread.currentThread().isInterrupted() && (line = reader.readLine()) != null)
			{
				rLogger.warning("SNMP agent error: " + line);
			}
		}
		catch (IOException e)
		{
			// The read ends when the thread is interrupted or the agent side of the pipe is gone.
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
