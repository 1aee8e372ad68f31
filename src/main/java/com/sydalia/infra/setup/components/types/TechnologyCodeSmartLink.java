/*
 * Technology code TC. It is auto added and not installed by setup, supports Oracle and SQL Server,
 * and does not support historical data.
 */
package com.sydalia.infra.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class TechnologyCodeSmartLink extends TechnologyCode {

  public static final String CODE = "TC";

  public TechnologyCodeSmartLink() {
    super(CODE);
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
  public boolean isAutoAdded() throws PssInternalException {
    return true;
  }

  @Override
  public boolean isSetupInstall() throws PssInternalException {
    return false;
  }

  @Override
  public ProductCode getFocalProductCode(DbProxy dbProxy) throws PssInternalException {
    return null;
  }
}
