/*
 * Describes the "start" agent command, whose reply is parsed as a status. Besides the shared
 * operation contract it carries a user name and a password that setPassword stores as given.
 * getPassword decrypts that stored value with I3Encrypt on each call, so setPassword must receive
 * the encrypted text and be called before getPassword.
 */
package com.sydalia.infra.agents.core.operation;

import com.sydalia.infra.agents.core.response.AgentResponse;
import com.sydalia.infra.agents.core.response.AgentResponseStatus;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

public class AgentOperationStart extends AgentOperation {
	
	private String m_user;
	/**
	 * Holds exactly what setPassword received; decryption happens only in getPassword.
	 */
	private String m_encryptedPassword;
	
	public static final String OPERATION_CODE = "start";

	@Override
	public String getRequestCode() {
		return OPERATION_CODE;
	}

	@Override
	public String getRequestDescription() {
		return "start";
	}
	
	@Override
	public AgentResponse getRequestHandler() {
		return new AgentResponseStatus();
	}
	
	public void setUser(String user) {
		m_user = user;
	}
		
	public void setPassword(String password) {
		m_encryptedPassword = password;
	}
	
	public String getUser() {
		return m_user;
	}
	
	/**
	 * Decrypts afresh on each call; an InfraException from decryption is rethrown as a new
	 * InfraException with an "encryption error" message.
	 */
	public String getPassword() throws PssInternalException {
		try {
			return new I3Encrypt().decrypt(m_encryptedPassword);
		} catch (InfraException e) {
			throw new InfraException(e, "encryption error");
		}
	}
	
	@Override
	protected Permission getRequiredPermission() throws PssInternalException {
		return UserPermissionsManager.ADMINISTRATE_EXECUTE;
	}

}
