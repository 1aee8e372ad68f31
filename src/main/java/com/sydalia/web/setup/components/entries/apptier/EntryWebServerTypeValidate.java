/*
 * Validates web-type against the list from the first EntryWebServerType entry, so the accepted
 * values follow the same cluster and application-type filtering as the offered list.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebServerTypeValidate extends CollectionEntryNoResponse {

	public EntryWebServerTypeValidate(SetupProcess parent) throws PssInternalException {
		super(parent);
		// is-cluster is scoped because the allowed list depends on it.
		addScope("web-type");
		addScope("is-cluster");
	}

	protected void execute() throws PssInternalException {
		EntryWebServerType entryWebServerType = (EntryWebServerType) getEntries().getFirstEntryByClass(EntryWebServerType.class);
		getParameters().validateCollection("web-type", true, entryWebServerType.getList(), true);
	}
}
