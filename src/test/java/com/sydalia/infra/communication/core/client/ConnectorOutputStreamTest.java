package com.sydalia.infra.communication.core.client;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The client's request body without a known length: written to a listening socket on this
 * machine, as the server reads it after the header.
 */
public class ConnectorOutputStreamTest
{
	@Test
	public void aSliceWithAnOffsetIsSentAsWritten() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Connector connector = new Connector("127.0.0.1", server.getLocalPort(), "/in-ping-pong", 5000, null, 5000);
			try (Socket accepted = server.accept())
			{
				OutputStream out = connector.getOutputStream();
				out.write("xxhello".getBytes(StandardCharsets.UTF_8), 2, 5);
				out.close();
				connector.close();

				ByteArrayOutputStream received = new ByteArrayOutputStream();
				InputStream in = accepted.getInputStream();
				for (int b = in.read(); b != -1; b = in.read())
					received.write(b);
				String request = received.toString("UTF-8");
				assertEquals("hello", request.substring(request.indexOf("\r\n\r\n") + 4));
			}
		}
	}
}
