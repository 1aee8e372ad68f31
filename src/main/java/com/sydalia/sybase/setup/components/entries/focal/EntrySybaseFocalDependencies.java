/*
 * Binds the generic focal dependencies entry to the Sybase focal installation type by passing
 * RegisteredProductSybase.TYPE_FOCAL to the base constructor, and adds no behaviour of its own.
 */
package com.sydalia.sybase.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDependencies;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

public class EntrySybaseFocalDependencies extends EntryFocalDependencies {
    public EntrySybaseFocalDependencies(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess, RegisteredProductSybase.TYPE_FOCAL);
    }
}
