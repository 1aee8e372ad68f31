/*
 * Checks a user name and password through RolesManager and, on success, records the resulting user
 * id in the current session under "UserID".
 */
package com.sydalia.tomcat.bootstrap;

import com.sydalia.shared.util.roles.RolesManager;
import com.sydalia.shared.util.roles.core.login.ExternalLogin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Login {

	private static final String USER_ID = "UserID";

	private boolean isLogin = false;
	private String userId;

	public Login(final String user, final String pass,
			final HttpServletRequest req) {
		try{
			HttpSession session = req.getSession(false);
			ExternalLogin login = RolesManager.login(user, pass, false);
			userId = String.valueOf(login.getUserId());
			isLogin = true;
			// Any exception, including one from this call, resets isLogin to false in the catch
			// block.
			session.setAttribute(USER_ID, userId);
		}catch(Exception e){
			isLogin = false;
			e.printStackTrace();
		}
	}

	public boolean isLogin() {
		return isLogin;
	}

	public String getUserId() {
		return userId;
	}
}
