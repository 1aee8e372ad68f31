/*
 * Defines installation code DNREM for the remote .NET collector, which reports that it is not
 * always connected to an instance.
 */
package com.sydalia.dotnet.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeDotNetRemoteCollector extends InstallationCode
{
    public InstallationCodeDotNetRemoteCollector()
    {
        super("DNREM");
    }
    
    @Override
    public boolean isAlwaysConnectedToInstance()
    {
        return false;
    }
}
