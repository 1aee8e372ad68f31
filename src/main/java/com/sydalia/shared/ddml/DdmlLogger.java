/*
 * Prints messages to a settable static stream, or to standard output while none is set or after
 * clearOutStream.
 */
package com.sydalia.shared.ddml;

import java.io.PrintStream;

public class DdmlLogger {

	private static PrintStream m_out;
	
	public static void println(String message) 
	{
		if (m_out != null)
		{
			m_out.println(message);
		} else 
		{
			System.out.println(message);
		}
	}

	public static void setOutStream(PrintStream out) 
	{
		m_out = out;
	}
	
	public static void clearOutStream() 
	{
		if (m_out != null)
		{
			synchronized (m_out) 
			{
				m_out = null;
			}
		}
	}
}
