/*
 * Base class for installers bound to a single component installation, with helpers that run a
 * setup script either on that component's server or on the focal installation of the same product
 * behind the same proxy. The constructor rejects a null installation, requires it to be prepared,
 * and replaces the process-wide mode with the installation's own mode, so InstallerProcess
 * dispatches by the component's mode. Each helper builds a ScriptInstallation, optionally switches
 * it to the old stdout format, attaches an installation, invokes it and returns it. doDelete does
 * nothing unless overridden.
 */
package com.sydalia.infra.setup.core.installers;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentInstallationPerInstance;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollectorDummy;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class InstallerComponent extends InstallerProcess
{
    private ComponentInstallation m_installation;
   
	public InstallerComponent(SetupProcess p_process, ComponentInstallation p_installation) throws PssInternalException
	{
		// super() has already set the mode from the process; the installation's mode set below
		// replaces it.
		super(p_process);
		m_installation = p_installation;  
		
		if (m_installation == null)
		{
			throw new InfraException(null, "wrong usage of setup installer. component installation must not be null");
		}
		p_installation.verifyPrepared();
		setMode(m_installation.getMode());  
	}
    
    protected ComponentInstallation getComponentInstallation() 
	{
        return m_installation;
    }
    
	@Override
	public String toString()
	{
		return super.toString() + " for component (" + m_installation +")";
	}
	
	
	protected ScriptInstallation runScriptOnComponentServer(
			String p_messageCode, 
			ScriptInput p_scriptInput,
			boolean p_oldFormat,
			boolean p_hasMoreInput
			) throws PssInternalException
	{
		ScriptInstallation scriptInstallation = new ScriptInstallation(
				getSetupProcess(),
				p_messageCode,
				p_scriptInput,
				getComponentInstallation().getServer());
		
		if (p_oldFormat)
		{
			scriptInstallation.setOldStdoutFormat(true, p_hasMoreInput);
		}
		scriptInstallation.setComponentInstallation(getComponentInstallation());
		
		scriptInstallation.invoke();
		return scriptInstallation;
    }
	

	protected ScriptInstallation runScriptOnComponentFocalServer(
			String p_messageCode, 
			ScriptInput p_scriptInput,
			boolean p_oldFormat,
			boolean p_hasMoreInput
			) throws PssInternalException
	{
		// The focal installation is looked up by the proxy of the component's server, the
		// component type's product code and the FOCAL installation code.
		DbInstallation dbInstallation = DbInstallation.loadByProductAndType(
				getComponentInstallation().getServer().getProxy(), 
				getComponentInstallation().getComponentInstallationType().getProductCode(),
				InstallationCode.FOCAL, false, true);
		
		ScriptInstallation scriptInstallation = new ScriptInstallation(
				getSetupProcess(),
				p_messageCode,
				p_scriptInput,
				dbInstallation.getServer());
		
		if (p_oldFormat)
		{
			scriptInstallation.setOldStdoutFormat(true, p_hasMoreInput);
		}
		
		ComponentInstallationTypeCollectorDummy componentInstallationType = 
				new ComponentInstallationTypeCollectorDummy(
						dbInstallation.getProduct().getProductCode(), 
						dbInstallation.getType().getInstallationCode());

		ComponentInstallation installationForActionItem;
		// A per-instance component carries its instance technology, instance server name and
		// instance name over to the focal-side installation; any other component gets a plain
		// ComponentInstallation.
		if (getComponentInstallation() instanceof ComponentInstallationPerInstance)
		{
			ComponentInstallationPerInstance componentInstallationPerInstance = (ComponentInstallationPerInstance) getComponentInstallation();
			installationForActionItem = new ComponentInstallationPerInstance(
					componentInstallationType, 
					dbInstallation.getServer(),
					componentInstallationPerInstance.getInstanceTechnology(), 
					componentInstallationPerInstance.getInstanceServerName(), 
					componentInstallationPerInstance.getInstanceName());
		}
		else
		{
			installationForActionItem = new ComponentInstallation(componentInstallationType, dbInstallation.getServer());
		}

		// The component's mode is copied so the focal-side installation runs in the same mode as
		// the component.
		installationForActionItem.setMode(getComponentInstallation().getMode());
		
		scriptInstallation.setComponentInstallation(installationForActionItem);
		
		scriptInstallation.invoke();
		return scriptInstallation;
    }
    
	// by default there is nothing to delete
	@Override
	protected void doDelete() throws PssInternalException
	{
	}
}
