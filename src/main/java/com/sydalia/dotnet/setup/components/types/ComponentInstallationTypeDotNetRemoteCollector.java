/*
 * Represents the remote .NET collector installation, which accepts any server and has no files,
 * installers or registry work. It adds behavior only when its database record is added. After the
 * base class adds the record, each .NET instance on the server's proxy that passes the filter is
 * linked to this server's remote collector installation. Instances that are already linked are
 * skipped, so repeating the add creates no duplicate links.
 */
package com.sydalia.dotnet.setup.components.types;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeDotNetRemoteCollector extends ComponentInstallationType
{
    public ComponentInstallationTypeDotNetRemoteCollector()
    {
        super( RegisteredProductDotNet.PRODUCT_CODE, RegisteredProductDotNet.INSTALLATION_REMOTE );
    }
    
    public void registryLoad( SetupProcess setupProcess ) throws PssInternalException 
    {
        // no-op
    }
    
    @Override
    public void registryAdd( SetupProcess setupProcess, DbServer server ) throws PssInternalException 
    {
        // no-op
    }
    
    @Override
    protected boolean dbAdd( SetupProcess setupProcess, DbServer server ) throws PssInternalException 
    {   
        // The base add runs first. Instances are connected even when it returns false, so a
        // repeated add still links instances that have appeared since the last one.
        boolean added = super.dbAdd( setupProcess, server );
        connectAllInstances( setupProcess, server );
        return added;
    }

    private void connectAllInstances( SetupProcess setupProcess, DbServer server ) throws PssInternalException 
    {
        // Loads instances of the .NET technology from the server's proxy, then narrows them with
        // the J2EE product's filter before linking.
        DbInstances instances = DbInstances.loadByTechnology( server.getProxy(), RegisteredProductDotNet.TECHNOLOGY_DOTNET, true );
        
        instances = RegisteredProductJ2ee.filterInstances(instances, true);
        
        DbInstallation remoteCollector = getDbInstallation( server, false, true );
        
        for (DbInstance instance : instances)
        {
            connect(instance, remoteCollector);
        }
    }

    private void connect(DbInstance instance, DbInstallation remoteCollector) throws PssInternalException
    {
        // An existing link makes this a no-op, which keeps repeated calls from adding a second
        // link for the same instance and installation.
        DbInstanceInstallation dbInstanceInstallation = DbInstanceInstallation.load(instance, remoteCollector, false);
        
        if ( dbInstanceInstallation != null )
        {
            return;
        }
        
        dbInstanceInstallation =  new DbInstanceInstallation(instance, remoteCollector, true);
        dbInstanceInstallation.add();        
    }

    @Override
    public void registryRemove( SetupProcess setupProcess, DbServer server ) throws PssInternalException
    {
        // no-op
    }
    
    @Override
    public boolean isServerValid( DbServer server ) throws PssInternalException 
    {
        // Any server is accepted regardless of operating system, unlike the local collector, which
        // requires Windows.
        return true;
    }
    
    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException
    {
        return null;  // has no files
    }
    
    @Override
    public Installers getInstallers( SetupProcess setupProcess, ComponentInstallation installation ) throws PssInternalException 
    {
        return null;  // no installers
    }
}
