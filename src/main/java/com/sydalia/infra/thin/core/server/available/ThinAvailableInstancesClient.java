/*
 * Client-side cache of instance availability across SSL servers, keyed by translated id and
 * persisted to an XML file. The lazily created singleton loads that file first. prepare then asks
 * each SSL server for its available instances, merges the answers, saves the file, and records
 * whether any consumer server has a listener up. Lookups are synchronized on the singleton, except
 * isAnyConsumerUp, which reads a volatile flag set by prepare.
 */
package com.sydalia.infra.thin.core.server.available;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.thin.InterfaceThinAvailableInstances;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.HashMap;

import org.jdom.Element;

public class ThinAvailableInstancesClient implements InterfaceThinAvailableInstances
{
   private static volatile ThinAvailableInstancesClient m_instance;
   private HashMap<Integer, ThinAvailableInstance> m_instances;
   private volatile boolean m_consumerUp;

   public static synchronized ThinAvailableInstancesClient getInstance() throws PssInternalException
   {
      if (m_instance == null)
         m_instance = new ThinAvailableInstancesClient();
      return m_instance;
   }
   private ThinAvailableInstancesClient() throws PssInternalException
   {
      // Creation is checked against the main-thread flag before any loading starts.
      MainThread.verifyNotMainThread();
      m_instances = new HashMap<>();
      loadFromFile();
   }
   private void loadFromFile() throws PssInternalException
   {
      File file = new File("./infra/thin/available.xml");
      // Without a saved file, the cache starts empty and is filled by prepare.
      if (!file.exists())
         return;
      // All servers are loaded so that saved server ids can be resolved to server objects.
      DbServers servers = DbServers.loadAll(true, false);
      Element root = new XmlBuilder(file).getRoot();
      for (Element data : XmlUtility.getChildren(root))
      {
         ThinAvailableInstance instance = new ThinAvailableInstance(data, servers);
         // Entries in the file that share an id are merged rather than overwritten.
         instance.update(m_instances);
      }
   }
   /**
    * This method is not synchronized itself; inside this class it is called from prepare, which
    * holds the lock.
    */
   public void saveToFile() throws PssInternalException
   {
      Element root = new Element("available");
      for (ThinAvailableInstance instance : m_instances.values())
         root.addContent(instance.toXml());
      new XmlPrinter(root).print("./infra/thin/available.xml");
   }
   @Override
   public synchronized void prepare() throws PssInternalException
   {
      MainThread.verifyNotMainThread();
      DbServers allServers = DbServers.loadAll(true, false);
      DbServers sslServers = allServers.filterBySsl(true);
      // Entries are never removed from the map, only their server lists are trimmed. An instance
      // that loses all servers therefore stays found by isFound while isSslAvailable returns false
      // for it.
      for (DbServer server : sslServers)
         updateAvailableInstances(server, m_instances);
      saveToFile();
      // Computed before publishing; it stays false when no consumer server exists or none has a
      // listener up.
      boolean consumerUp = false;
      DbServers consumerServers = allServers.filterByConsumer(true);
      for (DbServer server : consumerServers)
      {
         CommunicationVerifier verifier = new CommunicationVerifier();
         if (verifier.isListenerUp(server))
         {
            consumerUp = true;
            break;
         }
      }
      // The flag is published once the loop is done, so isAnyConsumerUp never sees a half-computed
      // value.
      m_consumerUp = consumerUp;
   }
   public static void updateAvailableInstances(DbServer server, HashMap<Integer, ThinAvailableInstance> instances) throws PssInternalException
   {
      Element response;
      try
      {
         Requestor requestor = new Requestor("in-thin-simple", server);
         requestor.addRequest("get-available-instances");
         requestor.sendRequests();
         response = requestor.getFirstResponse();
      }
      catch (Exception e)
      {
         // A connection failure marks the server down for every cached instance and returns
         // quietly. Any other failure is wrapped and thrown.
         if (CommunicationConnectException.isConnectError(e))
         {
            for (ThinAvailableInstance instance : instances.values())
               instance.setServerDown(server);
            return;
         }
         throw new InfraException(e, "error getting instances from server " + server.getName());
      }
      updateAvailableInstances(server, instances, response);
   }
   private static void updateAvailableInstances(DbServer server, HashMap<Integer, ThinAvailableInstance> instances, Element response) throws PssInternalException
   {
      // The server is first removed from every entry and then re-added only for instances in its
      // answer. For example, if server S lists only id 7, then id 9 loses S even if S reported it
      // before.
      for (ThinAvailableInstance instance : instances.values())
         instance.setServerDown(server);
      for (Element instanceXml : XmlUtility.getChildren(response, ThinAvailableInstance.INSTANCE))
      {
         ThinAvailableInstance instance = new ThinAvailableInstance(instanceXml, server);
         instance.update(instances);
      }
   }
   @Override
   public synchronized boolean isFound(int instanceIdInProxy) throws PssInternalException
   {
      ThinAvailableInstance instance = m_instances.get(instanceIdInProxy);
      if (instance == null)
         return false;
      return true;
   }
   @Override
   public synchronized long getLastDataTime(int instanceIdInProxy) throws PssInternalException
   {
      ThinAvailableInstance instance = m_instances.get(instanceIdInProxy);
      // An unknown id yields 0 rather than an error.
      if (instance == null)
         return 0;
      return instance.getLastDataTime();
   }
   @Override
   public synchronized boolean isSslAvailable(int instanceIdInProxy) throws PssInternalException
   {
      ThinAvailableInstance instance = m_instances.get(instanceIdInProxy);
      if (instance == null)
         return false;
      return instance.isSslAvailable();
   }
   @Override
   public boolean isAnyConsumerUp() throws PssInternalException
   {
      return m_consumerUp;
   }
}
