/*
 * Supplies the DB2 technology code, from which the DB and technology base classes build the role's
 * name, TUNE permission and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;

/**
 * DB2 predefined role manager.
 * 
 */
public class PredefinedRoleDb2Manager extends PredefinedRoleDbTechnologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductDb2.TECHNOLOGY_DB2;
	}
}
