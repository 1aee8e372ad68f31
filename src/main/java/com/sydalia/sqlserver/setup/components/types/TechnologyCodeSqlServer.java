/*
 * Describes the SQL Server technology, also coded "SQ", and reports its capability flags. It
 * supports the SQL Server variant but not the Oracle one, has no historical data display, lets the
 * application tier carry an application code, and counts as a database.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class TechnologyCodeSqlServer extends TechnologyCode
{
	public TechnologyCodeSqlServer()
	{
		super("SQ");
	}
	
	@Override
	public ProductCode getFocalProductCode(DbProxy p_dbProxy)
	{
		// The proxy argument is ignored, so the focal product is always the registered SQL Server
		// product code, whatever database is passed.
		return RegisteredProductSqlServer.PRODUCT_CODE;
	}

	@Override
	public boolean isSupportForPwOracle() throws PssInternalException
	{
		return false;
	}

	@Override
	public boolean isSupportForPwSqlServer() throws PssInternalException
	{
		return true;
	}
	
	@Override
	public boolean isShowHistoricalDataSupported() throws PssInternalException
	{
		return false;
	}
	
	@Override
	public boolean isApptierSupportApplicationCode() throws PssInternalException
	{
		return true;
	}
	
	@Override
	public boolean isDatabase() throws PssInternalException
	{
		return true;
	}
}
