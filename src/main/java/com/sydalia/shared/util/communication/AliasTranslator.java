/*
 * Resolves an alias into routing data (product, server alias, host and port), trying in order an
 * in-memory table shared by all instances, then either the local database server or a remote
 * "in-target-router" request, and finally an XML cache file on disk. A successful remote answer is
 * stored in both the memory table and the file. When the expiration file reports expiry,
 * construction first empties the memory table, while clearCache wipes the files and the memory
 * together. Callers read the result through getRoutingData once the constructor returns.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.logger.LogContext;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.ExpirationFile;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.Hashtable;
import java.util.Random;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class holds allias translation.
 * <h4>Implementation details:</h4>
 * we get routing data from i3FP, with a memory cache and a local file cache.
 */
public class AliasTranslator
{
  private String m_alias;
  
  public AliasTranslator(String alias) throws CommunicationException {
    this(alias, null);
  }
  
  /**
   * Each stage returns early once m_data is set, and any failure, including one from the file
   * stage, is wrapped in a CommunicationException that names the alias.
   */
  public AliasTranslator(String alias, String focalAlias) throws CommunicationException {
    m_alias = alias;
    Exception error = null;
    try {
      if (m_expirationFile.isExpired()) clearCacheMemory();
      getFromMemory();
      if (m_data != null) return;
      PmdbManager manager = PmdbManager.getInstance();
      // When the manager is not ready, routing data comes from the server given by getServer(null)
      // and the registered product code, and this result is not cached.
      if (!manager.isReady()) {
        // no central db - no i3fp
        DbServer server = manager.getServer(null);
        m_data = new TargetRouterData(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),
                                      server.getName(), server.getFullName(), server.getPort());
      }
      else {
        // A non-null result here is only ever a connection error, since other errors propagate; it
        // is kept so the file stage can report it.
        error = getFromI3FP(focalAlias);
      }
      if (m_data != null) return;
      // Reached only after a connection error, because a normal remote answer either sets m_data
      // or throws.
      getFromFileCache(error);
    } catch (Exception e) {
      throw new CommunicationException("error translating alias (" + m_alias + ")", e);
    }
  }

  private void getFromMemory() {
    m_data = m_cache.get(m_alias);
  }

  /**
   * 
   * @return null if everything was OK or the connect error in case of connection problems to i3FP 
   */
  private Exception getFromI3FP(String focalAlias) throws PssInternalException {
    Element main = new Element("root");
    Element alias = new Element("alias");
    main.addContent(alias);
    alias.setText(m_alias);
    ClientRequestor requestor;
    if (focalAlias == null) {
      requestor = new ClientRequestor("in-target-router");
    }
    else {
      requestor = new ClientRequestor("in-target-router", focalAlias);
    }
    requestor.setEncrypt(false);
    requestor.setDirect(false);
    ClientData data = new ClientData(new Document(main));
    try {
      data = requestor.sendAndReceive(data);
    } catch (PssInternalException e) {
      // Connection errors are returned instead of thrown so the constructor can fall back to the
      // file cache; any other error aborts the translation.
      if (CommunicationConnectException.isConnectError(e)) return e;
      throw e;
    }
    Document ret = data.getReturnedXml();
    translateAliasFromResult(ret.getRootElement());
    return null;
  }
  
  private void translateAliasFromResult(Element main) throws CommunicationException {
    try {
      // All four child elements are mandatory, so an error answer or a missing element throws
      // before anything is cached.
      XmlAnswer.checkNoError(main);
      String serverAlias = XmlUtility.getChildTextMandatory(main, "server-alias");
      String serverFullName = XmlUtility.getChildTextMandatory(main, "host");
      String product = XmlUtility.getChildTextMandatory(main, "product");
      int port = XmlUtility.getChildTextMandatoryAsInt(main, "communication-port");
      m_data = new TargetRouterData(product, serverAlias, serverFullName, port);
    } catch (PssInternalException e) {
      throw new CommunicationException("error returned from i3 FocalPoint", e); 
    }
    m_cache.put(m_alias, m_data);
    saveToFileCache();
  }

  /**
   * If the file exists but cannot be read, the message includes the connection error's text; if
   * the file is absent, the connection error becomes the cause.
   */
  private void getFromFileCache(Exception i3fpConnectError) throws PssInternalException {
    String name = getAliasFileName();
    try {
      Document doc = new XmlBuilder(name).getDocument();
      m_data = new TargetRouterData(doc);
    } catch (Exception fileAccessError) {
      if (new File(name).exists()) {
        throw new CommunicationException("cannot translate alias. get from i3 FocalPoint failed (" +
                                         i3fpConnectError.getMessage() +
                                         ") and get translation from local cache file failed",
                                         fileAccessError);
      }
      throw new CommunicationException("cannot translate alias", i3fpConnectError);
    }
  }
  
  /**
   * Writes the translation to the local cache file, retrying a few times.
   * Failures are only logged.
   */
  private void saveToFileCache() throws CommunicationException {
    try {
      String name = getAliasFileName();
      Document doc = m_data.toXml();
      // m_locker is static, so writes from every instance are serialized.
      synchronized (m_locker) {
        // The count drops before each attempt, so there are three attempts; failures at 2 and 1
        // sleep a random 0 to 299 ms, and a failure at 0 goes to the outer catch, which only logs.
        int times = 3;
        while (true) {
          --times;
          try {
            new XmlPrinter(doc).print(name);
            break;
          } catch (Throwable e) {
            if (times == 0) throw e;
            EnhancedTime.sleep(new Random().nextInt(300));
          }
        }
      }
    } catch (Throwable e) {
      new CommunicationLogger(null).logConfig("1000005", "Cannot cache alias translation", null, e);
    }
  }

  private String getAliasFileName() {
    String product = "default";
    LogContext logContext = LogContext.getLogContext();
    if (logContext != null) {
      String temp = logContext.getProductCode();
      if (temp != null) product = temp;
    }
    // Slashes become underscores; for example alias "a/b" with product code "X" gives
    // ./infra/listener/alias/Xa_b.xml before resolving, and with no log context the product is
    // "default".
    String changedAlias = m_alias.replace('/', '_');
    String name = "./infra/listener/alias" + File.separator + product +
                  changedAlias + ".xml";
    name = CommunicationRootFolder.getFullPath(name);
    return name;
  }

  public TargetRouterData getRoutingData() {
    return m_data;
  }

  public static void clearCache() throws PssInternalException {
    clearCacheFile();
    clearCacheMemory();
  }

  /**
   * A new table replaces the old one, and the volatile field lets other threads see the new
   * reference.
   */
  private static void clearCacheMemory() throws PssInternalException {
    m_cache = new Hashtable<String, TargetRouterData>();
  }
  
  private static void clearCacheFile() throws PssInternalException {
    Exception error = null;
    // retry, the file might be locked
    for (int i = 0 ; i < 3 ; ++ i) {
      try {
        m_cache = new Hashtable<String, TargetRouterData>();
        // Removes the whole alias folder, so cached files of every product go, not just the
        // current one.
        new LocalFilesUtility().deleteFileRecursive("./infra/listener/alias", true);
        m_expirationFile.clearCache();
        return;
      } catch (Exception e) {
        error = e;
        new CommunicationLogger(null).logFine("ignoring error - might be locked file", e);
        EnhancedTime.sleep(10);
      }
    }
    throw new CommunicationException("failed updating cache", error);
  }  
  
  /**
   * The expiration file lives inside the same folder that clearCacheFile deletes.
   */
  private static volatile ExpirationFile m_expirationFile =
                                new ExpirationFile(
                                        CommunicationRootFolder.getFullPath("./infra/listener/alias/expires.txt"));
  private static volatile
                Hashtable<String, TargetRouterData> m_cache = new Hashtable<String, TargetRouterData>();  
  private static volatile Object m_locker = new Object();

  
  /**
   * Set by the constructor and never changed afterwards.
   */
  private TargetRouterData m_data;
}
