/*
 * Exposes the OS flavor as a single per-server value under a key built by the helper, rather than
 * as a table. Unlike EntryServerOsFlavor, it ignores clusters and takes its default from the
 * installed main server's flavor. That default is written only when none is present.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerOsFlavorForCli extends CollectionEntryDetectOneField
{
	/**
	 * Helper supplying the per-server key and mandatory rule.
	 */
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerOsFlavorForCli(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");

		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}

	// ------------------------------------------------------------------------
	// implementation
	// ------------------------------------------------------------------------

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		// Mandatory status is left to the helper.
		return m_util.isMandatory(this);
	}

	// ------------------------------------------------------------------------

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		// The helper builds the flavor key from this server's name, the same prefix the
		// installation folder entry uses as a scope dependency.
		return m_util.getRequiredField(this, "server-machine-flavor-");
	}

	// ------------------------------------------------------------------------

	@Override
	protected void handleDefaults() throws PssInternalException
	{
		// take default from the installed main server, unless already set
		OsFlavor flavor = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer().getOsFlavor();
		// The main server's flavor is looked up even when a default already exists, but it is only
		// written if none is set, so an earlier default is kept.
		if (getDefaults().getParameter(getRequiredField()) == null)
			{
				getDefaults().setDefaultValue(getRequiredField(), flavor.getCode());
			}
	}
}
