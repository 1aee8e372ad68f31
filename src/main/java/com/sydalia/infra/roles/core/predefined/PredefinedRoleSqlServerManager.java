/*
 * Supplies the SQL Server technology code, which the DB manager base turns into a role with TUNE
 * permission added.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

/**
 * SQL server predefined role manager.
 * 
 */
public class PredefinedRoleSqlServerManager extends PredefinedRoleDbTechnologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductSqlServer.TECHNOLOGY_SQL;
	}
}
