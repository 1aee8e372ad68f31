/*
 * No-response entry that sets the default of install-insight to true when executed. Later entries
 * read that flag, such as the required-components check and the support-matrix check.
 */
package com.sydalia.insight.setup.components.entries.framework;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInsightFocalInstall extends CollectionEntryNoResponse {

	public EntryInsightFocalInstall(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected void execute() throws PssInternalException {
		getDefaults().setDefaultValue("install-insight", true);
	}
}
