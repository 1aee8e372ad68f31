/*
 * Supplies the Tuxedo technology code, which the technology manager base turns into the role's
 * name and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;

/**
 * Tuxedo predefined role manager.
 * 
 */
public class PredefinedRoleTuxedoManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductInsight.TECHNOLOGY_TUXEDO;
	}
}
