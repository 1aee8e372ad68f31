package com.sydalia.siebel.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

/**
 * Siebel technology "SB". Siebel is monitored through the database it runs on, so its focal
 * product is Oracle in an Oracle environment and SQL Server otherwise.
 */
public class TechnologyCodeSiebel extends TechnologyCode
{
	public static final String CODE = "SB";
	
	public TechnologyCodeSiebel()
	{
		super(CODE);
	}
	
	@Override
	public ProductCode getFocalProductCode(DbProxy dbProxy) throws PssInternalException
	{
		if (new ProxyConfiguration(dbProxy).isOracleEnvironment())
		{
			return RegisteredProductOracle.PRODUCT_CODE;
		}
		return RegisteredProductSqlServer.PRODUCT_CODE;
	}
	
	/**
	 * Siebel collectors exist for both the Oracle and the SQL Server PW.
	 */
	@Override
	public boolean isSupportForPwOracle() throws PssInternalException
	{
		return true;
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
}
