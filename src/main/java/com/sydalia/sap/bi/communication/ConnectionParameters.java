package com.sydalia.sap.bi.communication;

/**
 * The logon details of one SAP BI system, as JCo needs them to open a client pool.
 * The SID names the pool, so two objects with the same SID share one pool.
 */
public class ConnectionParameters {

	private String m_sid;
	private String m_client;
	private String m_user;
	private String m_password;
	private String m_language;
	private String m_server;
	private String m_systemNumber;

	public ConnectionParameters(String sid, String client, String user, String password,
			String language, String server, String systemNumber) {
		m_sid = sid;
		m_client = client;
		m_user = user;
		m_password = password;
		m_language = language;
		m_server = server;
		m_systemNumber = systemNumber;
	}

	public String getSID() {
		return m_sid;
	}

	public String getClient() {
		return m_client;
	}

	public String getUser() {
		return m_user;
	}

	public String getPassword() {
		return m_password;
	}

	public String getLanguage() {
		return m_language;
	}

	public String getServer() {
		return m_server;
	}

	public String getSystemNumber() {
		return m_systemNumber;
	}
}
