/*
 * Validation step with no user answer: it checks the server's resolved port through
 * IpUtil.validatePort and then records the port value for the changed-server-name handling. It is
 * in scope only when the port scope exists, and it is mandatory whenever the util says the server
 * entries are.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerPortValidate extends CollectionEntryNoResponse {
	private ServerEntryUtil m_util;
	
	public EntryServerPortValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		if (!m_util.isScopeExists(this, "server-machine-port-", forceMandatory)) return false;
		return super.isScopeExist(forceMandatory);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return m_util.isMandatory(this);
	}

	@Override
	protected void execute() throws PssInternalException {
		// If validatePort throws, the exception propagates and the value is not recorded by the
		// next line.
		IpUtil.validatePort(m_util.getServerPort(this));
		m_util.setDefaultForChangedServerName(this, "server-machine-port-");
	}
	
}
