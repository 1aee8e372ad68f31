package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Technology code built on "OA" that maps to RegisteredProductOracle.PRODUCT_CODE for any proxy.
 * It reports support for Oracle but not SQL Server, and no historical data display.
 */
public class TechnologyCodeOa extends TechnologyCode
{
  public TechnologyCodeOa()
  {
    super("OA");
  }

  @Override
  public ProductCode getFocalProductCode(DbProxy dbProxy)
  {
    // dbProxy is ignored, so every proxy, null included, gets the same product code.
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
  public boolean isShowHistoricalDataSupported() throws PssInternalException {
    return false;
  }
}
