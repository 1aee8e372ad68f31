/*
 * Offers to start a server's listener through the agent when a check finds it down, and reports
 * whether the listener came up. startListener stores the server and declines unless all of these
 * hold: GUI mode is on, the automatic-start-listener setting is enabled, a server is given, and
 * its OS flavor is Unix. It then calls invoke. doUnsafeProcess asks for credentials, starts the
 * listener and waits for it, and only then sets the success flag that startListener returns.
 */
package com.sydalia.infra.setup.core.server.actions;

import com.sydalia.infra.agents.core.agent.AgentBa;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.ListenerStartupWait;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;

public class ServerStartBa extends GuiInteractiveWrapperStandardLog
{
   private DbServer m_dbServer;
   /**
    * Reset to false before each invoke, so a cancelled dialog or an exception before the wait
    * finishes leaves the result false.
    */
   private boolean m_startedOk;

   public ServerStartBa(GuiApi guiApi)
   {
      super(guiApi, SetupLogger.getLogger());
   }

   public boolean startListener(DbServer dbServer) throws PssInternalException
   {
      m_dbServer = dbServer;

      // check if in UI mode
      if (GuiApi.isGuiMode(getGuiApi()) == false)
      {
         return false;
      }

      // check if automatic start enabled
      if (SetupRegistrySettings.getInstance().getSettingBoolean("automatic-start-listener") == false)
      {
         return false;
      }

      if (m_dbServer == null)
      {
         return false;
      }
      if (m_dbServer.getOsFlavor().equals(new OsFlavorUnix()) == false)
      {
         return false;
      }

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
      Parameters parameters = AgentBa.getUserAndPasswordDialog(getGuiApi(), 17658, m_dbServer.getName(), m_dbServer.getProxy()
            .getAlias());
      // A null result from the dialog is taken as cancellation; m_startedOk stays false, so
      // startListener returns false.
      if (parameters == null)
      {
         // user cancelled
         return;
      }
      String user = parameters.getParameterValue("user", true);
      String encryptedPassword = parameters.getParameterValue("password", true);
      // The password comes back from the dialog encrypted and is decrypted just for this call.
      AgentBa.startListener(m_dbServer.getId(), m_dbServer.getFullName(), m_dbServer.getInstallationFolder(), user, new I3Encrypt().decrypt(encryptedPassword),
            RegisteredProductInfrastructure.INSTALLATION_BA, m_dbServer.getPort());
      new ListenerStartupWait(m_dbServer.getFullName(), m_dbServer.getPort(), true, null, false).waitForStartup();
      m_startedOk = true;
   }

   @Override
   protected void handleSkipIgnore(PssInternalException e) throws PssInternalException
   {
      // no error handler
   }
}
