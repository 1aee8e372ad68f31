/*
 * Writes audit entries through a dedicated audit logger's config method, each tagged with message
 * id 1000029 and holding the user name and the supplied information.
 */
package com.sydalia.infra.security.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.users.User;

public class Auditing
{
	private static Logger m_log = LogService.loadLogger("com.sydalia.infra.security.audit", null,"IN","FP",null,null,false,null);
			
	public static void log(int userId, String information) throws PssInternalException
	{
		// A numeric user ID is first resolved to its name through Users, so both overloads write
		// the same name-based entry.
		User user = Users.getInstance().loadUserById(userId);
		log(user.getName(), information);
	}
	
	public static void log(String userName, String information) throws PssInternalException
	{
		m_log.config("1000029", "user %s data %s", new Object[] { userName, information });
	}

}
