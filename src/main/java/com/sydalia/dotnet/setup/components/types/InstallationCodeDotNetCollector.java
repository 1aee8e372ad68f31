/*
 * Defines installation code DNCOL for the local .NET collector, which reports that it is always
 * connected to an instance.
 */
package com.sydalia.dotnet.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeDotNetCollector extends InstallationCode
{
    public InstallationCodeDotNetCollector()
    {
        super("DNCOL");
    }
    
    @Override
    public boolean isAlwaysConnectedToInstance()
    {
        return true;
    }
}
