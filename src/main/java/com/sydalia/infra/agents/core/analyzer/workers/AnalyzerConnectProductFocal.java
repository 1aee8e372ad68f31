/*
 * Checks whether a product's focal installation answers, and adds a "focal down" message when it
 * does not. The product code comes from the "product-code" setting. When that setting is absent,
 * the code is the focal product of the agent's own product, looked up through the agent server's
 * proxy. The reachability check runs with the main-thread flag cleared, and the flag is restored
 * afterwards.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.agent.AgentVirtual;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerConnectProductFocal extends AbstractRemoteIvpAnalyzer {

  @Override
  public void analyzeOnLocalMachine() throws PssInternalException {

    AgentVirtual agent = getAgent();
    DbProxy proxy = agent.getServer().getProxy(); // just use a known proxy to find the focal agent

    String productCode = getSettings().getSetting("product-code", false);
    if (productCode == null) {
      ProductCode product = agent.getProductCode();
      ProductCode focal = product.getFocalProduct(proxy);
      productCode = focal.getCode();
    }

    String alias = "/product_n_code/" + productCode + "/FP";
    // The flag is saved first so that the finally block can restore it even when isAgentUp throws.
    boolean isMain = MainThread.isMainThread();
    try {
      MainThread.setMainThread(false);
      // Returning here skips the message, and the finally block still restores the caller's flag.
      if (new CommunicationVerifier().isAgentUp(alias)) return;
    }finally {
      MainThread.setMainThread(isMain);
    }

    UiMessage message = new UiMessage(11583, "focal down");
    message.setParameter("product", productCode);
    message.setParameter("installation", "FP");
    addMessage(message);
  }
}
