package com.sydalia.infra.cli.drivers.settingsadmin;

import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.cli.drivers.settingsadmin.grouping.ExportGroupingSettings;
import com.sydalia.infra.cli.drivers.settingsadmin.locations.ExportLocationsSettings;
import com.sydalia.infra.cli.drivers.settingsadmin.sla.ExportSlaSettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Gives the exporter of the dialog named by the "dialog" argument.
 */
public class ExportFactory {

	public static final String GROUPING = "grouping";
	public static final String SLA = "sla";
	public static final String LOCATIONS = "locations";

	public ExportSettings getDriver(Arguments arguments) throws PssInternalException {
		String dialog = arguments.getArgument("dialog", true);

		ExportSettings exportSettings;
		if (dialog.equalsIgnoreCase(GROUPING)) {
			exportSettings = new ExportGroupingSettings();
		} else if (dialog.equalsIgnoreCase(SLA)) {
			exportSettings = new ExportSlaSettings();
		} else if (dialog.equalsIgnoreCase(LOCATIONS)) {
			exportSettings = new ExportLocationsSettings();
		} else {
			throw new InfraException(null, "dialog (" + dialog + ") argument value is invalid, specify one of: " 
					+ GROUPING + ", " + SLA + ", " + LOCATIONS);
		}

		exportSettings.setArguments(arguments);
		return exportSettings;
	}
}
