package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Technology code built on "OR" that maps to RegisteredProductOracle.PRODUCT_CODE for any proxy.
 * It reports support for Oracle but not SQL Server, and no historical data. It reports application
 * code support in the app tier and counts as both a database and PeopleSoft. Its add-cluster
 * visibility depends on the instances that currently exist.
 */
public class TechnologyCodeOracle extends TechnologyCode
{
  public TechnologyCodeOracle()
  {
    super("OR");
  }

  @Override
  public ProductCode getFocalProductCode(DbProxy dbProxy)
  {
    // dbProxy is ignored; every proxy maps to the same product code.
    return RegisteredProductOracle.PRODUCT_CODE;
  }

  @Override
  public boolean isSupportForPwOracle()
    throws PssInternalException
  {
    return true;
  }

  @Override
  public boolean isSupportForPwSqlServer()
    throws PssInternalException
  {
    return false;
  }

  @Override
  public boolean isShowInAddCluster() throws PssInternalException
  {
    // Loads the instances of this technology across all proxies; for example, zero instances gives
    // false and one or more gives true.
    if (DbInstances.loadByTechnologyOnAllProxies(this, true).size() > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isShowHistoricalDataSupported() throws PssInternalException {
    return false;
  }

  @Override
  public boolean isApptierSupportApplicationCode() throws PssInternalException {
    return true;
  }
  
    /**
     * Both flags are fixed at true, so this technology answers yes to isDatabase and to
     * isPeoplesoft.
     */
    @Override
	public boolean isDatabase() throws PssInternalException {
		return true;
	}
	
    @Override
	public boolean isPeoplesoft() throws PssInternalException {
		return true;
	}
	
}
