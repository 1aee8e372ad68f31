/*
 * Installer for an OS instance, with every registry hook left empty, so adding, editing, removing
 * or loading the instance leaves the registry untouched.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceOs extends InstallerInstance {
    public InstallerInstanceOs(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }


    @Override
    public void registryAdd() throws PssInternalException {
    }


    @Override
    public void registryRemove() throws PssInternalException {
    }


    @Override
    public void registryEdit() throws PssInternalException {
    }


    public void registryLoad() throws PssInternalException {
    }
}
