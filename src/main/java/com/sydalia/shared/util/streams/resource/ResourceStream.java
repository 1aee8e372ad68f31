/*
 * Parses messages from a line source, where each message is a "code : description" line followed
 * by any number of "PARAM name=value" lines that become parameters of the resulting UiMessage.
 * readResource takes one header line from the reader, and readParameters then reads lines until it
 * meets one that is not a parameter. It pushes that line back with rollbackLine, so the next
 * readResource starts on it. readAllResources repeats this until a header read returns null.
 */
package com.sydalia.shared.util.streams.resource;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;

public class ResourceStream
{
	public static final String PARAMETER = "PARAM";
	private ResourceStreamReaderInterface m_reader;
	/**
	 * When true, a missing header line throws instead of returning null. readAllResources sets it
	 * to false after the first message, and it stays false afterwards.
	 */
	private boolean m_mustProvideResource = true;

	public ResourceStream(ResourceStreamReaderInterface reader)
	{
		m_reader = reader;
	}

	public void setMustProvideResource(boolean must)
	{
		m_mustProvideResource = must;
	}

	public UiMessage readResource(String resourceFirstLine) throws PssInternalException
	{
		if (resourceFirstLine == null)
		{
			if (m_mustProvideResource)
				throw new InfraException(null, "missing resource line. Should provide line in format of 'code : description'");
			return null;
		}
		
		int pos = resourceFirstLine.indexOf(':');
		if (pos == -1)
			throw new InfraException(null, "missing ':' in line. Line should be in format of 'code : description'. Line is:\n" + resourceFirstLine);
		// Only the code is trimmed. For "12 : Disk full" the code is "12" and the description is "
		// Disk full", keeping its leading space.
		String code = resourceFirstLine.substring(0, pos).trim();
		String description = resourceFirstLine.substring(pos + 1);
		UiMessage resource;
		try
		{
			resource = new UiMessage(Integer.parseInt(code), description);
		}
		catch (NumberFormatException e)
		{
			// A non-numeric code such as "ab : x" fails here, and no parameter lines are read.
			throw new InfraException(e, "failed parsing line(" + resourceFirstLine + ")");
		}
		// This must come after the header is parsed, because it consumes the lines that follow it
		// from the same reader.
		readParameters(resource);
		return resource;
	}

	public UiMessage readResource() throws PssInternalException
	{
		String line = m_reader.readLine();
		return readResource(line);
	}

	private void readParameters(UiMessage resource) throws PssInternalException
	{
		while (true)
		{
			String line = m_reader.readLine();
			if (line == null)
			{
				return;
			}
			if (!line.startsWith(PARAMETER))
			{
				// The non-PARAM line belongs to the next message, so it is handed back rather than
				// lost.
				m_reader.rollbackLine();
				return;
			}
			// The name is everything before the first '=' and the value is everything after it,
			// with neither trimmed. "PARAM host = a=b" gives name "host " and value " a=b".
			line = line.substring(PARAMETER.length()).trim();
			int pos = line.indexOf('=');
			if (pos == -1)
			{
				throw new InfraException(null, "missing '=' in line. Parameter line should be in format of 'PARAM name=value'. Line is: " + line);
			}
			String name = line.substring(0, pos);
			String value = line.substring(pos + 1);
			resource.setParameter(name, value);
		}
	}
	
	/**
	 * An empty stream throws on the first read unless setMustProvideResource(false) was called
	 * first.
	 */
	public UiMessages readAllResources() throws Exception
	{
		UiMessages messages = new UiMessages();
		while (true)
		{
			UiMessage message = readResource();
			if (message == null)
				break;
			messages.add(message);
			m_mustProvideResource = false;
		}
		return messages;
	}
}
