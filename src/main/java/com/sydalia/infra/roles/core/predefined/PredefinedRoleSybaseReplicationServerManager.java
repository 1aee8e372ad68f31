/*
 * Supplies the replication technology code, so this role gets no TUNE permission, unlike the
 * Sybase role built on the DB manager base.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

/**
 * Sybase replication server predefined role manager.
 * 
 */
public class PredefinedRoleSybaseReplicationServerManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductSybase.TECHNOLOGY_REPLICATION;
	}
}
