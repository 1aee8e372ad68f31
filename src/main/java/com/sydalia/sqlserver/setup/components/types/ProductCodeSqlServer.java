/*
 * Defines the SQL Server product code "SQ". It links the product to the SQL technology constant
 * held by RegisteredProductSqlServer and places its files under the "sql-server" folder.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class ProductCodeSqlServer extends ProductCode
{	
	public ProductCodeSqlServer()
	{
		super("SQ");
	}
	
	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException
	{
		return RegisteredProductSqlServer.TECHNOLOGY_SQL;
	}
	
	@Override
	public String getProductFolder() throws PssInternalException
	{
		return "sql-server";
	}
}
