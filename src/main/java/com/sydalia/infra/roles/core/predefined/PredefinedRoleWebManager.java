/*
 * Supplies the web technology code, which the technology manager base turns into the role's name
 * and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.web.setup.components.RegisteredProductWeb;

/**
 * Web predefined role manager.
 * 
 */
public class PredefinedRoleWebManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductWeb.TECHNOLOGY_WEB;
	}
}
