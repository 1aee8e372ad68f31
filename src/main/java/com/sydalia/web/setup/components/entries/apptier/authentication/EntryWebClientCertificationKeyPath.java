/*
 * Binds a one-field setup entry to the parameter web-ssl-client-certification-key-path and always
 * lets it be edited. EntryWebClientCertificationKeyPathValidate checks this value only when
 * special SSL and client certification are both switched on.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebClientCertificationKeyPath extends CollectionEntryDetectOneField
	{
	public EntryWebClientCertificationKeyPath(SetupProcess process) throws PssInternalException
		{
		super(process);
	
		}
	
	/**
	 * The validator checks the same literal key, so renaming it here alone would leave the entered
	 * value unchecked.
	 */
	@Override
	protected String getRequiredField() throws PssInternalException
		{
		return "web-ssl-client-certification-key-path";
		}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
		{
		return true;
		}
	}
