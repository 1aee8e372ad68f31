/*
 * Registers and removes the PW focal component's database settings, and defines how the component
 * is installed. registryAdd writes the DBMS parameters to the registry and then creates a pool.
 * registryRemove deletes the "pw" connection pool and the DBMS parameters, unless the process says
 * the component is still active. getFilesHandler supplies the PW focal package specifier.
 * getInstallers returns a new list holding the PW focal installer, the focal informer and the
 * agent control framework, added in that order.
 */
package com.sydalia.pw.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalInformer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControlFramework;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryConnectionPool;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.pw.setup.components.files.PackagesSpecifierPwFocal;
import com.sydalia.pw.setup.components.installers.InstallerPwFocal;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypePwFocal extends ComponentInstallationTypeFocal
{
	public ComponentInstallationTypePwFocal ()
	{
	  super (RegisteredProductPw.PRODUCT_CODE);
	}

  // ---------------------------------------------------------
  // --------------------- Methods ---------------------------
  // ---------------------------------------------------------
	
	@Override
	public void registryAdd (SetupProcess process, DbServer dbProxyServer) throws PssInternalException
	{
		DbmsParameters dbmsParameters = new DbmsParameters (process, true);
		// The parameters are written to the registry before the pool is created, so this order is
		// kept.
		dbmsParameters.setToRegistry ();
	  dbmsParameters.createPool (false);
	}

	@Override                                                                                                     
	public void registryRemove (SetupProcess process, DbServer dbProxyServer) throws PssInternalException         
	{
		// The default of false means removal goes ahead when the parameter is absent.
		if (process.getParameters ().getParameterValueAsBooleanWithDefault ("component-still-active", false))
		{
			//If the component is still active we should not remove the pool from registry.
			return;
		}
		
		// The pool is looked up by the fixed name "pw" on the process proxy, the same proxy used
		// for the DBMS parameters below.
		RegistryConnectionPool registryConnectionPool = new RegistryConnectionPool ("pw", process.getProxy ());
		registryConnectionPool.remove ();
		DbmsParameters dbmsParameters = new DbmsParameters (process.getProxy ());
		dbmsParameters.remove ();
	}

	@Override
  public PackagesSpecifier getFilesHandler () throws PssInternalException
  {
    return new PackagesSpecifierPwFocal ();
  }
	
	@Override
	public Installers getInstallers (SetupProcess process, ComponentInstallation componentInstallation) throws PssInternalException            
	{
		// A fresh list is built on each call, so callers never share installer instances.
		Installers list = new Installers ();
		
		// install PW focals:
		list.addInstaller (new InstallerPwFocal (process, componentInstallation));
		
		// install FOCAL Informer:
		list.addInstaller (new InstallerFocalInformer (process, componentInstallation));
		
		// Install agent
		list.addInstaller(new AgentControlFramework(process, componentInstallation));
		return list;
	}
}
