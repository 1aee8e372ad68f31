/*
 * Asks the user for permission to start a product's focal agent behind a proxy, starts it, and
 * waits until it answers. startFocal records the proxy and product, clears the success flag and
 * calls invoke. doUnsafeProcess returns early outside GUI mode or when the user does not press OK;
 * otherwise it starts the agent and polls it. Only a successful poll sets m_startedOk, so
 * startFocal returns true only when the agent answered.
 */
package com.sydalia.infra.setup.core.server.actions;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class StartFocal extends GuiInteractiveWrapperStandardLog
{
   private DbProxy      m_proxy;
   private ProductCode  m_productCode;
   private boolean      m_startedOk;

   public StartFocal(GuiApi guiApi)
   {
      super(guiApi, SetupLogger.getLogger());
   }

   public boolean startFocal(DbProxy dbProxy, ProductCode productCode) throws PssInternalException
   {
      m_proxy = dbProxy;
      m_productCode = productCode;

      m_startedOk = false;
      invoke();
      if (m_startedOk == false)
      {
         return false;
      }
      return true;
   }

   @Override
   protected void doUnsafeProcess() throws PssInternalException
   {
      // check if in UI mode
      if (GuiApi.isGuiMode(getGuiApi()) == false)
      {
         // Without a GUI there is no one to ask, so nothing is started and startFocal reports
         // false.
         return;
      }
      
      // get user permission
      UiMessage uiMessage = new UiMessage(17594);
      uiMessage.setParameter("product", m_productCode.getCode());

      UiButtons buttons = new UiButtons();
      buttons.add(ButtonType.OK);
      buttons.add(ButtonType.CANCEL);

      NotifyRequest userRequest = new NotifyRequestMessageNotification(buttons, uiMessage);
      
      UserResponse userResponse = getGuiApi().signalUserAction(userRequest, null);
      // Cancel, or any button other than OK, leaves the agent untouched.
      if (userResponse.getButton().equals(ButtonType.OK) == false )
      {
         return;
      }
     
      // start focal and wait
      long startTime = System.currentTimeMillis();
      startFocalWorker(30 * 1000);
      waitForListener(startTime + 30 * 1000, 30);
    }

   private void startFocalWorker(long timeoutMilli) throws PssInternalException
   {
      Agent agent = new Agent(m_proxy, m_productCode.getCode(), InstallationCode.FOCAL.getCode());
      agent.startAndWaitForStatus(timeoutMilli);
   }

   /**
    * endTime is an absolute clock value in milliseconds; timeoutSeconds is used only as a
    * parameter of the timeout error.
    */
   private void waitForListener(long endTime, int timeoutSeconds) throws PssInternalException
   {
      while (true)
      {
         try
         {
            CommunicationVerifier verifier = new CommunicationVerifier();
            verifier.verifyAgentUp("/proxy/" + m_proxy.getId() + "/product_n_code/" + m_productCode.getCode() + "/FP");
            m_startedOk = true;
            return;
         }
         catch (Exception e)
         {
            // The deadline is checked only after a failed probe, so at least one probe is made
            // even when the agent start used the whole budget. Past the deadline, the last probe
            // error is wrapped as error 11507 with the agent description, the focal server's name
            // and the timeout.
            if (System.currentTimeMillis() > endTime)
            {
               String agentDescription = ComponentInstallationType.getNiceTranslation(m_productCode, InstallationCode.FOCAL, UiLanguage.DEFAULT);
               String server = DbInstallation.loadByProductAndType(m_proxy, m_productCode, InstallationCode.FOCAL, false, true).getServer().getName();
               InfraException setupException = new InfraException(e, "timeout waiting for listener");
               setupException.setErrorNumber(11507);
               setupException.setParameter("agent", agentDescription);
               setupException.setParameter("server", server);
               setupException.setParameter("time", timeoutSeconds);
               throw setupException;
            }
            EnhancedTime.sleep(1000);
         }
      }
   }

   @Override
   protected void handleSkipIgnore(PssInternalException e) throws PssInternalException
   {
      // no error handler
   }
}
