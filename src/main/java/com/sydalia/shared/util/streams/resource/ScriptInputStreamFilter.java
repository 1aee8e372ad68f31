/*
 * Reads a UTF-8 stream and yields only lines that begin with '+' after trimming, with the '+' and
 * surrounding whitespace removed; all other lines are skipped. Every raw line read, marked or not,
 * is also appended to a text kept for getAccumulatedStreamData. A one-line pushback is supported
 * by remembering the last returned line together with a flag.
 */
package com.sydalia.shared.util.streams.resource;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class ScriptInputStreamFilter implements ResourceStreamReaderInterface
{
	private LineNumberReader m_reader;
	/**
	 * Grows with every line read, including skipped lines, each stored untrimmed and followed by
	 * "\n".
	 */
	private String m_allInput = "";
	private String m_lastLine;
	private boolean m_rollback = false;

	public ScriptInputStreamFilter(InputStream in) throws PssInternalException
	{
		try
		{
			// The charset is given by name, which can throw UnsupportedEncodingException, an
			// IOException, so it is caught here.
			m_reader = new LineNumberReader(new InputStreamReader(in, "UTF-8"));
		}
		catch (IOException e)
		{
			throw new InfraException(e, "error loading script result");
		}
	}

	public void rollbackLine() throws PssInternalException
	{
		// Only one line is remembered, so a second pushback before a read has nothing further to
		// restore.
		if (m_rollback)
			throw new InfraException(null, "rollback cannot be called twice in a row");
		m_rollback = true;
	}
	
	public String getAccumulatedStreamData()
	{
		return m_allInput;
	}

	/**
	 * Return the next line preceded by a '+', without the '+'. After a
	 * rollback the previously returned line is returned again.
	 * 
	 * @return the line, or null at end of stream
	 * @throws PssInternalException
	 */
	public String readLine() throws PssInternalException
	{
		if (m_rollback)
		{
			m_rollback = false;
			// The remembered line is returned without reading the stream, so nothing is added to
			// the accumulated text.
			return m_lastLine;
		}
		while (true)
		{
			String line;
			try
			{
				line = m_reader.readLine();
			}
			catch (IOException e)
			{
				throw new InfraException(e, "error reading line from script response");
			}
			if (line == null)
			{
				// Cleared at end of stream, so a pushback after the end makes the next read return
				// null again.
				m_lastLine = null;
				break;
			}
			m_allInput += line + "\n";
			line = line.trim();
			if (line.startsWith("+"))
			{
				// "  + foo " becomes "foo", while a line such as "foo+" is skipped.
				m_lastLine = line.substring(1).trim();
				break;
			}
		}
		return m_lastLine;
	}

	/**
	 * Close the stream
	 * 
	 * @throws InfraException
	 */
	public void close() throws InfraException
	{
		try
		{
			m_reader.close();
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed to close");
		}
	}
}
