/*
 * Technology code PS. It is auto added and not installed by setup, supports both Oracle and SQL
 * Server, and does not support historical data.
 */
package com.sydalia.infra.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class TechnologyCodePeopleSoft extends TechnologyCode {

  public static final String CODE = "PS";

  public TechnologyCodePeopleSoft() {
    super(CODE);
  }

  @Override
  public ProductCode getFocalProductCode(DbProxy dbProxy) throws PssInternalException {
    if (new ProxyConfiguration(dbProxy).isOracleEnvironment()){
      return RegisteredProductOracle.PRODUCT_CODE;
    }
    else {
      return RegisteredProductSqlServer.PRODUCT_CODE;
    }
  }

  @Override
  public boolean isSupportForPwOracle() throws PssInternalException {
    return true;
  }

  @Override
  public boolean isSupportForPwSqlServer() throws PssInternalException {
    return true;
  }

  @Override
  public boolean isShowHistoricalDataSupported() throws PssInternalException {
    return false;
  }

  @Override
  public boolean isAutoAdded() {
    return true;
  }

  @Override
  public boolean isSetupInstall() throws PssInternalException {
    return false;
  }

}
