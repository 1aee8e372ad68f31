/*
 * A session of type "local" whose operations have no effect. close, connect, login, postLogin and
 * both runCommand methods do nothing. isConnected always returns false, the line separator is
 * empty and the directory creation command is null.
 */
package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class LocalSession extends AbstractSession {

	protected LocalSession(ConnectionProperties properties, SessionConfig sessionConfig) throws SessionException {
		// Hands the properties and config to AbstractSession under the type name "local"; the null
		// checks that follow leave the object unchanged.
		super(properties, "local", sessionConfig);

		if (m_connectionProperties.getHostName() == null) {

		}
		if (m_connectionProperties.getHostOSType() == null) {

		}
		if (m_connectionProperties.getUser() == null) {

		}
		if (m_connectionProperties.getPassword() == null) {

		}
	}

	public void close() throws SessionException {
	}

    public boolean isConnected() {
        return false;
    }

	public void runCommand(String command, InputStream commandInputStream, long timeout, OutputStream resultOutputStream) throws SessionException {
	}

	public void runCommand(Command command, Properties envp, String workingDir, long timeout, OutputStream resultOutputStream) throws SessionException, TimeoutException {
	}

	protected void connect() throws SessionException {
	}
	
	protected void login() throws SessionException {
	}
	
	protected void postLogin() throws SessionException {
	}

	/**
	 * An empty separator gives callers nothing to split command output on.
	 */
	public String getLineSeparetor() {
		return "";
	}
	
	protected String getDirCreateCommand() {
		return null;
	}
}
