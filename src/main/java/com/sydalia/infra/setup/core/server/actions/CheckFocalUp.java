/*
 * Confirms that a product's focal agent behind a given proxy is reachable, after first checking
 * that the server hosting its focal installation is listening. doUnsafeProcess runs the server
 * check once through CheckServerUp, then probes the agent. Each failed probe hands control to
 * StartFocal. The probe repeats only while that start reports success; otherwise the probe's own
 * exception propagates.
 */
package com.sydalia.infra.setup.core.server.actions;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.ui.UiMessage;

public class CheckFocalUp extends GuiInteractiveWrapperStandardLog
{
   private ProductCode m_productCode;
   private DbProxy      m_dbProxy;

   public CheckFocalUp(GuiApi guiApi, ProductCode productCode, DbProxy dbProxy) throws PssInternalException
   {
      super(guiApi, SetupLogger.getLogger());
      setIncludeIgnore(SetupRegistrySettings.getInstance().getSettingGeneralIgnore());
      m_productCode = productCode;
      m_dbProxy = dbProxy;
   }

   @Override
   protected void doUnsafeProcess() throws PssInternalException
   {
      verifyServer();
      while (true)
      {
         try
         {
            verifyFocalUp();
            return;
         }
         catch (PssInternalException e)
         {
            // A true result means the agent was started and answered, so the loop probes again.
            // False rethrows the original probe failure, which keeps its error number 17623.
            if (new StartFocal(getGuiApi()).startFocal(m_dbProxy, m_productCode) == false)
            {
               throw e;
            }
         }
      }
    }

   private void verifyServer() throws PssInternalException
   {
      // The focal installation for this proxy and product is looked up only to find its server,
      // whose name and port CheckServerUp then tests.
      DbServer dbServer = DbInstallation.loadByProductAndType(m_dbProxy, m_productCode, InstallationCode.FOCAL, false, true).getServer();
      new CheckServerUp(getGuiApi(), dbServer).invoke();
   }
   
   private void verifyFocalUp() throws PssInternalException
   {
      UiMessage uiMessage = new UiMessage(17622);
      uiMessage.setParameter("product", m_productCode);
      GuiApiProgress.updateProgressMessage(getGuiApi(), uiMessage);
  
      try
      {
         CommunicationVerifier verifier = new CommunicationVerifier();
         verifier.verifyAgentUp("/proxy/"+m_dbProxy.getId()+"/product_n_code/"+m_productCode+"/FP");
      }
      catch (Exception e)
      {
         // Any failure of the probe, checked or unchecked, is wrapped in an InfraException
         // carrying the product, which is what the retry loop above catches.
         InfraException setupException = new InfraException(e, "focal ("+m_productCode+") is down");
         setupException.setErrorNumber(17623);
         setupException.setParameter("product", m_productCode);
         throw setupException;
      }
   }

   @Override
   protected void handleSkipIgnore(PssInternalException e)
   {
      // no error handler
   }
}
