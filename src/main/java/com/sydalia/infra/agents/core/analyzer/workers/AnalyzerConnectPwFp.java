/*
 * Adds a "pw fp down" message when the fixed PW focal alias does not answer. The check runs only
 * for agents on a focal installation, or when the "force" setting is true. As in the product focal
 * check, the main-thread flag is cleared for the reachability call and restored in finally.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.agent.AgentVirtual;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerConnectPwFp extends AbstractRemoteIvpAnalyzer {

  @Override
  public void analyzeOnLocalMachine() throws PssInternalException {

    if (!isRequired() ) return;

    String alias = "/product_n_code/PW/FP";
    boolean isMain = MainThread.isMainThread();
    try {
      MainThread.setMainThread(false);
      if (new CommunicationVerifier().isAgentUp(alias)) return;
    }finally {
      MainThread.setMainThread(isMain);
    }

    UiMessage message = new UiMessage(11119, "pw fp down");

    addMessage(message);
  }

  /**
   * A focal installation returns true without reading "force". Otherwise the setting decides, and
   * it defaults to false.
   */
  private boolean isRequired() throws PssInternalException {
    AgentVirtual agent = getAgent();
    if (agent.getInstallationCode().equals(InstallationCode.FOCAL)) return true;
    if ( getSettings().getSettingBooleanWithDefault("force", false) ) return true;
    return false;
  }
}
