/*
 * Computes an agent count for the installation's server and writes it as a named numeric line into
 * a script input. The count comes either from instances of one technology on that server or, when
 * no technology applies, from the non-focal installations of the same product there. Uninstall
 * mode lowers the count by one, and the result never goes below zero.
 */
package com.sydalia.infra.setup.core.installers;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentInstallationPerInstance;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerUtilities
{

	/**
	 * add the amount of agents for the server or instance if installed
	 * 
	 * @param a_script_input
	 * @param a_line_name
	 * @param a_installation
	 * @param a_uninstall_mode
	 * @param a_ignore_technology
	 * @throws PssInternalException
	 */
	public void addAmountOfAgents( ScriptInput a_script_input, String a_line_name, ComponentInstallation a_installation, boolean a_uninstall_mode, boolean a_ignore_technology )
	    throws PssInternalException
	{
		// Stays null when technology is ignored, which sends the count down the per-product
		// installation path below.
		TechnologyCode technology = null;

		if ( a_ignore_technology )
		{
			// don't care for technology do nothing
		}
		else if ( a_installation instanceof ComponentInstallationPerInstance )
		{
			ComponentInstallationPerInstance per_instance = (ComponentInstallationPerInstance)a_installation;
			technology = per_instance.getInstanceTechnology();
		}
		else
		{
			technology = a_installation.getComponentInstallationType().getProductCode().getTechnologyCode();
		}

		int amount = 0;

		if ( technology != null )
		{
			// Example: three instances of the chosen technology on the server give an amount of 3,
			// or 2 in uninstall mode.
			DbInstances installed_technology_instances = DbInstances.loadByServer( a_installation.getServer(), false );
			installed_technology_instances = installed_technology_instances.filterByTechnology( technology );
			amount = installed_technology_instances.size();
		}
		else
			for ( DbInstallation dbinstallation : DbInstallations.loadByServer( a_installation.getServer(), false ).filterByProduct( a_installation.getComponentInstallationType().getProductCode() ) )
				if ( !dbinstallation.getType().getInstallationCode().equals( InstallationCode.FOCAL ) ) amount++;

		// In uninstall mode the written count is one less than what was loaded.
		if ( a_uninstall_mode )
		{
			amount--;
		}

		// Clamps at zero. For example, uninstall mode with nothing found gives -1, which is
		// written as 0.
		if ( amount < 0 ) amount = 0;

		a_script_input.addLine( a_line_name, amount );
	}

}
