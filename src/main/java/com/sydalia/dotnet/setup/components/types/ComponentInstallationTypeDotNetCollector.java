/*
 * Defines the per-instance .NET collector installation, which accepts only Windows servers,
 * supplies the collector package specifier and lists three installers. Registry work is per
 * instance only: adding creates the instance's registry directory, copies the instance parameters
 * and syncs that path to the proxy, while removing deletes the instance path. Both add and load go
 * through copy, which first rebuilds the four parameter fields from the current process's instance
 * path, so they reflect the last process handled. Every setup process passed in is cast to the
 * .NET tier process type.
 */
package com.sydalia.dotnet.setup.components.types;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.dotnet.setup.components.files.PackagesSpecifierDotNetCollector;
import com.sydalia.dotnet.setup.components.installers.InstallerDotNetCollector;
import com.sydalia.dotnet.setup.components.installers.InstallerInstanceDotNet;
import com.sydalia.dotnet.setup.components.processes.SetupProcessTierDotNet;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.os.types.OsTypeWindows;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeDotNetCollector extends ComponentInstallationTypeCollector
{       
    /**
     * Key name of the instance-type parameter, whose copied value decides whether the application
     * pool is copied.
     */
    public static final String          TYPE              = "type";

    /**
     * These four fields are reassigned on each copy call and are unset before the first registry
     * add or load.
     */
    private RegistryParameter           m_applicationPool;
    private RegistryParameter           m_applicationName;
    private RegistryParameter           m_processName;
    private RegistryParameter           m_type;
    
    public ComponentInstallationTypeDotNetCollector()
    {
        super( RegisteredProductDotNet.PRODUCT_CODE, RegisteredProductDotNet.INSTALLATION_COLLECTOR );
    }

    /**
     * With instance path P the keys become P/application-name, P/application-pool, P/process-name
     * and P/type.
     */
    private void initRegistryParameters( SetupProcess setupProcess ) throws PssInternalException
    {
        SetupProcessTierDotNet process = ( SetupProcessTierDotNet ) setupProcess;

        String prefix          = process.getInstanceRegistryPath();
        
        m_applicationName = new RegistryParameter( "application-name",   prefix + "/application-name" );
        m_applicationPool = new RegistryParameter( "application-pool",   prefix + "/application-pool" );
        m_processName     = new RegistryParameter( "process-name",       prefix + "/process-name" );
        m_type            = new RegistryParameter( TYPE,                 prefix + "/" + TYPE );
    }

    /**
     * The type is copied before the pool check because that check reads the type value, and the
     * pool is copied only for web instances. installMode is true from registry add and false from
     * registry load.
     */
    private void copy( SetupProcess process, boolean installMode, LoadPasswords loadPasswords ) throws PssInternalException
    {
        initRegistryParameters( process );

        m_applicationName.copy( process, installMode );
        m_processName.copy( process, installMode );
        m_type.copy( process, installMode );
        if ( DotNetInstanceType.WEB.equals( m_type.getValue() ) )
        {
            m_applicationPool.copy( process, installMode );
        }
    }

    @Override
    public void registryAddPerInstance( SetupProcess setupProcess, DbServer server, DbInstance instance ) throws PssInternalException 
    {
        SetupProcessTierDotNet process = ( SetupProcessTierDotNet ) setupProcess;
        String prefix                  = process.getInstanceRegistryPath();
        DbProxy dbProxy                = process.getProxy();
        
        // The directory is created before copy runs for the parameters under it. The sync comes
        // last so the proxy receives the path after copying.
        RegistryWrapper.createDir( prefix, dbProxy );
        
        copy( process, true, null );
        
        QuickRegistryFileSync.syncFileToProxyByPath( prefix, dbProxy.getId(), false );
    }
    
    @Override
    public void registryRemovePerInstance( SetupProcess setupProcess, DbServer server, DbInstance instance ) throws PssInternalException 
    {
        SetupProcessTierDotNet process = ( SetupProcessTierDotNet ) setupProcess;
        String prefix                  = process.getInstanceRegistryPath();

        RegistryWrapper.delete( prefix, process );
    }
    
    @Override
    public void registryAdd(SetupProcess setupProcess, DbServer server) throws PssInternalException
    {
        // Registry write for instance only
    }
    
    @Override
    public void registryRemove(SetupProcess setupProcess, DbServer server) throws PssInternalException
    {
        // Registry delete for instance only
    }

    /**
     * Uses the same parameters and web-only pool rule as registry add, but with installMode false
     * and no directory creation or proxy sync.
     */
    public void registryLoad( SetupProcess setupProcess, LoadPasswords loadPasswords ) throws PssInternalException
    {
        copy( setupProcess, false, loadPasswords );        
    }

    @Override
    public boolean isServerValid( DbServer server ) throws PssInternalException 
    {
        // A new Windows OS type is built on each call, so the check relies on that type's equals.
        // Every other OS type returns false.
        if(server.getOsType().equals( new OsTypeWindows() ))
        {
            return true;
        }
        
        return false;
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException 
    {
        return new PackagesSpecifierDotNetCollector();
    }

    @Override
    public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException 
    {
        // Installers are added in this order: collector, per-instance, then agent control.
        Installers installers = new Installers();

        installers.addInstaller(new InstallerDotNetCollector( process, installation));
        installers.addInstaller(new InstallerInstanceDotNet( process ));
        installers.addInstaller(new AgentControl( process, installation ));

        return installers;
    }
}
