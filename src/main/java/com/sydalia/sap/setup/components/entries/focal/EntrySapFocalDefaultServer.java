/*
 * Focal default-server entry for this product that only hands RegisteredProductSap.TYPE_FOCAL to
 * the inherited entry; EntrySapForceAdvancedForFocal later finds it by class to read its default
 * server name.
 */
package com.sydalia.sap.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDefaultServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapFocalDefaultServer extends EntryFocalDefaultServer 
{
    public EntrySapFocalDefaultServer(SetupProcess setupProcess) throws PssInternalException 
    {
        super(setupProcess, RegisteredProductSap.TYPE_FOCAL);
    }

}
