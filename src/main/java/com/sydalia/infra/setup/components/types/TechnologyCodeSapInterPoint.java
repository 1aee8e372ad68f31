/*
 * Technology code SI. It is auto added and not installed by setup, has no focal product code
 * (null), and does not support historical data.
 */
package com.sydalia.infra.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class TechnologyCodeSapInterPoint extends TechnologyCode {

  public static final String CODE = "SI";

  public TechnologyCodeSapInterPoint() {
    super(CODE);
  }

  @Override
  public ProductCode getFocalProductCode(DbProxy dbProxy) throws PssInternalException {
    return null;
  }

  @Override
  public boolean isSupportForPwOracle() throws PssInternalException {
    return true;
  }

  @Override
  public boolean isSupportForPwSqlServer() throws PssInternalException {
    return false;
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
