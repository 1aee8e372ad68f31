/*
 * Narrows the inherited default focal server to one on which the Sybase focal verification script
 * succeeds. The base class supplies the candidate name for the Sybase focal installation type, and
 * VerifySybaseFocal checks it with errors suppressed. Callers therefore get either a verified
 * machine name or null.
 */
package com.sydalia.sybase.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDefaultServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.sybase.setup.components.entries.focal.verifiers.VerifySybaseFocal;

public class EntrySybaseFocalDefaultServer extends EntryFocalDefaultServer {
    public EntrySybaseFocalDefaultServer(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess, RegisteredProductSybase.TYPE_FOCAL);
    }

    @Override
    public String getDefaultServerName() throws PssInternalException {
        String defaultServer = super.getDefaultServerName();

        // A null candidate skips verification, and a failed script yields null rather than an
        // exception.
        if(defaultServer != null && verifySybaseClientInstalled(defaultServer))
            return defaultServer;

        return null;
    }

    private boolean verifySybaseClientInstalled(String machineName) throws PssInternalException {
        return new VerifySybaseFocal(getSetupProcess(), machineName).verify(true);
    }
}
