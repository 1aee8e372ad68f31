/*
 * Serves a request by reading the whole input stream into a null sink and then writing a fixed
 * reply chosen by two flags. m_publishXml takes precedence over m_ok. Subclasses choose the flags
 * in their constructors.
 */
package com.sydalia.infra.sdk.core.i3fp;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.streams.NullOutputStream;

import java.io.PrintStream;

/**
 * Serve as the parent of all the dummy plugins
 */
public class PlugDummyResponse implements ServerClassInterface {

	/**
	 * When true, the XML reply is written whatever m_ok holds.
	 */
	private boolean m_publishXml;
	/**
	 * Read only when m_publishXml is false; it selects +OK over the done marker.
	 */
	private boolean m_ok;
	
	public PlugDummyResponse(boolean publishXml, boolean ok) {
		m_publishXml = publishXml;
		m_ok = ok;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction
	 * (com.sydalia.shared.util.communication.ServerClassDataInterface)
	 */
	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		// ignore input lines
		new EnhancedInputStream(data.getInputStream()).
		copyTo(new NullOutputStream());
		
		PrintStream out = new EnhancedOutputStream(data.getOutputStream()).getUtf8PrintStream();
		publish(out);
	}

	private void publish(PrintStream out) {
		// Example: (true, false) writes +SUCCESS and an empty publish-plug-in document, (false,
		// true) writes +OK, and (false, false) writes the done marker.
		if (m_publishXml) {
			// publish-plugin format files
			out.println("+SUCCESS");
			out.println("<publish-plug-in>");
			out.println("<file-transfer>");
			out.println("</file-transfer>");
			out.println("<messages>");
			out.println("</messages>");
			out.println("</publish-plug-in>");
		}
		else if (m_ok) {
			// dummy-plugin success format
			out.println("+OK");
		}
		else {
			// dummy-plugin completion marker
			out.println("== done ==");
		}
	}
}
