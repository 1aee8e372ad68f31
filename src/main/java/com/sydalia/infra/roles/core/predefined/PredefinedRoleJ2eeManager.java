/*
 * Supplies the J2EE technology code, which the technology manager base turns into the role's name
 * and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;

/**
 * J2EE predefined role manager.
 * 
 */
public class PredefinedRoleJ2eeManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductJ2ee.TECHNOLOGY_J2EE;
	}
}
