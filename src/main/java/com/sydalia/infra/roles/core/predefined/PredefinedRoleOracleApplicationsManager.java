/*
 * Supplies the Oracle Applications technology code, which the technology manager base turns into
 * the role's name and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;

/**
 * Oracle Applications predefined role manager.
 * 
 */
public class PredefinedRoleOracleApplicationsManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductOracle.TECHNOLOGY_OA;
	}
}
