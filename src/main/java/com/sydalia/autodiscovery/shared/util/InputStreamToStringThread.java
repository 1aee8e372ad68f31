/*
 * A thread that drains an input stream, copies each chunk to an optional redirect stream and keeps
 * the text for getOutput. Without a redirect nothing is read at all, and the output stays empty.
 * Callers should join the thread before calling getOutput to see the whole text.
 */
package com.sydalia.autodiscovery.shared.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class InputStreamToStringThread extends Thread
{
	InputStream m_inputStream;
	OutputStream m_outputStream;
	StringBuffer m_outputBuffer;
	
	public InputStreamToStringThread(InputStream is)
	{
		this(is, null);
	}
	
	public InputStreamToStringThread(InputStream is, OutputStream redirect)
	{
		this.m_inputStream = is;
		this.m_outputStream = redirect;
		m_outputBuffer = new StringBuffer();
		setName("InputStreamToStringThread");
	}
	
	public void run()
	{
		InputStreamReader isr = null;
		BufferedReader br = null;
		
		try{
			int bytesRead;
			isr = new InputStreamReader(m_inputStream);
			br = new BufferedReader(isr);
			
			String line = null;
			char[] charArray = new char[4096];
			
			if(m_outputStream != null)
			{
				while ((bytesRead = br.read(charArray)) != -1 )
				{
					line = new String(charArray, 0 , bytesRead ); 
					
					// Each "\r\r" pair is collapsed to "\r", but only inside one 4096-char chunk.
					// The text is re-encoded with the platform default charset.
					line = line.replaceAll("\r\r", "\r");
					m_outputStream.write(line.getBytes());
					m_outputBuffer.append(line);
				}
				
				if(m_outputStream != null)
					m_outputStream.flush();
			}
		}catch(IOException ioe)
		{
			//dont throw exception
			m_outputBuffer.append(StringUtils.getStackTraceStr(ioe));
		}finally
		{
			// Closing the reader also closes the source stream. The redirect stream is only
			// flushed, never closed.
			if(isr != null)
			{
				try
				{
					isr.close();
					isr = null;
				}
				catch(IOException ioe)
				{
					m_outputBuffer.append(StringUtils.getStackTraceStr(ioe));
				}
			}
		}
	}
	
	public String getOutput()
	{
		return m_outputBuffer.toString();
	}
}
