/*
 * Validates the SSL port after collection, without asking the user anything. It runs only when the
 * helper reports the SSL-port, listener-port and SSL-flag stems all in scope. It does nothing when
 * the SSL flag is false. Otherwise it checks that the SSL port is valid and differs from the
 * listener port, and only then records the SSL port through setDefaultForChangedServerName.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerSslPortValidate extends CollectionEntryNoResponse {

	private ServerEntryUtil m_util;
	
	public EntryServerSslPortValidate(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix,isRunningMasterParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		// All three stems must be in scope, because execute reads the SSL flag and validate reads
		// both ports.
		if (! m_util.isScopeExists(this, "server-machine-ssl-port-", isUninstall)) return false;
		if (! m_util.isScopeExists(this, "server-machine-port-", isUninstall)) return false;
		if (! m_util.isScopeExists(this, "server-machine-ssl-", isUninstall)) return false;
		return super.isScopeExist(isUninstall);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;		
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		String sslParameter = m_util.getParameterName(this, "server-machine-ssl-");
		// When SSL is off, the port is neither checked nor recorded.
		if (! getParameters().getParameterValueAsBoolean(sslParameter, true)) return;
		validate();
		// Runs only when validate has not thrown, so an invalid port is never recorded.
		m_util.setDefaultForChangedServerName(this, "server-machine-ssl-port-");
	}
	
	/**
	 * Checks that the SSL port parameter is a valid port, then compares it with the listener port.
	 */
	private void validate() throws PssInternalException
	{
		String parameter = m_util.getParameterName(this, "server-machine-ssl-port-");
		getParameters().validatePort(parameter, true);
		String sslPortParameter = m_util.getParameterName(this, "server-machine-ssl-port-");
		int sslPort = getParameters().getParameterValueAsInteger(sslPortParameter, true);
		String listenerPortParameter = m_util.getParameterName(this, "server-machine-port-");
		int listenerPort = getParameters().getParameterValueAsInteger(listenerPortParameter, true);
		// Different ports pass, for example 443 against 80. Equal ports, such as 443 and 443, fall
		// through and raise error 11320 with both values attached.
		if (sslPort != listenerPort) return;
		InfraException exception = new InfraException(11320, "ssl port and listener port must be different");
		exception.setParameter("ssl-port", sslPort);
		exception.setParameter("listener-port", listenerPort);
		throw exception;		
	}
}
