/*
 * Tracks, for one proxy, the ordered list of update ids it has received, and writes that list into
 * the proxy's branch of the local registry before syncing it to the proxy. The list can come from
 * the local registry, from a live registry request to the proxy, or from a tree passed in.
 * getProxyFiles builds a map from file name to file and caches it. It layers the installer folder
 * first and then each update folder in list order, so later folders override earlier ones and
 * "_deleted" markers drop files. The cache lasts until refreshFiles clears it.
 */
package com.sydalia.infra.files.core.distribution;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

public class ProxyDistribution
{
   public static final String REGISTRY_DISTRIBUTION_ROOT= "distribution";
   public static final String REGISTRY_DISTRIBUTION_PREFIX= "/registry/products/infrastructure/setup/";
   public static final String REGISTRY_DISTRIBUTION= REGISTRY_DISTRIBUTION_PREFIX + REGISTRY_DISTRIBUTION_ROOT;
   
   /**
    * Update ids in order; this order decides which folder's copy of a file wins in getProxyFiles.
    */
   private LinkedList<String> m_updates= new LinkedList<>();
   private int m_proxyId;
   /**
    * Cached merged file map; null means it has not been built yet.
    */
   private HashMap<String, File> m_files= null;
   
   public ProxyDistribution(int proxyId) throws PssInternalException
   {
      m_proxyId= proxyId;
   }

   public void loadUpdatesFromRegistry() throws PssInternalException
   {
      Element xml= null;
      
      try
      {
         xml= QuickRegistry.getTree("/main/registry_proxies/proxy" + m_proxyId + REGISTRY_DISTRIBUTION);
      }
      catch (PssInternalException e)
      {
         // missing or unreadable distribution entry: nothing to load
         if (e.getErrorNumber() != 11181 &&
             e.getErrorNumber() != 11173 &&
             e.getErrorNumber() != 11183)
         {
            throw e;
         }
         // For the three tolerated codes, m_updates is left unchanged.
         return;
      }
      
      loadUpdates(xml);
   }
   
   /**
    * Walks a two-level tree in which each child is an update named by its element name and each
    * grandchild is a file. Each update is registered through addUpdate, and the returned list
    * holds "update/file" paths; update U1 holding a.zip gives "U1/a.zip". A null tree gives an
    * empty list.
    */
   public LinkedList<String> loadUpdates(Element xml) throws PssInternalException
   {
      LinkedList<String> allFiles= new LinkedList<>();
      
      if (xml != null)
      {
         for (Element updateXml : XmlUtility.getChildren(xml))
         {
            addUpdate(updateXml.getName());
            
            for (Element fileXml : XmlUtility.getChildren(updateXml))
            {
               allFiles.add(updateXml.getName() + "/" + fileXml.getName());
            }
         }
      }
      
      return allFiles;
   }
   
   public synchronized void saveToRegistry() throws PssInternalException
   {
      // The directory is created before the tree is written beneath it.
      QuickRegistry.createDir("/main/registry_proxies/proxy" + m_proxyId + REGISTRY_DISTRIBUTION);
      
      Element root= new Element(REGISTRY_DISTRIBUTION_ROOT);
      
      for (String updateId : m_updates)
      {
         root.addContent(getUpdateFilesForRegistry(updateId));
      }
      
      // The path is the prefix, and the root element is named REGISTRY_DISTRIBUTION_ROOT, so the
      // written tree matches the distribution path created above.
      QuickRegistry.setTree("/main/registry_proxies/proxy" + m_proxyId + REGISTRY_DISTRIBUTION_PREFIX, root);
      QuickRegistryFileSync.syncFileToProxy("/main/registry_proxies/proxy" + m_proxyId + REGISTRY_DISTRIBUTION,
                                            m_proxyId,
                                            false,
                                            true);
   }

   /**
    * Fills the list only when it is empty; if updates are already known, nothing is read or
    * written.
    */
   public synchronized void setProxyUpdatesForAttach() throws PssInternalException
   {
      if (m_updates.size() > 0)
      {
         return;
      }
      
      // Reads the proxy's own distribution tree remotely, then saves it locally and syncs it back.
      loadUpdates(getProxyUpdatesRemote());
      
      saveToRegistry();
   }
   
   private Element getProxyUpdatesRemote() throws PssInternalException
   {
      // Looks up the proxy's host name and port and sends it a single registry get for the
      // distribution path.
      DbProxy dbProxy= DbProxy.loadById(m_proxyId, true);

      RegistryRequestBuilder requestBuilder= new RegistryRequestBuilder();
      requestBuilder.addGet(666, REGISTRY_DISTRIBUTION);
      RegistryResponseHandler responseHandler= requestBuilder.sendRequestToServer(dbProxy.getFullName(), dbProxy.getPort());

      Element result= responseHandler.getResponse();
      // An error at any level of the answer raises an exception before the get element is read.
      XmlAnswer.checkNoErrorAllLevels(result);
      
      Element get = result.getChild("get");
      // The first child of get is taken as the distribution tree.
      Element distribution = (Element)get.getChildren().get(0);

      return distribution;
   }

   public LinkedList<String> createUpdatesListInDetachedProxy() throws PssInternalException
   {
      Element xml= null;

      // Reads this installation's own distribution path, with no proxy prefix.
      xml= QuickRegistry.getTree(REGISTRY_DISTRIBUTION);
      
      return loadUpdates(xml);
   }
   
   private Element getUpdateFilesForRegistry(String updateId) throws PssInternalException
   {
      RegistryElement update= new RegistryElement(updateId.toString());
      
      
      File folder= new File(DistributionSource.getInstance().getFolderUpdate(updateId));
      
      // A missing folder yields an update element with no file children.
      if (folder.exists())
      {
         for (File file : folder.listFiles())
         {
            update.addContent(new RegistryElement(file.getName()));
         }
      }
      
      return update;
   }
   
   
   public synchronized void addUpdate(String updateId) throws PssInternalException
   {
      // Removing first moves a re-added id to the end; [A,B] plus A gives [B,A].
      m_updates.remove(updateId);
      m_updates.addLast(updateId);
   }
   
   public int getProxyId()
   {
      return m_proxyId;
   }
   
   public synchronized HashMap<String, File> getProxyFiles() throws PssInternalException
   {
      // The installer adds a.dll and b.dll, and update U1 holds a newer a.dll and b.dll_deleted,
      // so the map ends with only U1's a.dll.
      if (m_files == null)
      {
         DistributionSource source= DistributionSource.getInstance();
         // add on top: first the base installer, then the updates in the right order
         HashMap<String, File> files= new HashMap<>();
         
         addFolderFiles(files, source.getFolderInstaller());
         
         for (String updateId : m_updates)
         {
            addFolderFiles(files, source.getFolderUpdate(updateId));
         }

         m_files= files;
      }
      
      return m_files;
   }
   
   private void addFolderFiles(HashMap<String, File> files, String folderName) throws PssInternalException
   {
      File folder= new File(folderName);
      
      if (!folder.exists())
      {
         return;
      }
      
      for (File file : folder.listFiles())
      {
         // A marker such as "x.dll_deleted" removes "x.dll" from what earlier folders added, and
         // the marker itself is never stored.
         if (file.getName().endsWith("_deleted"))
         {
            int index= file.getName().indexOf("_deleted");
            String fileName= file.getName().substring(0, index);
            
            files.remove(fileName);
            
         }
         else
         {
            files.put(file.getName(), file);
         }
      }
   }

   /**
    * Builds both caches if needed, merges the other proxy's files over this one's, and appends its
    * update ids after this one's.
    */
   public synchronized void copyFrom(ProxyDistribution other) throws PssInternalException
   {
      getProxyFiles().putAll(other.getProxyFiles());
      
      m_updates.addAll(other.m_updates);
   }

   /**
    * Scans the installer folder and every listed update folder for partial staging packages.
    */
   public synchronized void cleanPartialStaging(UpdateId deletingUpdateId) throws PssInternalException
   {
      cleanPartialStaging(deletingUpdateId, DistributionSource.getInstance().getFolderInstaller());

      for (String updateId : m_updates)
      {
         cleanPartialStaging(deletingUpdateId, DistributionSource.getInstance().getFolderUpdate(updateId));
      }
   }
   
   private void cleanPartialStaging(UpdateId deletingUpdateId, String folderName) throws PssInternalException
   {
      File folder= new File(folderName);
      
      if (!folder.exists())
      {
         return;
      }
      
      for (File file : folder.listFiles())
      {
         cleanPartialStaging(deletingUpdateId, file);
      }
   }
   
   private void cleanPartialStaging(UpdateId deletingUpdateId, File file) throws PssInternalException
   {
      // Only zip files whose names end in an underscore and a number, such as pkg_3.zip, are
      // marked deleted for this proxy under deletingUpdateId.
      if (!file.getName().endsWith(".zip"))
      {
         return;
      }
      
      Integer number= getPartialStagingNumber(file.getName());
      
      if (number == null)
      {
         return;
      }
      
      // partial staging found
      DistributionSource.getInstance().markPackageDeleted(m_proxyId, deletingUpdateId, file.getName(), false);
   }
   
   private Integer getPartialStagingNumber(String fileName)
   {
      // A name with no underscore has no staging number.
      int partialStagingIndex= fileName.lastIndexOf('_');
      
      if (partialStagingIndex == -1)
      {
         return null;
      }
      
      // Takes the text between the last underscore and the four-character ".zip" suffix; for
      // pkg_12.zip that is "12".
      String partialStagingNumber= fileName.substring(partialStagingIndex + 1, fileName.length() - 4 /*.zip*/);
      
      if (StringUtil.isNumeric(partialStagingNumber))
      {
         return Integer.parseInt(partialStagingNumber);
      }
      
      return null;
   }

   public void refreshFiles() throws PssInternalException
   {
      // The next getProxyFiles call rebuilds the map from the current folders and update list.
      m_files= null;
   }
}
