/*
 * J2EE technology code "JE" that enables every optional capability shown here, each override
 * returning true. These cover PW Oracle and SQL Server support, historical data, cluster add and
 * auto-install, environment smartlink, STS, transaction coloring, PeopleSoft and SPR ordering. It
 * names the TPM product as focal and the J2EE remote installation code for remote monitoring.
 */
package com.sydalia.j2ee.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class TechnologyCodeJ2ee extends TechnologyCode {

  public TechnologyCodeJ2ee() {
    // Uses the same "JE" code string as the product code.
    super("JE");
  }
  
  @Override
  public ProductCode getFocalProductCode(DbProxy dbProxy) {
    // The proxy is ignored.
    return RegisteredProductTpm.PRODUCT_CODE;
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
  public boolean isShowHistoricalDataSupported() {
    return true;
  }

  @Override
  public boolean isShowInAddCluster() throws PssInternalException {
    return true;
  }

  /**
   * Clusters of this technology are both shown when adding and installed automatically.
   */
  @Override
  public boolean isClusterAutoInstall() throws PssInternalException {
    return true;
  }
  
  @Override
  public boolean isSmartlinkForEnvironment() {
    return true;
  }

  @Override
  public boolean isSts() {
    return true;
  }

  @Override
  public boolean isTransactionColoring() throws PssInternalException {
    return true;
  }

  @Override
  public boolean isPeoplesoft() throws PssInternalException {
    return true;
  }

  @Override
  public boolean isSprOrdering() {
    return true;
  }

  @Override
  public InstallationCode getRemoteMonitoringInstallationCode() throws PssInternalException {
    // Remote monitoring uses the J2EE remote collector installation code.
    return RegisteredProductJ2ee.INSTALLATION_REMOTE;
  }  
}
