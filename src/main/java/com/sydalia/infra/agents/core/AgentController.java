/*
 * Runs one operation against one agent as a Runnable and holds the outcome until a caller collects
 * it. run passes the operation and request element to the agent's handleRequest, together with the
 * alternate response the servers-down helper gives for that agent. It then marks itself done and
 * wakes the threads waiting on the shared notification object. A caller checks isFinished before
 * calling addResponse.
 */
package com.sydalia.infra.agents.core;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.operation.AgentOperation;
import com.sydalia.infra.agents.core.response.AgentResponse;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class AgentController implements Runnable
{
	private AgentWithStatus m_agent;
	private AgentOperation m_request;
	private Object m_notification;
	private Element m_requestElement;
	
	
	private NonInfraAgentsServersDown m_serversDown;
	private AgentResponse m_agentResponse;
	private boolean m_done = false;
	private Throwable m_error = null;
	
	
	public AgentController(AgentWithStatus agent, AgentOperation request, Object notificationObject, Element requestElement, NonInfraAgentsServersDown serversDown)
	{
		m_agent = agent;
		m_request = request;
		m_notification = notificationObject;
		m_requestElement = requestElement;
		
		m_serversDown = serversDown;
	}
	
	
	public void run()
	{
		try
		{
			doWork();

			//catch all errors - i.e. - also all the unchecked exceptions
		}
		catch (Throwable e)
		{
			m_error = e;
		}
		finally
		{
			m_done = true;
			// This sits in finally, so waiters on the notification object are woken even when
			// handleRequest throws.
			synchronized (m_notification)
			{
				m_notification.notifyAll();
			}
		}
	}
	
	
	private void doWork() throws PssInternalException
	{
		m_agentResponse = m_agent.handleRequest(m_request, m_requestElement, m_serversDown.getAlternateResponse(m_agent));
	}
	
	
	public boolean isFinished()
	{
		return m_done;
	}
	
	
	public void addResponse(Element response) throws PssInternalException
	{
		// Any error caught in run, checked or unchecked, is logged and added as an XML error
		// element in place of the agent response.
		if (m_error != null)
		{
			Element error = ExceptionHandler.logAndReturnXmlError(m_error, AgentsLogger.getLogger());
			response.addContent(error);
		}
		else
		{
			response.addContent(m_agentResponse.toXml(true));
		}
	}
}
