/*
 * Lets the user pick an Other tier instance name from the proxy's instances of that technology,
 * listed as sorted names. When application-type-filter is set, the list is narrowed to
 * apptier-name, the entry is disabled and the default is apptier-name itself. Otherwise the
 * default is the name of the instance whose id is in instance-id.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EntryOtherInstanceName extends CollectionEntryDetectTable {

	public static final String INSTANCE_ID = "instance-id";

	public EntryOtherInstanceName(SetupProcess process) throws PssInternalException {
		super(process);
		addScope ( "detected-proxy-id" );
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "instance-name";
	}

	/**
	 * Any value of application-type-filter counts as installer mode; only a null value returns
	 * false.
	 */
	private boolean isApplicationInstaller() throws PssInternalException {
		String applicationFilter = getParameters().getParameterValue("application-type-filter", false);
		if (applicationFilter == null) {
			return false;
		}
		return true;
	}

	@Override
	protected void buildTable() throws PssInternalException {
		setNames(getRequiredField(), getRequiredField() + "-display");
		DbInstances dbInstances = DbInstances.loadByTechnology(getSetupProcess().getProxy(), RegisteredProductInsight.TECHNOLOGY_OTHER, true);
		
		if (isApplicationInstaller()) {
			String apptier = getParameters().getParameterValue("apptier-name", true);
			dbInstances = dbInstances.filterByName(apptier);
		}

		// outside edit mode each name is listed once
		List<String> instancesNames = new ArrayList<String>();
		for (DbInstance dbInstance : dbInstances) {
			String instanceName = dbInstance.getName();
			// In edit mode duplicates are kept, so a name shared by several instances appears once
			// per instance.
			if (instancesNames.contains(instanceName) && !(getSetupProcess().getMode() instanceof SetupModeEdit)) {
				continue;
			}
			instancesNames.add(dbInstance.getName());
		}
		// Sorting after de-duplication gives alphabetical rows, and each row uses the same name
		// for value and display.
		Collections.sort(instancesNames);

		for (String instanceName : instancesNames) {
			addRow(instanceName, instanceName);
		}
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		String instanceName = getDefaultInstanceName();

		if (instanceName == null) {
			return;
		}
		getDefaults().setDefaultValue(getRequiredField(), instanceName);
		getDefaults().setDefaultValue(getRequiredField() + "-display", instanceName);
	}

	private String getDefaultInstanceName() throws PssInternalException {
		if (isApplicationInstaller()) {
			return getParameters().getParameterValue("apptier-name", true);
		}
		String instanceId = getParameters().getParameterValue(INSTANCE_ID, false);
		if (instanceId == null) {
			return null;
		}
		// parseInt throws NumberFormatException for a non-numeric instance-id; an id with no
		// stored instance yields no default.
		DbInstance dbInstance = DbInstance.loadById(Integer.parseInt(instanceId), false);
		if (dbInstance == null) {
			return null;
		}
		return dbInstance.getName();
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		if (isApplicationInstaller()) {
			return false;
		}
		// Outside installer mode, whether the entry is enabled is decided by the parent table
		// entry.
		return super.isEnabled();
	}

}
