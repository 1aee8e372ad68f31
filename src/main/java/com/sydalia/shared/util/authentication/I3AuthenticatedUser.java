/*
 * Holds a user's name, fixed at construction, and the login reply element that the authenticator
 * attaches after a successful login.
 */
package com.sydalia.shared.util.authentication;

import org.jdom.Element;

public class I3AuthenticatedUser {
	private String m_name;
	private Element m_loginData;
	
	public I3AuthenticatedUser(String userName) {
		m_name = userName;
	}

	public String getName() {
		return m_name;
	}
	
	public void setLoginData(Element data) {
		m_loginData = data;
	}
	
	public Element getLoginData() {
		return m_loginData;
	}

}
