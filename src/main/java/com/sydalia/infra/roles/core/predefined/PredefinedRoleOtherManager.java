/*
 * Supplies the "other" technology code, which the technology manager base turns into the role's
 * name and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;

/**
 * Other predefined role manager.
 * 
 */
public class PredefinedRoleOtherManager extends PredefinedRoleTechologyManager
{	
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductInsight.TECHNOLOGY_OTHER;
	}
}
