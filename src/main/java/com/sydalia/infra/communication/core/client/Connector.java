/*
 * Opens a socket to one host and port and carries one HTTP POST request over it. A connect timeout
 * is applied when given, along with a read timeout and keep-alive. The output stream from
 * getOutputStream writes the header through sendHeader. It does so at once when the body length is
 * known, otherwise when the stream is closed. The input stream from getInputStream parses the
 * response header, and getHeaderField reads from it, so getInputStream must be called before
 * getHeaderField.
 */
package com.sydalia.infra.communication.core.client;

import com.sydalia.infra.communication.core.KeepAliveSetter;
import com.sydalia.infra.communication.core.streams.SocketTimeoutSafeInputStream;
import com.sydalia.shared.util.communication.CommunicationConsts;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Connector
{
	private Socket socket;
	private String host;
	private int port;
	private String url;
	private int contentLength;
	/**
	 * Replaced by each getInputStream call; getHeaderField dereferences it, so it needs
	 * getInputStream first.
	 */
	private ConnectorInputStream result = null;
	private InputStream fromServer;
	private OutputStream toServer;
	private int m_timeout;
	private Integer m_dataLength;
	private Integer m_connectTimeOut;

	private StringBuilder m_header = new StringBuilder();

	/**
	 * A null connectTimeOut means a plain blocking connect. A null dataLength means the body
	 * length is counted as it is written and only known at close. m_connectTimeOut is assigned
	 * before createSocket because createSocket reads it.
	 */
	public Connector( String theHost, int thePort, String theUrl, int timeout, Integer dataLength, Integer connectTimeOut ) throws IOException
	{
		host = theHost;
		port = thePort;
		url = theUrl;
		m_timeout = timeout;
		m_connectTimeOut = connectTimeOut;
		socket = createSocket();
		// Socket.setSoTimeout takes milliseconds. The same value also goes to the timeout-safe
		// input stream.
		socket.setSoTimeout( timeout );
		KeepAliveSetter.setKeepAlive( socket, CommunicationConsts.PRODUCTCODE_INFRA );
		toServer = new BufferedOutputStream( socket.getOutputStream() );
		fromServer = new BufferedInputStream( socket.getInputStream() );
		m_dataLength = dataLength;
	}

	private Socket createSocket() throws IOException
	{
		Socket mySocket;
		if( m_connectTimeOut != null )
		{
			mySocket = new Socket();
			mySocket.connect( new InetSocketAddress( host, port ), m_connectTimeOut );
		}
		else
		{
			mySocket = new Socket( host, port );
		}
		return mySocket;
	}

	public InputStream getInputStream( String serviceId ) throws IOException
	{
		SocketTimeoutSafeInputStream timeoutSafe = new SocketTimeoutSafeInputStream( serviceId, fromServer,
		        socket, m_timeout );
		// Each call wraps the same buffered socket stream again. The new wrapper parses the
		// response header on its first read or header lookup.
		result = new ConnectorInputStream( timeoutSafe );
		return result;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return new ConnectorOutputStream( this, toServer, m_dataLength );
	}

	void close() throws IOException
	{
		socket.close();
	}

	void setContentLength( int len )
	{
		contentLength = len;
	}

	void sendHeader() throws IOException
	{
		// Keeps headers added by callers, placing them after the request line; the builder is
		// emptied once the header is built so a second call does not repeat headers from the first.
		String custom = m_header.toString();
		m_header = new StringBuilder();
		m_header.append( "POST " + url + " " + "HTTP/1.1" + "\r\n" );
		m_header.append( custom );

		buildHeader();

		// This extra CRLF makes the empty line that ends the HTTP header block.
		m_header.append( "\r\n" );

		String header = m_header.toString();
		m_header = new StringBuilder();
		toServer.write( header.getBytes( "UTF-8" ) );
		toServer.flush();
	}

	private void buildHeader()
	{
		addHeader( "User-Agent", "PreciseCommunication" );
		addHeader( "Host", host + ":" + port );
		addHeader( "Accept", "*/*" );
		addHeader( "Content-type", "application/x-precise" );
		// contentLength must be set before sendHeader. ConnectorOutputStream sets it either up
		// front from dataLength or at close from the number of bytes it buffered.
		addHeader( "Content-length", Integer.toString( contentLength ) );
	}

	/**
	 * Only affects a header not yet sent; headers added before sendHeader are sent with it.
	 */
	public void addHeader( String name, String value )
	{
		m_header.append( name + ": " + value + "\r\n" );
	}

	public String getHeaderField( String name ) throws IOException
	{
		return result.getHeaderField( name );
	}
}
