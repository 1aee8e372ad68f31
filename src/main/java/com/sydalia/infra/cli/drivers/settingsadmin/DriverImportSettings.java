package com.sydalia.infra.cli.drivers.settingsadmin;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.cli.drivers.settingsadmin.grouping.ImportGroupingSettings;
import com.sydalia.infra.cli.drivers.settingsadmin.locations.ImportLocationsSettings;
import com.sydalia.infra.cli.drivers.settingsadmin.sla.ImportSlaSettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Imports the settings of one dialog (grouping, sla or locations, the "dialog" argument) from the
 * XML file of the "settingsfile" argument, after backing up the current ones. Imported definitions
 * are added or updated; existing ones missing from the file are kept.
 */
public class DriverImportSettings extends DriverRunThroughMainLocally
{
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		getArguments().addValidArgument("dialog");
		getArguments().addValidArgument("settingsfile");
		super.addValidArguments();
	}

	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		ImportSettings importSettings = getImportSettings(getArguments().getArgument("dialog", true));
		importSettings.setArguments(getArguments());
		importSettings.doImport(getUserId());
	}

	private ImportSettings getImportSettings(String dialog) throws PssInternalException
	{
		if (dialog.equalsIgnoreCase(ExportFactory.GROUPING))
		{
			return new ImportGroupingSettings();
		}
		if (dialog.equalsIgnoreCase(ExportFactory.SLA))
		{
			return new ImportSlaSettings();
		}
		if (dialog.equalsIgnoreCase(ExportFactory.LOCATIONS))
		{
			return new ImportLocationsSettings();
		}
		throw new InfraException(null, "dialog (" + dialog + ") argument value is invalid, specify one of: "
				+ ExportFactory.GROUPING + ", " + ExportFactory.SLA + ", " + ExportFactory.LOCATIONS);
	}
}
