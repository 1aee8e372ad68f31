/*
 * Wraps a response stream and consumes its HTTP header before the first byte of body is handed
 * out. Parsing happens once, on the first read or header lookup. Any status line other than
 * exactly HTTP/1.0 200 OK makes the rest of the stream be drained, logged and thrown as a
 * CommunicationIOException, flagged for a 502 status or a Tomcat error page. After close, every
 * read returns -1.
 */
package com.sydalia.infra.communication.core.client;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.CommunicationInternalConsts;
import com.sydalia.shared.util.communication.CommunicationIOException;
import com.sydalia.shared.util.exception.ExceptionHandler;

import java.io.IOException;
import java.io.InputStream;

public class ConnectorInputStream extends InputStream
{
	/**
	 * Set before parsing starts, so a failed parse is not retried; later reads then go straight to
	 * the underlying stream.
	 */
	private boolean readDone;
	private InputStream in;
	private String httpHeader;
	private boolean closed = false;

	public ConnectorInputStream( InputStream theInput )
	{
		in = theInput;
		readDone = false;
	}

	public void close() throws IOException
	{
		in.close();
		closed = true;
	}

	public int read() throws IOException
	{
		if( closed )
		{
			return -1;
		}
		headerCheck();
		return in.read();
	}

	public int read( byte[] buffer ) throws IOException
	{
		if( closed )
		{
			return -1;
		}
		headerCheck();
		return in.read( buffer );
	}

	public int read( byte[] buffer, int off, int len ) throws IOException
	{
		if( closed )
		{
			return -1;
		}
		headerCheck();
		return in.read( buffer, off, len );
	}

	String getHeaderField( String name ) throws IOException
	{
		headerCheck();

		// The leading CRLF ties the match to the start of a header line, so the status line is
		// never matched. Matching is case-sensitive. A missing header gives an empty string.
		String find = "\r\n" + name + ": ";

		int pos = httpHeader.indexOf( find );

		if( pos == -1 )
		{
			return "";
		}

		pos = pos + find.length();
		String ret = "";

		byte[] headerBuf = httpHeader.getBytes( "UTF-8" );

		// Only letters and digits are collected, stopping at the first other character. For
		// example, "Content-length: 42" gives "42", and a value "a-b" gives "a".
		while( Character.isLetterOrDigit( (char) headerBuf[pos] ) )
		{
			ret += (char) headerBuf[pos];
			pos++;
		}

		return ret;
	}

	private void headerCheck() throws IOException
	{
		if( readDone )
			return;

		readDone = true;
		getHeader();
		validHeader();
	}

	private void getHeader() throws IOException
	{
		final String headerEnd = "\r\n\r\n";
		final int headerEndLength = headerEnd.length();

		StringBuilder header = new StringBuilder();
		boolean endOfHeader = false;

		while( !endOfHeader )
		{
			// Reading one byte at a time takes nothing past the blank line from the underlying
			// stream, so the body stays there for later reads.
			int i = in.read();
			if( i == -1 )
			{
				throw new IOException( "got end of socket before end of http header, check server " +
				        "log for error. current header is (" + httpHeader + ")" );
			}

			// Each byte becomes one char, so the header is handled as single-byte text.
			header.append( (char) i );
			if( i >= headerEndLength && header.indexOf( headerEnd, i - headerEndLength ) > -1 )
			{
				endOfHeader = true;
			}
		}
		httpHeader = header.toString();
	}

	private void validHeader() throws IOException
	{
		// Only this exact status line passes. Another 2xx code or an HTTP/1.1 status line is
		// handled as an error.
		if( !httpHeader.startsWith( "HTTP/1.0 200 OK\r\n" ) )
		{
			// The rest of the stream is drained as the error text. getBody turns a read failure
			// into an appended note, so the error is still reported.
			String body = getBody();

			String desc = "error in response header from server. header is:\n" +
			        httpHeader + "\nresponse from server is:\n" + body +
			        "\nend of returned server response\n\n";

			new CommunicationLogger( "local" ).logFine( desc );

			// The log gets the raw header and body. The thrown message carries only the body
			// converted by ExceptionHandler.toMsgString.
			body = ExceptionHandler.toMsgString( body );
			desc = "\nresponse from server is:\n" + body + "\nend of returned server response\n\n";

			boolean connectError = false;
			// A 502 status sets the connect-error flag on the thrown exception.
			if( httpHeader.startsWith( "HTTP/1.0 502 ERROR" ) )
			{
				connectError = true;
			}

			CommunicationIOException e = new CommunicationIOException( desc );
			e.setConnectError( connectError );

			// A body mentioning Apache Tomcat sets the apache-error flag on the exception.
			if( body.indexOf( "Apache Tomcat" ) != -1 )
			{
				e.setApacheError( true );
			}
			throw e;
		}
	}

	private String getBody()
	{
		String body = "";
		byte[] buffer = new byte[CommunicationInternalConsts.BUFFER_SIZE];
		int n;

		try
		{
			while( (n = in.read( buffer )) != -1 )
			{
				// Each chunk is decoded with the platform default charset.
				body += new String( buffer, 0, n );
			}
		}
		catch( IOException e )
		{
			body += "\nerror found in http body";
		}
		return body;
	}
}
