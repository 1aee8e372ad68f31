/*
 * Defines the Sybase replication server collector installation code "SYREP", which always reports
 * being connected to an instance, like the "SYCOL" collector code.
 */
package com.sydalia.sybase.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeSybaseReplicationServerCollector extends InstallationCode
{
    public InstallationCodeSybaseReplicationServerCollector()
    {
        super("SYREP");
    }

    @Override
    public boolean isAlwaysConnectedToInstance()
    {
        return true;
    }
}
