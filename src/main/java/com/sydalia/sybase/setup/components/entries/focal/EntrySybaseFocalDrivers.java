/*
 * Runs the Sybase focal verification script against the machine named by the
 * focal-server-machine-name parameter, and lets any script failure propagate instead of returning
 * a result.
 */
package com.sydalia.sybase.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.entries.focal.verifiers.VerifySybaseFocal;

public class EntrySybaseFocalDrivers extends CollectionEntryNoResponse {
    public EntrySybaseFocalDrivers(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        // Both scope names are declared in the constructor, before execute reads the machine-name
        // parameter.
        addScope("detected-proxy-id");
        addScope("focal-server-machine-name");
    }

    @Override
    protected void execute() throws PssInternalException {
        // verify(false) makes a failed script throw, and its boolean result is discarded.
        String machineName = getSetupProcess().getParameters().getParameterValue("focal-server-machine-name", true);
        new VerifySybaseFocal(getSetupProcess(), machineName).verify(false);
    }
}
