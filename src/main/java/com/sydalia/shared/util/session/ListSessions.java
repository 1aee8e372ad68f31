package com.sydalia.shared.util.session;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.PrintStream;

import org.jdom.Document;

/**
 * ListSessions is capable of printing all sessions. It used for debug purposes.
 */
public class ListSessions implements ServerClassInterface
{
	public static final String SERVICE_ID = "in-list-sessions";

	/**
	 * Prints information about the registered sessions to the response stream.
	 * This function is used for debugging purposes.
	 * All the sessions are printed regardless of their status and there is no filter logic
	 * which reduces the number of sessions being displayed.
	 * The request's xml names the login user ("login-user-id"), who must have the administration
	 * view permission, as for the users list.
	 */	
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception
	{
		Document xml = myData.getXml();
		if (xml == null || !Users.getInstance().loadUserById(XmlUtility.getChildTextMandatoryAsInt(xml.getRootElement(),
				Users.LOGIN_USER_ID_PARAMETER)).hasPermissionOnI3TechnologyAllProxies(UserPermissionsManager.ADMINISTRATE_VIEW))
		{
			throw new InfraException(17859, "you do not have permission to perform this operation");
		}

		// clear stream
		EnhancedInputStream in = new EnhancedInputStream(myData.getInputStream());
		in.copyToNull();
		EnhancedOutputStream out = new EnhancedOutputStream(myData.getOutputStream());
		PrintStream pout = out.getUtf8PrintStream();

		// call the manager's static function
		SessionManager.list(pout);
	}
}
