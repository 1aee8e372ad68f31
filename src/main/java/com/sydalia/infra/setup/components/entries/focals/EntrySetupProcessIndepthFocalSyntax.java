/*
 * Required-component entry scoped on focal-server-machine-name that fails validation when that
 * parameter is empty.
 */
package com.sydalia.infra.setup.components.entries.focals;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryRequiredComponent;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySetupProcessIndepthFocalSyntax extends EntryRequiredComponent {

    public EntrySetupProcessIndepthFocalSyntax(SetupProcess process) throws PssInternalException {
        super(process);
        addScope("focal-server-machine-name");
    }

    @Override
    protected void execute() throws PssInternalException {
        getParameters().validateNotEmpty("focal-server-machine-name");
    }
}
