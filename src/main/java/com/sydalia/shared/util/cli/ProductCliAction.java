package com.sydalia.shared.util.cli;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Base class of a product CLI action, served as a request of a product handler. The CLI sends the
 * action parameters in the request; the action checks the permission of the logged in user, runs,
 * and returns the messages it added, which the CLI prints.
 */
public abstract class ProductCliAction implements InterfaceRequestXml
{
	private Element m_request;
	private Parameters m_parameters;
	private UserPermissionsManager m_userPermissionsManager = null;
	private UiMessages m_messages = new UiMessages();

	/**
	 * Verifies the permission, runs the action and returns its messages in the response.
	 */
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		m_request = request;
		m_parameters = ParametersXml.produce(request);
		verifyPermission();
		doCli();
		response.addContent(m_messages.toXml());
	}

	/**
	 * No stream is returned.
	 */
	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	/**
	 * Performs the action.
	 */
	protected abstract void doCli() throws PssInternalException;

	/**
	 * Verifies the logged in user may perform the action; throws if not.
	 */
	protected abstract void verifyPermission() throws PssInternalException;

	/**
	 * @return the parameters the CLI sent
	 */
	protected Parameters getParameters()
	{
		return m_parameters;
	}

	/**
	 * @return the permissions of the user logged in the CLI
	 */
	protected UserPermissionsManager getUserPermissionsManager() throws PssInternalException
	{
		if (m_userPermissionsManager == null)
			m_userPermissionsManager = new UserPermissionsManager(m_request);
		return m_userPermissionsManager;
	}

	/**
	 * Adds a message to be printed by the CLI.
	 */
	protected void addMessage(UiMessage message) throws PssInternalException
	{
		m_messages.add(message);
	}
}
