/*
 * Defines the Sybase collector installation code "SYCOL", which overrides the base check so it
 * always reports being connected to an instance.
 */
package com.sydalia.sybase.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeSybaseCollector extends InstallationCode
{
    public InstallationCodeSybaseCollector()
    {
        super("SYCOL");
    }

    @Override
    public boolean isAlwaysConnectedToInstance()
    {
        return true;
    }
}
