/*
 * Instance-name validation for the Tuxedo tier, and because it overrides nothing, all of its
 * behaviour comes from EntryInstanceNameValidate acting on the given setup process.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTuxedoInstanceNameValidate extends EntryInstanceNameValidate
{
	public EntryTuxedoInstanceNameValidate(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
}
