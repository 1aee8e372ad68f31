/*
 * Binds the generic focal dependencies entry to the Oracle product by handing
 * RegisteredProductOracle.TYPE_FOCAL to EntryFocalDependencies, which performs the whole
 * dependency handling for that installation type.
 */
package com.sydalia.oracle.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDependencies;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleFocalDependencies extends EntryFocalDependencies
{
	public EntryOracleFocalDependencies(final SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, RegisteredProductOracle.TYPE_FOCAL);
	}
}
