/*
 * Supplies the Siebel technology code, which the technology manager base turns into the role's
 * name and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;

/**
 * Siebel predefined role manager.
 * 
 */
public class PredefinedRoleSiebelManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductInfrastructure.TECHNOLOGY_SIEBEL;
	}
}
