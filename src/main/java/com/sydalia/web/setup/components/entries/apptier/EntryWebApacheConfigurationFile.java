/*
 * Collection entry that detects the single field web-apache-configuration-file, with every other
 * behavior inherited from CollectionEntryDetectOneField.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebApacheConfigurationFile extends CollectionEntryDetectOneField {

	public EntryWebApacheConfigurationFile(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-apache-configuration-file";
	}
}
