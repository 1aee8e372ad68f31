package com.sydalia.shared.util.requests.progress.restart;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;

import org.jdom.Element;

/**
 * The request that asks the UI for a restart. 
 * Sends the restart timeout and registers the recovery class and user id 
 * for {@link ActionRestart}.
 */
public class NotifyRequestRestart extends NotifyRequest
{
	/**
	 * Parameter element names
	 */
	public static final String RESTART = "restart";
	public static final String TIMEOUT = "timeout";
 
	/**
	 * Create a restart request; a null timeout uses the default.
	 */
	public NotifyRequestRestart(Integer timeout, Class<? extends InterfaceRestartRecover> handlingClass, int userId) {

		if (timeout == null)
		{
			// With a null timeout, 300 * 1000 = 300000 ms is sent, which is 5 minutes.
			m_timeout = 300 * 1000; // default 5 minutes
		}
		else
		{
			m_timeout = timeout;
		}

		m_handlingClass = handlingClass;
		m_userId = userId;
	}

	/**
	 * Convert instance to xml 
	 * @throws PssInternalException 
	 */
	@Override
	public Element toXml() throws PssInternalException
	{
		Element result = super.toXml();

		Element restart = new Element(RESTART);
		restart.addContent(new Element(TIMEOUT).setText(Integer.toString(m_timeout)));

		result.addContent(restart);

		// register for the restart action handling the user response
		ActionRestart.m_handlingClass = m_handlingClass;
		ActionRestart.m_userId = m_userId;

		return result;
	}

	/**
	 * Timeout in millis sent to the UI.
	 */
	private int m_timeout;	
	private Class<? extends InterfaceRestartRecover> m_handlingClass;
	private int m_userId;
}
