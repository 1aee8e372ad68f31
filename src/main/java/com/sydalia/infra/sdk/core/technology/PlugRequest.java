/*
 * Sends one request to a product's script on a database server and lets a subclass judge the text
 * reply. Callers construct a subclass, then call run, which goes through the inherited invoke, or
 * runSafe. The overridden doUnsafeProcess shows a progress message, sends the technology code as
 * the only variable, logs the reply and passes it to analyzeResult.
 */
package com.sydalia.infra.sdk.core.technology;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.SdkLogger;
import com.sydalia.infra.sdk.core.SdkCommunicationRequestor;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

public abstract class PlugRequest extends GuiInteractiveWrapperStandardLog {
  /**
   * Variable name sent to the script as "tech_code <code>"; the action-item classes build the same
   * pair.
   */
  public static final String TECH_CODE = "tech_code";

  private String m_suffix;
  private TechnologyCode m_technologyCode;
  private String m_productCode;
  private DbServer m_server;

  public PlugRequest(GuiApi guiApi, TechnologyCode techCode, String productCode, String suffix, DbServer server) throws PssInternalException {
    super(guiApi, SdkLogger.getLogger());
    // Whether the ignore choice is offered is read from the registry once, at construction; skip
    // is never offered.
    setIncludeIgnore(QuickRegistry.getValueBoolean("/registry/products/infrastructure/sdk/settings/allow-ignore"));
    setIncludeSkip(false);
    m_technologyCode = techCode;
    m_productCode = productCode;
    m_suffix = suffix;
    m_server = server;
  }
  
  public DbServer getServer() {
    return m_server;
  }

  public void run() throws PssInternalException {
    invoke();
  }

  public void runSafe() throws PssInternalException {
    try {
      // Error handling stays off on this object after runSafe returns, and any Throwable from run
      // is only logged at fine level, so the caller never sees a failure.
      setHandleErrors(false);
      run();
    } catch (Throwable exception) {
      SdkLogger.getLogger().fine("Ignoring Error", exception);
    }
  }

  protected abstract void analyzeResult(String result) throws PssInternalException;

  @Override
  protected void doUnsafeProcess() throws PssInternalException {
    // --------------------------------------------------------------
    // get result
    UiMessage uiMessage = new UiMessage(17503);
    // Script name for the progress text, e.g. product "ABC" with suffix "-plug-in-update" gives
    // "abc-plug-in-update".
    uiMessage.setParameter("script", (EnhancedString.lower(m_productCode) + m_suffix));
    GuiApiProgress.updateProgressMessage(getGuiApi(), uiMessage);
    String[] vars = new String[] { TECH_CODE + " " + m_technologyCode };
    SdkCommunicationRequestor requestor = new SdkCommunicationRequestor(vars);
    try {
      String result = requestor.sendRequest(m_productCode, m_suffix, m_server);
      SdkLogger.fine("output from " + requestor.getTargetDescription() + ":\n" + result);
      analyzeResult(result);
    } catch (PssInternalException e) {
      String errorDetails = "error returned from " + requestor.getTargetDescription() + ": " + e.getMessage();
      InfraException sdkException = new InfraException(e, errorDetails);
      sdkException.setErrorNumber(17508);
      sdkException.setParameter("product", EnhancedString.upper(m_productCode));
      sdkException.setParameter("internal", errorDetails);
      throw sdkException;
    }
  }

  @Override
  protected void handleSkipIgnore(PssInternalException e) throws PssInternalException {
  }

  public String getProductCode() {
    return m_productCode;
  }

  public TechnologyCode getTechnologyCode() {
    return m_technologyCode;
  }
}
