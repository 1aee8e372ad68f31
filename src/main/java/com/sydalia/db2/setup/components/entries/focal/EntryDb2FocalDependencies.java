/*
 * Binds the generic focal dependencies entry to the Db2 focal component type; the constructor only
 * forwards the setup process and RegisteredProductDb2.TYPE_FOCAL to the base class.
 */
package com.sydalia.db2.setup.components.entries.focal;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDependencies;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2FocalDependencies extends EntryFocalDependencies
{
	public EntryDb2FocalDependencies(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, RegisteredProductDb2.TYPE_FOCAL);
	}
}
