/*
 * Supplies the editable web-site-name field with a fixed default path: /irj for the application
 * type tested in getValue and / for all others.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebSiteName extends CollectionEntryDetectOneField
{
	public EntryWebSiteName(SetupProcess parent) throws PssInternalException {
		super(parent);		
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-site-name";
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}
	
	@Override
	protected String getValue() throws PssInternalException {  
		// The value depends only on the application type and no detection script runs, so the
		// result is the same on every call with the same parameters.
		if (new ApplicationType(getParameters()).isType("SAP Portal"))
			return "/irj";
		else
			return "/";
	}
}
