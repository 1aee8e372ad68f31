/*
 * Reuses the shared instance-name validation unchanged, as this product's own app-tier class.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDotNetInstanceNameValidate extends EntryInstanceNameValidate
{
	public EntryDotNetInstanceNameValidate(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
}
