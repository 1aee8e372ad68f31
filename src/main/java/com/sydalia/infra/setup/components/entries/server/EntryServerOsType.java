/*
 * Builds a table of installable OS types, restricted to those whose flavor is Unix. The table has
 * code and localized-name columns under 'os-type' and 'os-type-display'. Rows follow the order in
 * which the factory's iterator returns the types.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Iterator;

public class EntryServerOsType extends CollectionEntryDetectTable
{
	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerOsType(SetupProcess process) throws PssInternalException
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
		// Fixed key shared by all servers.
		return "os-type";
	}

	// ------------------------------------------------------------------------

	@Override
	protected void buildTable() throws PssInternalException
	{
		UiLanguage language = new UiLanguage(getParameters());
		// The code column comes first and the display column is named by appending '-display'.
		setNames(getRequiredField(), getRequiredField() + "-display");

		// Only types the factory reports as installable are considered.
		Iterator<OsType> iterator = new FactoryOsType().getAllInstallableTypes().iterator();
		while (iterator.hasNext())
			{
				OsType osType = iterator.next();

				// list Unix flavors only
				if (osType.getOsFlavor().equals(FactoryOsFlavor.UNIX))
					{
						// Types of any other flavor, such as Windows, are skipped, so only Unix
						// types are listed.
						addRow(osType.getCode(), osType.getResourceText(language));
					}
			}
	}
}
