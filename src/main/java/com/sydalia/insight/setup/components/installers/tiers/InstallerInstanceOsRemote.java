/*
 * Installer for a remote OS instance; its three overridden registry hooks are empty, so add, edit
 * and remove make no registry changes.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceOsRemote extends InstallerInstance {
    public InstallerInstanceOsRemote(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }


    @Override
    protected void registryAdd() throws PssInternalException {
    }


    @Override
    protected void registryRemove() throws PssInternalException {
    }


    @Override
    protected void registryEdit() throws PssInternalException {
    }
}
