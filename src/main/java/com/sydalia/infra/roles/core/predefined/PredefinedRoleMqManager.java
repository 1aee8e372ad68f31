/*
 * Supplies the MQ technology code, which the technology manager base turns into the role's name
 * and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;

/**
 * MQ predefined role manager.
 * 
 */
public class PredefinedRoleMqManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductInsight.TECHNOLOGY_MQ;
	}
}
