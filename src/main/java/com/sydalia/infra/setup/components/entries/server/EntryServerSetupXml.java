/*
 * Supplies the per-server setup file content as the default for a single detected field. Scope
 * depends on the helper and the "server-machine-port-" stem. In handleDefaults, the server's port
 * is first written under its alias. Then server parameters are built from
 * "<prefix>-server-machine-name", and a SetupFile's content becomes the default for the field
 * resolved from the "setup-xml-" stem.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerSetupXml extends CollectionEntryDetectOneField
{
	/**
	 * Public stem for the setup-file field; getRequiredField passes it to the helper.
	 */
	public static final String SETUP_XML = "setup-xml-";

	/**
	 * Kept because handleDefaults needs the raw prefix to build the server-name parameter key.
	 */
	private String m_prefix;
	private ServerEntryUtil m_util;

	public EntryServerSetupXml(SetupProcess setupProcess, String prefix, String isRunningMasterParameter)
			throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		m_prefix = prefix;
		m_util = new ServerEntryUtil(prefix,isRunningMasterParameter);
		m_util.handleScope(this);
	}

	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		if (! m_util.isScopeExists(this, "server-machine-port-", isUninstall)) return false;
		return super.isScopeExist(isUninstall);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return m_util.getRequiredField(this, SETUP_XML);
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// The alias comes from the helper. For alias "srv1", the port is stored as
		// "server-machine-port-srv1".
		String alias = m_util.getServerName(this);
		// Sets the port before the SetupFile is built. The file content is generated after this,
		// and the port parameter is then already filled.
		getParameters().setParameter("server-machine-port-" + alias, m_util.getServerPort(this));
		// For prefix "node", the name parameter read is "node-server-machine-name".
		ServerParameters serverParameters = new ServerParameters(getSetupProcess(), m_prefix + "-server-machine-name", true);
		SetupFile setupFile = new SetupFile(serverParameters, getSetupProcess());
		getDefaults().setDefaultValue(getRequiredField(), setupFile.getContent());
	}
}
