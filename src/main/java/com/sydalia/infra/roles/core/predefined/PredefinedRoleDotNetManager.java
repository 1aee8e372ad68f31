/*
 * Supplies the DotNet technology code, which the technology manager base turns into the role's
 * name and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;

/**
 * DotNet predefined role manager.
 * 
 */
public class PredefinedRoleDotNetManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductDotNet.TECHNOLOGY_DOTNET;
	}
}
