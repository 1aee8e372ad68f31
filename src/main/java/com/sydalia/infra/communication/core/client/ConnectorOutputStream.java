/*
 * Request body stream for a Connector. When the length is known up front, the constructor sends
 * the header and every write goes straight to the socket stream. Otherwise writes are copied into
 * a list and counted, and close sets the Content-length, sends the header, then the buffered data
 * in write order. Close flushes but does not close the socket.
 */
package com.sydalia.infra.communication.core.client;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.NoSuchElementException;

class ConnectorOutputStream extends OutputStream
{
	private Connector caller;
	private LinkedList< ConnectorOutputStreamElement > list;
	/**
	 * Counts buffered bytes and becomes the Content-length at close. For example, write(65) then
	 * write(buf, 0, 10) gives 11.
	 */
	private int totalAmount;
	private OutputStream out;
	private Integer m_dataLength;
	private boolean m_dataLenghGiven = false;

	ConnectorOutputStream( Connector who, OutputStream theOutput, Integer dataLength ) throws IOException
	{
		caller = who;
		out = theOutput;
		list = new LinkedList<>();
		totalAmount = 0;

		m_dataLength = dataLength;
		if( m_dataLength != null )
		{
			m_dataLenghGiven = true;
			caller.setContentLength( m_dataLength );
			// The header goes out before any body byte, since writes in this mode pass through
			// unbuffered.
			caller.sendHeader();
		}
	}

	public void write( int i ) throws IOException
	{
		if( m_dataLenghGiven )
		{
			out.write( i );
		}
		else
		{
			totalAmount++;
			list.add( new ConnectorOutputStreamElement( i ) );
		}
	}

	public void write( byte[] buffer ) throws IOException
	{
		if( m_dataLenghGiven )
		{
			out.write( buffer, 0, buffer.length );
		}
		else
		{
			// Delegating to the three-argument form means the array is copied and counted once.
			write( buffer, 0, buffer.length );
		}
	}

	public void write( byte[] buffer, int off, int len ) throws IOException
	{
		if( m_dataLenghGiven )
		{
			out.write( buffer, off, len );
		}
		else
		{
			totalAmount += len;
			list.add( new ConnectorOutputStreamElement( buffer, off, len ) );
		}
	}

	/**
	 * In buffered mode nothing reaches the socket until close, because the header needs the final
	 * length first.
	 */
	public void close() throws IOException
	{
		if( !m_dataLenghGiven )
		{
			caller.setContentLength( totalAmount );
			caller.sendHeader();
			sendData();
		}
		out.flush();
	}

	private void sendData() throws IOException
	{
		ConnectorOutputStreamElement data;
		while( true )
		{
			try
			{
				// Removing from the front sends elements in write order and empties the list as it
				// goes.
				data = list.removeFirst();
			}
			catch( NoSuchElementException e )
			{
				break; //done
			}

			if( data.isBuffer )
			{
				out.write( data.buffer, 0, data.len );
			}
			else
			{
				out.write( data.data );
			}
		}
	}
}
