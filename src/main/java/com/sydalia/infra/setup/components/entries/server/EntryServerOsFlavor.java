/*
 * Offers Unix and Windows as a two-column table of flavor code and localized text, stored under
 * 'os-flavor' and 'os-flavor-display'. For a cluster member, the default comes from the OS type in
 * the cluster template. Otherwise it comes from the installed main server. Both columns get a
 * default, so the display text matches the chosen code.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.cluster.core.ClusterTemplateRegistry;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.LinkedList;
import java.util.List;

public class EntryServerOsFlavor extends CollectionEntryDetectTable
{
	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerOsFlavor(SetupProcess process) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");
	}
	
	// ------------------------------------------------------------------------
	// implementation
	// ------------------------------------------------------------------------

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		// Fixed key, not per server, since this entry has no helper.
		return "os-flavor";
	}

	// ------------------------------------------------------------------------

	@Override
	protected void handleDefaults() throws PssInternalException
	{
		// The same language is used here and in buildTable, so the default's display text matches
		// the row's.
		UiLanguage language = new UiLanguage(getParameters());
		OsFlavor flavor;

		Integer clusterId = getParameters().getParameterValueAsInteger("cluster-id", false);
		// A null cluster id means the machine is not a cluster member.
		if (clusterId == null)
			{
				// not a cluster member - get default from target server
				flavor = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer().getOsFlavor();
			}
		else
			{
				// cluster member - get default from cluster template
				DbCluster dbCluster = DbCluster.loadById(clusterId, true);
				// The template holds an OS type, and that type's flavor becomes the default.
				OsType type = new ClusterTemplateRegistry(dbCluster).getOsType();
				flavor = type.getOsFlavor();
			}

		getDefaults().setDefaultValue(getRequiredField(), flavor.getCode());
		// The display column is keyed by appending '-display' to the field key, which matches the
		// column names set in buildTable.
		getDefaults().setDefaultValue(getRequiredField() + "-display", flavor.getResourceText(language));
	}

	// ------------------------------------------------------------------------

	@Override
	protected void buildTable() throws PssInternalException
	{
		UiLanguage language = new UiLanguage(getParameters());
		// The first column holds codes and the second holds localized display text.
		setNames(getRequiredField(), getRequiredField() + "-display");

		List<OsFlavor> flavors = new LinkedList<OsFlavor>();
		// Only these two flavors are offered, with Unix listed first.
		flavors.add(FactoryOsFlavor.UNIX);
		flavors.add(FactoryOsFlavor.WINDOWS);
		for (OsFlavor flavor : flavors)
			{
				addRow(flavor.getCode(), flavor.getResourceText(language));
			}
	}
}
