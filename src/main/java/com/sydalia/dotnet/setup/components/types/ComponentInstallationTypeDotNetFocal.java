/*
 * Marks the .NET focal installation type, which has no registry work, no files and no installers.
 * Its constructor passes only the product code, unlike the collector types, which also pass an
 * installation code.
 */
package com.sydalia.dotnet.setup.components.types;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeDotNetFocal extends ComponentInstallationTypeFocal
{
    public ComponentInstallationTypeDotNetFocal()
    {
        super( RegisteredProductDotNet.PRODUCT_CODE);
    }

    @Override
    public void registryAdd( SetupProcess process, DbServer server ) throws PssInternalException 
    {
        // no-op
    }

    @Override
    public void registryRemove( SetupProcess process, DbServer server ) throws PssInternalException
    {
        // no-op
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException 
    {
        return null; // has no files
    }

    @Override
    public Installers getInstallers( SetupProcess process, ComponentInstallation installation ) throws PssInternalException 
    {
        // Returns null rather than an empty Installers list, so a caller of this method has to
        // handle null.
        return null;// no installers
    }

}
