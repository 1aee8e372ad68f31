/*
 * Installer for a remote web instance that writes nothing to the registry, since add, remove and
 * edit are empty; uninstall deletes the cluster database record before the base instance removal.
 */
package com.sydalia.web.setup.components.installers;

import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceWebRemote extends InstallerInstance {

    public InstallerInstanceWebRemote(SetupProcess setupProcess) throws PssInternalException {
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

    @Override
    protected void dbRemove() throws PssInternalException {
        // Same order as the local web installer: cluster record first, then the instance.
        new SetupProcessTierWithCluster(getSetupProcess()).dbRemoveCluster();
        super.dbRemove();
    }
}
