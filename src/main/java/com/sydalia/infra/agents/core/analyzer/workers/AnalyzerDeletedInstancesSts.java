/*
 * On focal installations of the insight or PW product, asks the focal alias behind the agent's
 * proxy for instances whose data was deleted within a time window, and adds one message listing
 * them. The window and the message builder are static, so AnalyzerDeletedInstancesSsl can produce
 * the same report from its local record. An empty answer adds no message.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.sts.core.StsDeletedInstances;
import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.HashSet;
import java.util.Set;

public class AnalyzerDeletedInstancesSts extends AbstractLocalIvpAnalyzer {

  public static final int ERROR = 11299;

  @Override
  protected void analyzeOnMain() throws PssInternalException {
    if (!isRelevant() ) return;

    DbProxy proxy = getAgent().getServer().getProxy();
    // The alias is scoped by proxy: proxy id 7 gives "/proxy/7/product_n_code/<product>/FP" for
    // the agent's product code.
    String alias = "/proxy/" + proxy.getId() + "/product_n_code/" + getAgent().getProductCode() +
        "/FP";
    HashSet<String> instances = StsDeletedInstances.sendRequestDeletedInstances(alias, getTtlMilliseconds());
    if (instances.size() == 0) return;

    addMessage(getMessage(instances));
  }

  public static UiMessage getMessage(Set<String> instances) throws PssInternalException {

    // Integer division truncates the window, so 90500 ms is shown as 90 seconds.
    long timeSeconds = getTtlMilliseconds() / 1000L;
    UiMessage message = new UiMessage(ERROR, "deleted instances data reporting");
    message.setParameter("seconds", timeSeconds);
    message.setParameter("instances", new EnhancedSet(instances).toNiceString());
    return message;
  }

  /**
   * The window is the configured slice count times the slice size; for example, 10 slices of 60000
   * ms give 600000 ms.
   */
  public static long getTtlMilliseconds() throws PssInternalException {
    int slices = StsRegistrySettings.getInstance().getSettingInt("sts-ivp-deleted-instance-data-slices");
    return slices * StsRegistrySettings.getInstance().getTimesliceSize();
  }

  private boolean isRelevant() {
    // Both conditions must hold: a focal installation, and either the insight or the PW product.
    if (!getAgent().getInstallationCode().equals(InstallationCode.FOCAL)) return false;
    ProductCode productCode = getAgent().getProductCode();
    if (productCode.equals(RegisteredProductInsight.PRODUCT_CODE)) return true;
    if (productCode.equals(RegisteredProductPw.PRODUCT_CODE)) return true;
    return false;
  }
}
