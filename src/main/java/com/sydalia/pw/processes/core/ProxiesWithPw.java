package com.sydalia.pw.processes.core;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.main.core.ProxiesCore;
import com.sydalia.pw.processes.WarehouseLogger;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The object ProxiesWithPw extends ProxiesCore,
 * This class is used in order to load the proxies that have at least one PW
 * assigned to it.
 *
 * The constructor of this class get a userId (this is the id of the current user) and
 * and a boolean field (checkPermissionOnAnyResource)
 * which determines which permission check is applied to each proxy.
 *
 */
public class ProxiesWithPw extends ProxiesCore
{
   private boolean m_checkPermissionOnAnyResource = false;
   private static Document m_usePartitionRequest = null;

   /**
    * The constructor method
    * @userId - the id of the user
    * @checkPermissionOnAnyResource - true to check the permission on any resource
    * of the proxy, false to check it on the I3 technology of the proxy
    */
   public ProxiesWithPw(int userId, boolean checkPermissionOnAnyResource)
   {
      super(userId);
      m_checkPermissionOnAnyResource=checkPermissionOnAnyResource;
   }

   protected DbProxies loadProxies() throws PssInternalException
   {
      // Loads only proxies registered for the PW product code.
      return DbProxies.loadByProduct(RegisteredProductPw.PRODUCT_CODE,true);
   }

   /**
    * Returns true if the proxy is accessible by view administartion
    * @param proxyId The proxy id
    */
   protected boolean checkProxyPermissions(int proxyId) throws PssInternalException
   {
      boolean hasPermissions = false;
      // The user is loaded again for every proxy checked.
      User user = User.loadById(getUserId());
      // True checks ADMINISTRATE_VIEW on any resource of the proxy; false checks it only on the
      // proxy's I3 technology.
      if (isCheckPermissionOnAnyResource())
      {
         hasPermissions = user.hasPermissionOnAnyResourceSpecificProxy(UserPermissionsManager.ADMINISTRATE_VIEW, proxyId);         
      }
      else
      {
         hasPermissions = user.hasPermissionOnI3TechnologySpecificProxy(UserPermissionsManager.ADMINISTRATE_VIEW,proxyId);
      }
      
      return hasPermissions;
   }

   /**
   *returns if the permission is checked on any resource of the proxy
   */
   public boolean isCheckPermissionOnAnyResource()
   {
      return m_checkPermissionOnAnyResource;
   }

   public static Document getUsePartitionRequest()
   {
      // Built once and then shared by every caller; not synchronized, so a race can build it
      // twice, and changes to the returned document affect later requests.
      if (m_usePartitionRequest == null)
      {
         Element partitionsElement = new Element("request");
         partitionsElement.setAttribute("id","1");
         partitionsElement.addContent(new Element("parameter").setText("USE_PARTITIONS"));
         m_usePartitionRequest = new Document(partitionsElement);
      }
      return m_usePartitionRequest;
   }

   public static boolean isPwUsingPartitions(int proxyId)
   {
      // Defaults to true, so any failure in the remote request or in parsing the reply reports
      // partitions as in use.
      boolean usePartition = true;
      try
      {
         ClientRequestor requestor = new ClientRequestor("pw-dbms-connections","/proxy/"+proxyId);
         ClientData data = new ClientData(getUsePartitionRequest());
         data = requestor.sendAndReceive(data);
         // The reply must contain a USE_PARTITIONS child holding a boolean; a missing child throws
         // and falls back to the default above.
         usePartition = XmlUtility.getChildTextMandatoryAsBoolean(data.getReturnedXml().getRootElement(),"USE_PARTITIONS");
         WarehouseLogger.getLogger().finer("The USE_PARTITION value retrieved from the PW on proxy " + proxyId + " is " + usePartition);
      }
      catch (Exception e)
      {
         // The failure is only logged as a warning with the proxy id; callers never see the
         // exception.
         WarehouseLogger.getLogger().warning("2050351", "", new Object[]{proxyId}, e);
      }

      return usePartition;
   }
}
