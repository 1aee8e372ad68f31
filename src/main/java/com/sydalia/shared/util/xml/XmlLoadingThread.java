/*
 * Runs a string XML parse as a ThreadTimedCommand: performTimedWork parses m_data and keeps the
 * detached root for getElement, while getTimeout supplies the limit given at construction.
 */
package com.sydalia.shared.util.xml;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.ThreadTimedCommand;

import org.jdom.Element;

public class XmlLoadingThread extends ThreadTimedCommand
{
	private String m_data;
	private long m_timeout;
	private Element m_root;
	
	public XmlLoadingThread(String data, long timeout)
	{
		m_data = data;
		m_timeout = timeout;
	}
	
	protected long getTimeout() throws PssInternalException
	{
		return m_timeout;
	}

	protected void performTimedWork() throws Exception
	{
		m_root = XmlBuilder.loadString(m_data).getRoot();
	}
	
	public Element getElement()
	{
		return m_root;
	}

}
