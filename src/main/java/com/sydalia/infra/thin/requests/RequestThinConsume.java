/*
 * Serves one consume call over a line-based stream. The request's first line is a timeout and
 * every further line is a key already handled. Both are passed to ThinConsumer, and the reply is a
 * single code character followed by the data whenever any was returned. readInput fills the fields
 * that returnResult reads, so it must run first.
 */
package com.sydalia.infra.thin.requests;

import com.sydalia.infra.thin.core.server.InterfaceThinServerData;
import com.sydalia.infra.thin.core.server.consumer.ThinConsumer;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.LinkedList;

public class RequestThinConsume implements ServerClassInterface
{
	public static final String SERVICE_ID = "in-thin-consume";

	/**
	 * Each is written as one byte. '0' means no data came back, '1' data for an older consumer and
	 * '2' data for a new consumer.
	 */
	public static final char CODE_EMPTY = '0';
	public static final char CODE_BACKWARD = '1';
	public static final char CODE_DECOUPLED = '2';
	
	private int m_timeout;
	private LinkedList<String> m_handledKeys;
	
	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		readInput(data.getInputStream());
		returnResult(data.getOutputStream());
	}

	private void readInput(InputStream input) throws Exception
	{
		LineNumberReader reader = new EnhancedInputStream(input).getLineNumberReader();

		String timeout = reader.readLine();
		// A missing or non-numeric first line makes parseInt throw NumberFormatException before
		// any data is fetched.
		m_timeout = Integer.parseInt(timeout);
		
		m_handledKeys = new LinkedList<String>();

		// Reads until end of stream; an empty line is kept as an empty key.
		while (true)
		{
			String line = reader.readLine();
			if ( line == null )
			{
				return;
			}
			m_handledKeys.add(line);
		}
	}

	private void returnResult( OutputStream output) throws Exception
	{
		ThinConsumer consumer = new ThinConsumer();
		
		InterfaceThinServerData data = consumer.getDataInSslJvm(m_timeout, m_handledKeys);
		if ( data == null )
		{
			// The code is written alone, with no payload after it.
			output.write(CODE_EMPTY);
			return;
		}
		
		if ( data.isNewConsumer() )
		{
			output.write(CODE_DECOUPLED);
		}
		else
		{
			output.write(CODE_BACKWARD);
		}
		
		// The payload follows the code byte directly.
		data.write(output);
	}


}
