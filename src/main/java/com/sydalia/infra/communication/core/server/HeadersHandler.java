/*
 * Writes raw HTTP/1.0 response lines in UTF-8 to a client stream: a 200 status line, single "name:
 * value" header lines, or a whole 500 response. None of these writes the blank line that ends a
 * 200 header block.
 */
package com.sydalia.infra.communication.core.server;

import java.io.IOException;
import java.io.OutputStream;

class HeadersHandler
{
	static void writeOKHeader(OutputStream out) throws IOException
	{
		try
		{
			out.write("HTTP/1.0 200 OK\r\n".getBytes("UTF-8"));
		}
		catch (IOException e)
		{
			IOException extended = new IOException(e.getMessage() + 
					". This is usually caused since the client side has closed the connection." + 
					" In most cases this is caused due to timeout.");
			
			// Copying the stack trace keeps the original failure point in the rethrown exception.
			extended.setStackTrace(e.getStackTrace());
			throw extended;
		}
	}
	
	static void addHeader(OutputStream out, String name, String val)
		throws IOException
	{
		String header = 
			name + ": " + val + "\r\n";
		
		byte[] headerBytes = header.getBytes("UTF-8");
		out.write(headerBytes, 0, headerBytes.length);
		out.flush();
	}
	
	
	static void writeFailHeader(OutputStream threadOutput) throws IOException
	{
		// The blank line after the status ends the header block, so addHeader output written after
		// this would land in the body.
		threadOutput.write("HTTP/1.0 500 ERROR\r\n\r\nInternal Server Error Occured\r\n".getBytes("UTF-8"));
	}

}
