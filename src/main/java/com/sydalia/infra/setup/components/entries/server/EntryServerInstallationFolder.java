/*
 * Supplies the optional per-server installation folder and computes its default. handleDefaults
 * draws on three sources. The first is the folder recorded for a server already installed under
 * this prefix. The second is the folder reported by the server's listener, used when
 * force-advanced blocks fields and the listener is up. The third, for a new server, is a value
 * carried over from a changed server name, or otherwise a default taken from the cluster template
 * or the OS flavor. The field needs the flavor and port parameters in scope and is disabled while
 * fields are blocked.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.cluster.core.ClusterTemplateRegistry;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessageConstants;

public class EntryServerInstallationFolder extends CollectionEntryDetectOneField
{
	/**
	 * Used only to build the '<prefix>-server-machine-name' key read in handleDefaults.
	 */
	private String m_prefix;
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerInstallationFolder(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");

		m_prefix = prefix;
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}

	// ------------------------------------------------------------------------
	// implementation
	// ------------------------------------------------------------------------

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		// Flavor is checked before port, and either one failing short-circuits the base class
		// check.
		if (!m_util.isScopeExists(this, "server-machine-flavor-", forceMandatory))
			{
				return false;
			}

		if (!m_util.isScopeExists(this, "server-machine-port-", forceMandatory))
			{
				return false;
			}

		return super.isScopeExist(forceMandatory);
	}

	// ------------------------------------------------------------------------

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		return false;
	}

	// ------------------------------------------------------------------------

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return m_util.getRequiredField(this, "server-machine-installation-folder-");
	}

	// ------------------------------------------------------------------------

	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		EntryServerForceAdvanced forceAdvanced = EntryServerForceAdvanced.getEntry(this, m_util);
		if (forceAdvanced.isBlockFields())
			{
				return false;
			}

		return super.isEnabled();
	}

	// ------------------------------------------------------------------------

	@Override
	protected void handleDefaults() throws PssInternalException
	{
		// Stays empty when fields are blocked but the listener is down, so an empty string is
		// stored as the default in that case.
		String folder = "";
		// The name also forms the suffix of the default key written at the end.
		String name = getParameters().getParameterValue(m_prefix + "-server-machine-name", true);
		if (SetupProcessServer.isInstalledOnServer(getParameters(), m_prefix))
			{
				// An installed server's recorded folder takes precedence over every other source.
				folder = m_util.getInstalledDbServer(this).getInstallationFolder();
			}
		else
			{
				EntryServerForceAdvanced forceAdvanced = EntryServerForceAdvanced.getEntry(this, m_util);
				if (forceAdvanced.isBlockFields())
					{
						// listener is up - get folder from requested server
						if (forceAdvanced.isListenerUp())
							{
								CommunicationVerifier verifier = new CommunicationVerifier();
								// Asks the listener at this server's name and port; the folder it
								// reports becomes the default.
								verifier.verifyListener(name, m_util.getServerPort(this), true, false);
								folder = verifier.getFolder();
							}
					}
				else
					{
						// default for changed server name?
						if (m_util.loadDefaultForChangedServerName(this, "server-machine-installation-folder-"))
							{
								// A value restored for a renamed server ends the method here, so
								// no computed default overwrites it.
								return;
							}

						// get default folder
						folder = getDefaultFolderForNewServer(name);
					}
			}

		// The key is the prefix plus the raw name; for example, name 'srv1' gives
		// 'server-machine-installation-folder-srv1'.
		getDefaults().setDefaultValue("server-machine-installation-folder-" + name, folder);
	}

	// ------------------------------------------------------------------------

	private String getDefaultFolderForNewServer(String name) throws PssInternalException
	{
		// A null cluster id means the machine is not a cluster member, so the folder is derived
		// from its flavor. For a brand constant B, this gives C:\B for Windows and /opt/B for any
		// other flavor.
		Integer clusterId = getParameters().getParameterValueAsInteger("cluster-id", false);
		if (clusterId == null)
			{
				// not a cluster member
				String flavor = getParameters().getParameterValue("server-machine-flavor-" + name, true);
				String brand = new UiMessageConstants().getConstant("BRAND");
				// Only the Windows flavor takes the drive path; every other flavor string falls
				// through to the /opt/ path.
				if (new OsFlavorWindows().equals(flavor))
					{
						return "C:\\" + brand;
					}

				return "/opt/" + brand;
			}

		// Cluster members ignore the OS flavor and use the installation folder from the cluster's
		// template registry.
		DbCluster dbCluster = DbCluster.loadById(clusterId, true);
		return new ClusterTemplateRegistry(dbCluster).getInstallationFolder();
	}
}
