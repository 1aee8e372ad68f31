package com.sydalia.infra.agents.core.operation;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.response.AgentResponse;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * 
 * This class represents the agent command
 */

public abstract class AgentOperation {
	
	/**
	 * Identifies the operation; FactoryAgentOperation matches the incoming command string against
	 * this code.
	 */
	public abstract String getRequestCode();
	public abstract String getRequestDescription();
	public abstract AgentResponse getRequestHandler();
	protected abstract Permission getRequiredPermission() throws PssInternalException;

	/**
	 * Default timeout is 60000 ms, one minute; subclasses with longer work override it.
	 */
	public int getRequestTimeout() {
		String timeout = "60000";
		return Integer.parseInt(timeout);	
	}
	
	/**
	 * @param request (xml of web call request) 
	 * @param agent is the agent which should process the request. The agent is used for user permissions verification. 
	 * @throws PssInternalException 
	 */
	public void verifyPermissions(Element request, AgentWithStatus agent) throws PssInternalException {
		// A null request skips the permission check entirely, so permissions apply only when the
		// request XML is present.
		if (request == null) {
			//request == null is possible in case that the request is a parameter of another (compound) request
			return;
		}
		// The request must carry a numeric login-user-id child; the permission check uses that
		// user.
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		UserPermissionsManager user = new UserPermissionsManager(userId);
		agent.verifyPermission(user, getRequiredPermission());
	}
}
