package com.sydalia.infra.cli.drivers.settingsadmin;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Exports the settings of one dialog (grouping, sla or locations, the "dialog" argument) to the
 * XML file of the "settingsfile" argument, in the form DriverImportSettings reads.
 */
public class DriverExportSettings extends DriverRunThroughMainLocally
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
		new ExportFactory().getDriver(getArguments()).doExport();
	}
}
