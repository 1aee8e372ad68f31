/*
 * Focal dependency entry bound to RegisteredProductSap.TYPE_FOCAL that changes the inherited
 * dependency rules in two places: which existing installations may be uninstalled, and which
 * technology code the instances belong to.
 */
package com.sydalia.sap.setup.components.entries.focal;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDependencies;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapFocalDependencies extends EntryFocalDependencies
{
	public EntrySapFocalDependencies(SetupProcess setupProcess) throws PssInternalException 
	{
		super(setupProcess, RegisteredProductSap.TYPE_FOCAL);
	}
	
    @Override
    protected boolean isUninstallAllowedForExisting(DbInstallation installation) throws PssInternalException 
    {
    	// An existing installation whose installation code equals INSTALLATION_COLLECTOR may
    	// always be uninstalled; every other installation type falls back to the inherited rule.
    	if (RegisteredProductSap.INSTALLATION_COLLECTOR.equals(installation.getType().getInstallationCode())) 
    	{
            return true;
        }
    	else
    	{
    		return super.isUninstallAllowedForExisting(installation);
    	}
    }
	
    @Override
    protected TechnologyCode getInstancesTehcnology()
    {
    	return RegisteredProductSap.TECHNOLOGY_SAP;
    }
}
