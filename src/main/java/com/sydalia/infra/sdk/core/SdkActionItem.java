package com.sydalia.infra.sdk.core;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentInstallationPerInstance;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollectorDummy;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeDummy;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.string.EnhancedString;

/**
 * Class for creating action items through sdk scripts.
 * The class is intended for sdk actions.
 *
 * Usage recommended:
 * 1. create the SdkActionItem instance: new SdkActionItem(...)
 * 2. use the analyzeResult method in order to update the action items;
 *    each action item produced by the script is added.
 *
 * Implementation:
 * 1. create {@link ComponentInstallation} that represents the action item to update
 * 2. invoke the script for handling the output:
 *    2.1 analyzeResult script handles the result according to the component installation
 */
public class SdkActionItem
{
   
   private DbProxy m_proxy;
   private ComponentInstallation m_componentInstallation;
   private boolean m_handleErrors = true;
   
   /**
    * A null instanceName builds a plain installation and ignores the instance arguments; otherwise
    * a per-instance installation is built from them.
    */
   public SdkActionItem(DbProxy dbProxy, 
                        String installationProduct,
                        String installationTypeCode,
                        String installationServerName,
                        String instanceName, 
                        TechnologyCode instanceTechnologyCode, 
                        String instanceServer,
                        SetupMode setupMode)  throws PssInternalException
   {
      m_proxy = dbProxy;
      
      // create installation and set its mode (installation/projectSetup)
      DbServer installationServer = DbServer.loadByProxyAndName(m_proxy, installationServerName, false, true);
      RegisteredProducts products = RegisteredProducts.getInstance();
      ProductCode productCode = products.produceProduct(installationProduct);
      // The installation code is produced dynamically from the given string.
      InstallationCode installationCode = products.produceInstallationDynamic(installationTypeCode);
      if(instanceName == null)
      {
         ComponentInstallationTypeDummy type = new ComponentInstallationTypeDummy(productCode, installationCode);
         m_componentInstallation = new ComponentInstallation(type, installationServer);
      }
      else
      {
         ComponentInstallationTypeCollectorDummy type = new ComponentInstallationTypeCollectorDummy(productCode, installationCode);
         m_componentInstallation =  new ComponentInstallationPerInstance(type, installationServer, 
                 instanceTechnologyCode, instanceServer, instanceName);
      }
      // The mode is applied to either variant.
      m_componentInstallation.setMode(setupMode);
   }

   /**
    * Defaults to true; the value is passed to the script on every analyzeResult.
    */
   public void setHandleScriptErrors(boolean handle)
   {
      m_handleErrors = handle;
   }
   
   /**
    * invoke the script that handles the update of the action items
    * @param productCode product code that handles the analyize
    * @param messageCode sdk message code
    * @param vars script variables
    * @param dbServer server on which the script runs
    * @param guiApi gui api for the setup process
    * @return action items produced by the script
    */
   public ActionItems analyzeResult(String productCode, String messageCode, String[] vars, DbServer dbServer, GuiApi guiApi) throws PssInternalException
   {
      // create the script
      ScriptInput input = new ScriptInput();
      
      // Each var becomes a line without a value; a null array throws here.
      for(String var : vars)
      {
         input.addLineWithoutValue(var);
      }
      
      SetupProcessDummy process = new SetupProcessDummy(guiApi);
      
      // The script name is EnhancedString.lower of the product code followed by messageCode, the
      // same form SdkCommunicationRequestor uses for its message code.
      Script script = new Script(process, EnhancedString.lower(productCode) + messageCode, input, dbServer);
      // Zero expected time is passed to the script.
      script.setExpectedTimeSeconds(0);
      // this script isn't using the new logging format
      script.setOldStdoutFormat(true,true);
      script.setComponentInstallation(m_componentInstallation);
      script.setHandleErrors(m_handleErrors);
      // invoke the script
      script.invoke();
      
      // action items with respect to the respond from the service
      ActionItems actionItems = new ActionItems();
      // update the action items
      if(process.getActionItems().getSize() > 0)
      {
         actionItems.add(process.getActionItems());
         for (ActionItem item : process.getActionItems().getItems())
         {
            item.add();
         }
      }

      return actionItems;
   }
}
