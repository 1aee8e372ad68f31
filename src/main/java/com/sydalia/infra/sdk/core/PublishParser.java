/*
 * Carries out a publish element for one product and technology under one proxy, all fixed at
 * construction. parse first copies every file-transfer child between servers, then turns every
 * messages child into an SdkMessage and performs it. Each file's route is chosen by comparing the
 * source and destination server names with the local i3fp server address. A file can be pulled to
 * the local server, pushed from it to a remote one, or moved in two hops through a per-product
 * transit folder. Server names come from each product's focal installation.
 */
package com.sydalia.infra.sdk.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProduct;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.SdkLogger;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.ConfigFilesUpdater;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;

import java.io.File;
import java.util.Iterator;

import org.jdom.Element;

/**
 * initialize the PublishParser object parses publish incoding to s sdk messages ( file-transfer and append-to-file for instance)
 * and perform the messages and file transfer directing from the Xml
 */
public class PublishParser
{
   private Element m_publish;
   private String m_productCode;
   private TechnologyCode m_technologyCode;
   private DbProxy m_proxy;

   public PublishParser(Element publish, String productCode, TechnologyCode techCode, DbProxy proxy) throws PssInternalException
   {
      m_publish      = publish;
      m_productCode  = productCode;
      m_technologyCode = techCode;
      m_proxy        = proxy;
   }

   /**
    * transfers the files listed under file-transfer and performs the sdk messages listed under messages
    * @throws PssInternalException PssInternalException
    */
   public void parse () throws PssInternalException
   {
      // Both sections are optional; all transfers finish before the first message runs, and any
      // exception stops the rest of parse.
      if (m_publish.getChild ("file-transfer") != null)
      {
         for (Iterator files = m_publish.getChild ("file-transfer").getChildren ().iterator (); files.hasNext (); )
         {
            Element file = (Element) files.next ();
            transferFile (file);
         }
      }

      if (m_publish.getChild ("messages") != null)
      {
         // Messages run in document order, each with this parser's technology code, product code
         // and proxy.
         for (Iterator messages = m_publish.getChild ("messages").getChildren ().iterator (); messages.hasNext (); )
         {
            Element message = (Element) messages.next ();

            SdkMessage sdkMessage = SdkMessageFactory.getMessage (message);

            sdkMessage.perform( m_technologyCode, m_productCode , m_proxy);
         }
      }
   }

   private void transferFile (Element file) throws PssInternalException
   {
      // The src value is a path relative to the source root and is reused unchanged as the path
      // under the destination root.
      String fileNameAndPath = file.getAttributeValue ("src");
      // The dest_server attribute holds a product code, not a server name; both ends are resolved
      // to that product's focal server.
      String sourceServer = getProductFPServer (m_productCode);
      // With product folder "abc" and technology code "T1" this gives
      // "products/abc/plug-in/dist_files/T1/".
      String sourceRootDirectory = "products/" + getProductDirName() + "/plug-in/dist_files/" + m_technologyCode + "/";
      String destinationServer = getProductFPServer (file.getAttributeValue ("dest_server"));
      String destinationRootDirectory = file.getAttributeValue ("dest");

      // Local destination: pull from the source. Local source: push to the remote destination.
      // Neither: pull into the local transit folder, then push from there.
      if (isServerLocal (destinationServer))
         transferToLocalServer (fileNameAndPath, sourceServer, sourceRootDirectory, destinationRootDirectory);
      else
         if (isServerLocal (sourceServer))
            transferToRemoteServer (fileNameAndPath, sourceRootDirectory, destinationServer, destinationRootDirectory);
         else
            transferUsingLocalServerAsTransit (fileNameAndPath, sourceServer, sourceRootDirectory, destinationServer, destinationRootDirectory);
   }

   private boolean isServerLocal(String server) throws PssInternalException
   {
      try
      {
         // The comparison ignores case, so a server name counts as local only when it matches the
         // configured address text.
         return new SiteConfigParms().getI3FPServerAddress().equalsIgnoreCase (server);
      }
      catch(CommunicationException e)
      {
         throw new InfraException(e, "CommunicationException in SiteConfigParms().isLocalAddress()");
      }
   }

   private void transferToLocalServer (String fileNameAndPath,
                                       String sourceServer,
                                       String sourceRootDirectory,
                                       String destinationRootDirectory) throws PssInternalException
   {
      String logMessage = "moving " + fileNameAndPath + " from root path " + sourceRootDirectory + "\n" +
              "on server " + sourceServer + " to root path " + destinationRootDirectory  + "\n" +
              "on i3fp (local) server";
      SdkLogger.getLogger().fine(logMessage);

      try
      {
         // The handler is bound to the source server; getFile is given the source root plus src
         // and the local destination root, separator and src.
         FilesHandler destHandler = new FilesHandler (DbServer.loadByProxyAndName (m_proxy, sourceServer, false, true));
         destHandler.getFile (sourceRootDirectory + fileNameAndPath, destinationRootDirectory + File.separatorChar + fileNameAndPath);
      }
      catch(Exception ex)
      {
         throw new InfraException(ex, "Error occured while " + logMessage);
      }
   }

   private void transferToRemoteServer (String fileNameAndPath,
                                        String rootOfLocalPath,
                                        String destinationServer,
                                        String destinationRootDirectory) throws PssInternalException
   {
      // The destination root is normalized with getStandardName(true, false) before it is logged
      // and sent.
      destinationRootDirectory = new EnhancedFile (destinationRootDirectory).getStandardName (true, false);

      String logMessage = "moving " + fileNameAndPath + " from root path " + rootOfLocalPath + "\n" +
              "on local (i3fp) server" + " to root path " + destinationRootDirectory + " \n" +
              "on remote server " + destinationServer;
      SdkLogger.getLogger().fine(logMessage);

      try
      {
         // The updater takes the local root and the relative path separately, is then aimed at the
         // destination server, and writes under the destination root.
         ConfigFilesUpdater updater = new ConfigFilesUpdater (rootOfLocalPath, fileNameAndPath);
         DbServer dbServer = DbServer.loadByProxyAndName (m_proxy, destinationServer, false, true);

         updater.setTarget (dbServer);
         updater.handleServer (destinationRootDirectory);
      }
      catch(InfraException ex)
      {
         throw new InfraException(ex, "Error occured while " + logMessage);
      }
   }

   private void transferUsingLocalServerAsTransit (String fileNameAndPath,
                                                   String sourceServer,
                                                   String sourceRootDirectory,
                                                   String destinationServer,
                                                   String destinationRootDirectory) throws PssInternalException
   {
      // Example: product "P1" and src "a/b.txt" stage the file at
      // "products/sdk/files-transit/P1/a/b.txt".
      String filePath = new EnhancedFile (fileNameAndPath).getStandardName (false, false);
      String transitRootDirectoy = "products/sdk/files-transit/" + m_productCode + "/";

      // Parent folders are created before the pull, so the fetched file has a folder to land in.
      new EnhancedFile (transitRootDirectoy + filePath).createFoldersForFile();

      // The pull must finish before the push, since the push reads the staged copy from the
      // transit root.
      transferToLocalServer (fileNameAndPath, sourceServer, sourceRootDirectory, transitRootDirectoy);
      transferToRemoteServer (fileNameAndPath, transitRootDirectoy, destinationServer, destinationRootDirectory);
   }

   private String getProductFPServer (String productCode) throws PssInternalException
   {
      // The focal installation of the product under this parser's proxy decides which server owns
      // its files.
      DbInstallation focal = DbInstallation.loadByProductAndType (m_proxy,
                                                                  RegisteredProducts.getInstance().produceProduct(productCode),
                                                                  InstallationCode.FOCAL,
                                                                  false,
                                                                  true);
      return focal.getServer().getName();
   }

   private String getProductDirName() throws PssInternalException
   {
      // The product's folder from the database names its directory under "products/".
      DbProduct dbProduct = DbProduct.loadByCode(RegisteredProducts.getInstance().produceProduct(m_productCode), true);
      return dbProduct.getFolder();
   }
}
