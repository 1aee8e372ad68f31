/*
 * Offers the known Oracle versions as a selectable table and keeps a display label in step with
 * the chosen version. buildTable fills one row per version from FactoryOracleVersion, holding its
 * code and its localized text, and handleDefaults derives "oracle-version-display" from an
 * existing oracle-version default.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.types.version.FactoryOracleVersion;
import com.sydalia.oracle.setup.components.types.version.OracleVersion;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

/**
 * 
 * entry that detects the version of oracle
 *
 */

public class EntryOracleVersion extends CollectionEntryDetectTable {

	public EntryOracleVersion(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		
		addScope("setup-mode");
		
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "oracle-version";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		UiLanguage language = new UiLanguage(getParameters());
		String version = getDefaults().getParameterValue("oracle-version");
		// When no oracle-version default exists yet, no display default is set either.
		if (version != null) {
			getDefaults().setDefaultValue(getRequiredField() + "-display", new FactoryOracleVersion().getByName(version, getSetupProcess()).getResourceText(language));
		}
	}

	@Override
	protected void buildTable() throws PssInternalException {
		
		UiLanguage language = new UiLanguage(getParameters());
		
		// The first column holds the stored value (oracle-version), the second the label shown to
		// the user (oracle-version-display).
		setNames(getRequiredField(), getRequiredField() + "-display"); 
		
		// Rows appear in the order the factory returns its types.
		for (OracleVersion version : (new FactoryOracleVersion()).getAllTypes()) {
			addRow(version.getCode(), version.getResourceText(language));
		}
	}
}
