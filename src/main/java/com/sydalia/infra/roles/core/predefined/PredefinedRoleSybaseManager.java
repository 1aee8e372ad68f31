/*
 * Supplies the Sybase technology code, which the DB manager base turns into a role with TUNE
 * permission added.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

/**
 * Sybase predefined role manager.
 * 
 */
public class PredefinedRoleSybaseManager extends PredefinedRoleDbTechnologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductSybase.TECHNOLOGY_SYBASE;
	}
}
