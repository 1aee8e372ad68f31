/*
 * Feeds the advanced-mode focal entry the verified Sybase default server. A null result, meaning
 * there was no candidate or verification failed, is what the base class receives.
 */
package com.sydalia.sybase.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.focal.CollectionEntryForceAdvancedForFocal;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySybaseForceAdvancedForFocal extends CollectionEntryForceAdvancedForFocal {
    public EntrySybaseForceAdvancedForFocal(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getFocalDefaultServerName() throws PssInternalException {
        // Looks up the EntrySybaseFocalDefaultServer in the same entry collection, and each call
        // reruns its verification script.
        return ((EntrySybaseFocalDefaultServer) getEntries().getFirstEntryByClass(EntrySybaseFocalDefaultServer.class)).getDefaultServerName();
    }
}
