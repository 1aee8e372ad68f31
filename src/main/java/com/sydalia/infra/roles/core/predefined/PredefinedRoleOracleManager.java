/*
 * Supplies the Oracle technology code, which the DB manager base turns into a role with TUNE
 * permission added.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;

/**
 * Oracle predefined role manager.
 * 
 */
public class PredefinedRoleOracleManager extends PredefinedRoleDbTechnologyManager
{	
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductOracle.TECHNOLOGY_ORACLE;
	}
}
