/*
 * Supplies the SAP technology code, which the technology manager base turns into the role's name
 * and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;

/**
 * SAP predefined role manager.
 * 
 */
public class PredefinedRoleSapManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductSap.TECHNOLOGY_SAP;
	}
}
